/*
 * Loads online effect categories and their items, then reports them through a LoadCallback. load
 * resets the cancel flag and hands loadGroups to TaskExecutor. loadGroups fetches the category
 * list, then one item list per category, and returns null on any failure. deliver posts the
 * outcome to the main looper, where it is dropped if release or cancel came first. findApi and
 * getTypeGroup are lookup helpers over lists the caller already holds.
 */
package com.rd.veuisdk.data.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rd.veuisdk.model.ApiInfo;
import com.rd.veuisdk.model.EffectItem;
import com.rd.veuisdk.model.TypeGroup;
import com.rd.veuisdk.model.bean.AppData;
import com.rd.veuisdk.model.bean.DataBean;
import com.rd.veuisdk.model.bean.TypeBean;
import com.rd.veuisdk.utils.AppDataLoader;

import java.util.ArrayList;
import java.util.List;

import app.device.TaskExecutor;

/**
 * 加载在线特效：先取分类列表(typeUrl，{"data":[{"id","name"}]}，id为数字)，再按分类取各分类的特效
 * (configUrl，{"data":[{"name","file","cover","updatetime"}]})，结果在主线程回调
 */
public class ResourceLoader extends BaseLoader {
    /**
     * 特效资源的类型
     */
    private static final String TYPE = "specialeffects";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by release; deliver checks it on the main thread before calling it.
     */
    private LoadCallback<TypeGroup> callback;

    public ResourceLoader(Context context, LoadCallback<TypeGroup> callback) {
        this.callback = callback;
    }

    public void load(final String typeUrl, final String configUrl) {
        // Clears an earlier cancel so that a loader that was released or cancelled can load again.
        resetCancel();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(loadGroups(typeUrl, configUrl));
            }
        });
    }

    /**
     * @return null时加载失败
     */
    private List<TypeGroup> loadGroups(String typeUrl, String configUrl) {
        try {
            // An empty or null response counts as a failure of the whole load.
            String types = AppDataLoader.requestTypeOnly(typeUrl, TYPE);
            if (TextUtils.isEmpty(types)) {
                return null;
            }
            List<TypeBean> beans = JSON.parseArray(JSON.parseObject(types).getString("data"), TypeBean.class);
            List<TypeGroup> groups = new ArrayList<>();
            for (TypeBean bean : beans) {
                AppData data = AppDataLoader.requestAppData(configUrl, TYPE, bean.getName());
                // One failing category fails the whole load, and the categories already fetched
                // are discarded.
                if (data == null || data.getData() == null) {
                    return null;
                }
                List<EffectItem> items = new ArrayList<>();
                for (DataBean item : data.getData()) {
                    items.add(new EffectItem(item.getName(), item.getFile(), item.getCover(), item.getUpdatetime()));
                }
                TypeGroup group = new TypeGroup(bean);
                group.setItems(items);
                groups.add(group);
            }
            return groups;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void deliver(final List<TypeGroup> groups) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when loading ends, so a release in
                // between drops the result.
                if (isCancelled() || callback == null) {
                    return;
                }
                if (groups == null) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(groups);
                }
            }
        });
    }

    /**
     * @return 已下载的同一地址的资源，没有时为null
     */
    public ApiInfo findApi(List<? extends ApiInfo> downloaded, String file) {
        for (ApiInfo info : downloaded) {
            // TextUtils.equals treats two nulls as equal, and the first match wins.
            if (TextUtils.equals(info.getFile(), file)) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return id为typeId的分类，没有时为null
     */
    public TypeGroup getTypeGroup(List<TypeGroup> groups, int typeId) {
        for (TypeGroup group : groups) {
            // Category ids are compared as strings, so typeId 7 matches "7" but not "07".
            if (String.valueOf(typeId).equals(group.getType().getId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * 取消加载，不再回调
     */
    public void release() {
        cancel();
        callback = null;
    }
}
