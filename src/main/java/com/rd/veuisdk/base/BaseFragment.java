/*
 * Inflates the layout from getLayoutId into rootView without attaching it, then passes it to
 * onInitView before returning it, so subclasses set up views once the layout exists.
 */
package com.rd.veuisdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按getLayoutId加载布局，再交给onInitView的片段基类
 */
public abstract class BaseFragment extends com.rd.veuisdk.fragment.BaseFragment {

    public abstract void onInitView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        onInitView(rootView);
        return rootView;
    }
}
