/*
 * Keeps the attached view for subclasses to call.
 */
package com.rd.veuisdk.mvp.presenter;

/**
 * 持有界面的presenter基类
 */
public class BasePresenter<V> {

    /**
     * Null until attachView is called.
     */
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }
}
