/*
 * Holds the nested callback that FontLoader's local load calls when its list is ready.
 */
package com.rd.veuisdk.loader;

/**
 * 字体列表加载的回调
 */
public interface FontLoadCallbacks {

    interface Callback {
        /**
         * 字体列表已取到
         */
        void onLoaded();
    }
}
