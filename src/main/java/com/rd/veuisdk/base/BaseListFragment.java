/*
 * Creates and attaches the presenter before the layout is inflated, so onInitView, which the
 * parent calls during inflation, can already use it. contentView is the same view the parent
 * stores in rootView.
 */
package com.rd.veuisdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.veuisdk.mvp.presenter.BasePresenter;

/**
 * 带presenter的列表片段：presenter在布局加载前创建并持有本界面
 */
public abstract class BaseListFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;
    protected View contentView;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = createPresenter();
        presenter.attachView(this);
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }
}
