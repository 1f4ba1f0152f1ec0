/*
 * Describes one shader texture input by its variable name. Every key reports texture unit 0 and a
 * single 2D texture, whatever name it holds.
 */
package com.rd.vecore.effect;

/**
 * 特效纹理参数：着色器中的纹理变量名
 */
public class EffectKey {
    /**
     * 纹理类型
     */
    public enum Type {
        TEXTURE_2D
    }

    private final String name;

    public EffectKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 纹理单元序号
     */
    public int getIndex() {
        return 0;
    }

    /**
     * 纹理个数
     */
    public int getSize() {
        return 1;
    }

    public Type getType() {
        return Type.TEXTURE_2D;
    }
}
