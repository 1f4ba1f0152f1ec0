package com.rd.vecore.models;

/**
 * 自定义的额外数据
 *
 */

public interface ObjectHolder {

    /**
     * 获取提前标记的数据
     *
     * @return Object
     */
    Object getObject();

    /**
     * 标记数据
     *
     * @param tag
     */
    void setObject(Object tag);
}
