/*
 * Result callback for a loader, giving either a list on success or a failure with no detail.
 */
package com.rd.veuisdk.data.loader;

import java.util.List;

/**
 * 加载的结果
 */
public interface LoadCallback<T> {

    void onSuccess(List<T> list);

    void onFailed();
}
