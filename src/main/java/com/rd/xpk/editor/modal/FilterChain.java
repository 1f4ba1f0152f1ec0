/*
 * Declares a filter chain whose setters each return the chain so calls can be strung together;
 * only getCount and getKeyFrames return data.
 */
package com.rd.xpk.editor.modal;

import com.rd.vecore.effect.EffectKey;
import com.rd.vecore.effect.EffectParam;

public interface FilterChain {
    int getCount();

    FilterChain setScale(float scale);

    FilterChain remove(String key);

    FilterChain setParams(String key, EffectParam[] params, boolean flush);

    FilterChain setKeyFrames(EffectKey[] keyFrames);

    FilterChain setEffectName(String name);

    EffectKey[] getKeyFrames();

    FilterChain setPath(String path);

}
