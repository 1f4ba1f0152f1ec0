/*
 * Extends ApiInfo with the core filter id that matches a transition; the id stays -1 until
 * setCoreFilterId is called.
 */
package com.rd.veuisdk.model;

/**
 * 转场信息
 *
 */
public class TransitionInfo extends ApiInfo {
    public TransitionInfo(String file, String cover, String name, String localPath, long
            updatetime) {
        super(name, file, cover, localPath, updatetime);
    }

    private int coreFilterId = -1;

    public void setCoreFilterId(int id) {
        coreFilterId = id;
    }

    /**
     * 获得对应后台标示
     */
    public int getCoreFilterId() {
        return coreFilterId;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TransitionInfo{");
        // Prints the id first, then nests ApiInfo's output inside.
        buffer.append("coreFilterId=" + coreFilterId + "  >>");
        buffer.append(super.toString());
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Uses file as the file, the cover and the local path alike, so the local check tests that
     * same path; update time is 0.
     */
    public TransitionInfo(int id, String name, String file) {
        super(name, file, file, file, 0);
    }
}
