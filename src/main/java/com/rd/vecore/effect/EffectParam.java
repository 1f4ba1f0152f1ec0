/*
 * Holds one float effect parameter. The type FLOAT and the range 0 to 1 are the same for every
 * instance, and the constructor does not clamp the value to that range.
 */
package com.rd.vecore.effect;

/**
 * 特效浮点参数：值及其取值范围
 */
public class EffectParam {
    /**
     * 参数类型
     */
    public enum Type {
        FLOAT
    }

    private final float value;

    public EffectParam(float value) {
        this.value = value;
    }

    /**
     * 取值下限
     */
    public float getMin() {
        return 0;
    }

    /**
     * 取值上限
     */
    public float getMax() {
        return 1;
    }

    public Type getType() {
        return Type.FLOAT;
    }

    public float getValue() {
        return value;
    }
}
