/*
 * Pairs a TypeBean with its EffectItem list; the list is null until setItems is called, so callers
 * of getItems must allow for null.
 */
package com.rd.veuisdk.model;

import com.rd.veuisdk.model.bean.TypeBean;

import java.util.List;

public class TypeGroup {
    private TypeBean type;
    private List<EffectItem> items;

    public TypeGroup(TypeBean type) {
        this.type = type;
    }

    public List<EffectItem> getItems() {
        return items;
    }

    public TypeBean getType() {
        return type;
    }

    public void setItems(List<EffectItem> items) {
        this.items = items;
    }
}
