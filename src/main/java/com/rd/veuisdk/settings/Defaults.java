/*
 * Holds one shared store of per-panel settings that clear empties.
 */
package com.rd.veuisdk.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次编辑中各面板记住的设置，退出编辑时清空
 */
public class Defaults {
    private static Defaults instance;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Created on first use; the method is synchronized so only one instance is made, but the map
     * itself is not synchronized.
     */
    public static synchronized Defaults getInstance() {
        if (instance == null) {
            instance = new Defaults();
        }
        return instance;
    }

    public void clear() {
        values.clear();
    }
}
