package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.rd.veuisdk.ui.PopupHelper;
import com.rd.veuisdk.utils.DialogToastUtils;

/**
 * 片段基类
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    protected Context hostContext;
    protected String tag = "baseFragment";
    /**
     * Taken from toString at construction, so it is unique per instance.
     */
    protected String tagName = toString();//各fragment掺入自己的标记

    /**
     * Set true in Y, Z and d(Bundle), and false in V, X, T and a0.
     */
    protected boolean attached = false;

    protected void showToast(String content) {
        DialogToastUtils.showToast(k(), "", content, 0);
    }

    /**
     * find the view by id
     */
    public <T extends View> T findView(int id) {
        // Valid only after a subclass has assigned rootView.
        return rootView.findViewById(id);
    }

    @Deprecated
    public View getView(int id) {
        return findView(id);
    }

    protected void showToastRes(int resId) {
        DialogToastUtils.showToastById(k(), 0, resId, 0);
    }

    protected void setVisibilityAnimated(int id, int visb, int animResId) {
        View v = findView(id);
        if (v != null) {
            // Clearing first stops a running animation. A new one is loaded only when animResId >
            // 0 and the visibility actually changes.
            v.clearAnimation();
            if (animResId > 0) {
                if (v.getVisibility() != visb)
                    v.setAnimation(AnimationUtils.loadAnimation(k(), animResId));
            }
            v.setVisibility(visb);
        }
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * 是否显示
     *
     * @param id
     * @param show
     */
    public void setViewShown(int id, boolean show) {
        setVisibilityAnimated(id, show ? View.VISIBLE : View.GONE, 0);
    }

    public void onBackPressed() {
    }

    @Override
    public void Y() {
        attached = true;
        super.Y();
    }

    @Override
    public void Z() {
        super.Z();
        attached = true;
    }

    @Override
    public void V() {
        attached = false;
        // Dismisses any open popup before the base class handling runs.
        PopupHelper.dismiss();
        super.V();
    }

    @Override
    public void X() {
        super.X();
        attached = false;
    }

    @Override
    public void T() {
        attached = false;
        super.T();
    }

    @Override
    public void a0() {
        attached = false;

        super.a0();
    }

    @Override
    public void d(Bundle b) {
        super.d(b);
        hostContext = d();
        attached = true;
    }
}
