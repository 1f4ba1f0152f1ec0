/*
 * Collects shader effect settings and serializes them into a byte array through ParcelWriter. The
 * FilterChain setters each store one field and return this for chaining. toBytes writes, in fixed
 * order, the type, vertex name, intensity, fragment name, uniform name, float map, samplers,
 * textures and the optional extra data. That order is the byte layout, so reordering any write
 * changes the output.
 */
package app.video.effect;

import com.rd.vecore.effect.EffectKey;
import com.rd.vecore.effect.EffectParam;
import com.rd.xpk.editor.modal.FilterChain;
import com.rd.xpk.editor.util.ParcelWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 特效参数类
 */
public class ShaderParams implements FilterChain {
	private String vertexName, fragmentName, uniformName;
	private int extraFlag = 0;
	private String extraData;

	/** 映射纹理参数 */
	private EffectKey[] textures = new EffectKey[] { new EffectKey(
			"inputImageTexture") };
	private float intensity;

	/**
	 * Returned by getCount; the default -1 is kept unless setType is called.
	 */
	private int type = -1;// -1表示不设置,

	/** 浮点类型参数 */
	private Map<String, float[]> floatParams = new HashMap<>();
	/** 纹理类型参数参数 */
	private Map<String, SamplerEntry> samplerParams = new HashMap<>();

	/**
	 * Pairs an enabled flag with the array of sampler parameters stored under one name.
	 */
	private class SamplerEntry {
		public final boolean enabled;
		public final EffectParam[] samplers;

		public SamplerEntry(boolean enabled, EffectParam[] params) {
			super();
			this.enabled = enabled;
			this.samplers = params;
		}
	}

	/**
	 * Each entry is written as name, enabled flag, then either -1 or the sampler count followed by
	 * min, max, type ordinal and value for each sampler; entry order follows HashMap iteration,
	 * not insertion order.
	 */
	private void writeSamplers(ParcelWriter parcel) {
		parcel.writeInt(samplerParams.size());
		Iterator<Entry<String, SamplerEntry>> iter = samplerParams.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SamplerEntry> entry = iter.next();
			parcel.writeString(entry.getKey());
			SamplerEntry entity = entry.getValue();
			EffectParam[] samplers = entity.samplers;
			parcel.writeBoolean(entity.enabled);
			if (samplers == null || samplers.length <= 0) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(samplers.length);
				for (EffectParam sampler : samplers) {
					// A null slot is replaced with EffectParam(0), so every counted sampler still
					// writes its four values.
					if (sampler == null)
						sampler = new EffectParam(0);
					parcel.writeFloat(sampler.getMin());
					parcel.writeFloat(sampler.getMax());
					parcel.writeInt(sampler.getType().ordinal());
					parcel.writeFloat(sampler.getValue());
				}
			}
		}
	}

	/**
	 * A null or empty texture array is written as -1; otherwise each key writes its name, index,
	 * size and type ordinal.
	 */
	private void writeTextures(ParcelWriter parcel) {
		EffectKey[] names = textures;
		if (names == null || names.length <= 0) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(names.length);
			for (EffectKey key : names) {
				parcel.writeString(key.getName());
				parcel.writeInt(key.getIndex());
				parcel.writeInt(key.getSize());
				parcel.writeInt(key.getType().ordinal());
			}
		}
	}

	/***
	 * 获取结果类型
	 * 
	 * @return -1表示不设置
	 */
	@Override
	public int getCount() {
		return type;
	}

	/**
	 * 设置结果类型
	 * 
	 * @param type
	 *            参数同{@link #getCount()}
	 */
	public ShaderParams setType(int type) {
		this.type = type;
		return this;
	}

	@Override
	public FilterChain setScale(float scale) {
		this.intensity = scale;
		return this;
	}

	@Override
	public FilterChain remove(String key) {
		uniformName = key;
		return this;
	}

	/**
	 * 添加纹理参数，samplers为空时忽略
	 * 
	 * @param name
	 *            参数名
	 * 
	 * @param enable
	 *            是否启用
	 * @param samplers
	 *            参数数据
	 */
	@Override
	public FilterChain setParams(String name,
			EffectParam[] samplers, boolean enable) {
		// A null or empty array is ignored, and reusing a name replaces the earlier entry.
		if (samplers != null && samplers.length > 0) {
			samplerParams.put(name, new SamplerEntry(enable, samplers));
		}
		return this;
	}

	/**
	 * 设置输入纹理名称<br>
	 * 默认为"inputImageTexture",如果自定义的纹理变量名称不同，务必通过此函数覆盖<br>
	 * 
	 * @param names
	 *            纹理名称
	 */
	@Override
	public FilterChain setKeyFrames(EffectKey[] names) {
		// Replaces the default texture list; a null or empty array is later written as -1.
		textures = names;
		return this;
	}

	@Override
	public FilterChain setPath(String name) {
		vertexName = name;
		return this;
	}

	@Override
	public EffectKey[] getKeyFrames() {
		return textures;
	}

	@Override
	public FilterChain setEffectName(String name) {
		fragmentName = name;
		return this;
	}

	public byte[] toBytes() {

		ParcelWriter parcel = ParcelWriter.create();
		try {
			parcel.writeInt(type);
			parcel.writeString(vertexName);
			parcel.writeFloat(intensity);
			parcel.writeString(fragmentName);
			parcel.writeString(uniformName);
			parcel.writeObject(floatParams);

			writeSamplers(parcel);
			writeTextures(parcel);

			parcel.writeInt(extraFlag);
			// extraData is written only when extraFlag is non-zero, so the flag alone tells
			// whether the string follows.
			if (extraFlag != 0)
				parcel.writeString(extraData);
			return parcel.toBytes();
		} finally {
			// The writer is released in finally, so it is freed even when a write throws.
			parcel.release();
		}
	}
}
