/*
 * A plain holder for one resource category, filled through the constructor or setters.
 */
package com.rd.veuisdk.model.bean;

/**
 * One type (category) of a resource list: its id, a number as text, and its name.
 */
public class TypeBean {
    private String id;
    private String name;

    /**
     * Leaves both fields null until set.
     */
    public TypeBean() {
    }

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
