/*
 * Cancellation flag shared by loaders: cancel sets it, subclasses check it before reporting, and
 * resetCancel clears it when a new load starts.
 */
package com.rd.veuisdk.data.loader;

/**
 * 后台加载数据的基类：取消后不再回调
 */
public abstract class BaseLoader {
    /**
     * Volatile so that a cancel made on one thread is seen by code reading the flag on another.
     */
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * 开始新的加载前清除取消状态
     */
    protected void resetCancel() {
        cancelled = false;
    }
}
