/*
 * Wraps the picture-in-picture list held by the edit content; every change goes straight into that
 * shared list, and getById returns the first match or null.
 */
package com.rd.veuisdk.data.source;

import com.rd.veuisdk.model.CollageInfo;

import java.util.List;

/**
 * 画中画列表(编辑内容中的那一份)
 */
public class CollageDataSource {
    private final List<CollageInfo> list;

    public CollageDataSource(List<CollageInfo> list) {
        this.list = list;
    }

    public List<CollageInfo> getList() {
        return list;
    }

    public void add(CollageInfo info) {
        // contains uses equals, so an equal entry is never added twice.
        if (!list.contains(info)) {
            list.add(info);
        }
    }

    public void remove(CollageInfo info) {
        list.remove(info);
    }

    public CollageInfo getById(int id) {
        for (CollageInfo info : list) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }
}
