/*
 * Callback taking the picked row's position and item, typed by T.
 */
package com.rd.veuisdk.callback;

/**
 * Told which row of an editor list was picked, and its item.
 */
public interface OnItemClickListener<T> {

    void onItemClick(int position, T item);
}
