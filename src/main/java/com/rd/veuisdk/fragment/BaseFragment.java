/*
 * Common base for the editor panels. It keeps the root view that subclasses inflate, looks views
 * up in it, and wraps the toast and visibility helpers. The attached flag tracks, through the
 * lifecycle callbacks, whether the panel is active.
 */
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
     * The panel's title, shown in its bottom bar.
     */
    protected String title;
    /**
     * Defaults to the instance's toString, so each instance gets a distinct tag.
     */
    protected String tagName = toString();//各fragment掺入自己的标记

    /**
     * Set true in onResume, onStart and onActivityCreated, and false in onDestroyView, onPause, onDestroy and onStop.
     */
    protected boolean attached = false;

    protected void showToast(String content) {
        DialogToastUtils.showToast(getContext(), "", content, 0);
    }

    /**
     * find the view by id
     */
    public <T extends View> T findView(int id) {
        // rootView must be set, normally in onCreateView, before any lookup, or this throws.
        return rootView.findViewById(id);
    }

    @Deprecated
    public View getView(int id) {
        return findView(id);
    }

    /**
     * The name most panels look their views up by.
     */
    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    protected void showToastRes(int resId) {
        DialogToastUtils.showToastById(getContext(), 0, resId, 0);
    }

    /**
     * Clears any running animation first. The animation plays only if animResId is positive and
     * the visibility actually changes, while the new visibility is set either way. An id with no
     * matching view is ignored.
     */
    protected void setVisibilityAnimated(int id, int visb, int animResId) {
        View v = findView(id);
        if (v != null) {
            v.clearAnimation();
            if (animResId > 0) {
                if (v.getVisibility() != visb)
                    v.setAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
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
        // Passes 0 as the animation, so the change is instant.
        setVisibilityAnimated(id, show ? View.VISIBLE : View.GONE, 0);
    }

    /**
     * 0 when the panel leaves the back key to its host.
     */
    public int onBackPressed() {
        return 0;
    }

    @Override
    public void onResume() {
        attached = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        attached = true;
    }

    @Override
    public void onDestroyView() {
        attached = false;
        // Also closes any popup shown through PopupHelper when the view goes away.
        PopupHelper.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        attached = false;
    }

    @Override
    public void onDestroy() {
        attached = false;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        attached = false;

        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // hostContext holds the activity only from this point on.
        hostContext = getActivity();
        attached = true;
    }
}
