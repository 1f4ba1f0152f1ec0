/*
 * Wraps the list under the data key of a server response.
 */
package com.rd.veuisdk.model.bean;

import java.util.List;

/**
 * A resource list as the server sends it: {"data": [...]}.
 */
public class AppData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
}
