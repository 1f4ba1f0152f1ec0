/*
 * Pairs a name with a float value, both set once by the constructor and read through getters.
 */
package com.rd.vecore.models;

/**
 * @hide
 */

public class NamedFloat {
    private String name;
    private float value;

    public NamedFloat(String name, float defValue, float value) {
        this.name = name;
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
