/*
 * Keeps a process-wide singleton that maps effect file addresses to engine filter ids and holds
 * the effect list used for lookups by id. loadEffect reads an effect's json, registers it with the
 * engine through VECoreSdk, and fills in the item's id, colour and duration. It does not write the
 * address map; putFilterId and getFilterId manage that separately. The static applyEffects only
 * sets a list of effects on a medium.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rd.vecore.VECoreSdk;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoEditorWrapper;
import com.rd.veuisdk.model.EffectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.device.FileUtils;

/**
 * 特效管理：把特效(滤镜特效、时间特效)放到媒体上；已注册到引擎的在线特效
 */
public class EffectManager {

    /**
     * Puts the effects on the medium in place of the ones it has; null or empty clears them.
     */
    public static void applyEffects(MediaObject mediaObject, ArrayList<EffectInfo> effects) {
        mediaObject.setEffects(effects);
    }

    /**
     * Created lazily by getInstance on first use.
     */
    private static EffectManager instance;
    /**
     * The engine's filter ids of the effects registered so far, by their file address.
     */
    private final HashMap<String, Integer> filterIds = new HashMap<>();
    /**
     * The effects of the lists.
     */
    private final List<EffectItem> effects = new ArrayList<>();

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /**
     * @return the filter id of the effect at this address, 0 when it is not registered
     */
    public int getFilterId(String url) {
        Integer id = filterIds.get(url);
        // An address never stored gives 0 rather than null.
        return id == null ? 0 : id;
    }

    public void putFilterId(String url, int filterId) {
        filterIds.put(url, filterId);
    }

    /**
     * @return the effect of the lists with this filter id, null when there is none
     */
    public EffectItem getEffect(int filterId) {
        // Linear search; if two items share an id, the first in the list wins, and null is
        // returned when none has it.
        for (EffectItem item : effects) {
            if (item.getFilterId() == filterId) {
                return item;
            }
        }
        return null;
    }

    public void setEffects(List<EffectItem> list) {
        // Copies the contents, so later changes to the caller's list do not affect lookups; null
        // just empties it.
        effects.clear();
        if (list != null) {
            effects.addAll(list);
        }
    }

    /**
     * Registers a downloaded effect with the engine: its file (json) gives the colour it is drawn
     * in on the timeline and its length in seconds (0: the whole video); the engine gives its
     * filter id.
     *
     * @param onLoaded run once the effect is registered; may be null
     * @return false when the file can't be read or the engine refuses the effect
     */
    public boolean loadEffect(Context context, EffectItem item, VirtualVideoView player, Runnable onLoaded) {
        String text = FileUtils.readString(item.getLocalPath());
        // An unreadable or empty file returns before the engine is touched.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        JSONObject config;
        try {
            // fastjson throws a runtime exception on malformed text, which becomes a false result.
            config = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return false;
        }
        VideoEditorWrapper filter = new VideoEditorWrapper();
        // the custom filter's name and file
        filter.setWatermarkPath(item.getName());
        filter.setMusicPath(item.getLocalPath());
        // The engine returns -1 when it refuses; the item is then left without an id, colour or
        // duration.
        int filterId = VECoreSdk.getVideoCodec(context, filter);
        if (filterId == -1) {
            return false;
        }
        item.setFilterId(filterId);
        // A "color" entry is parsed by Color.parseColor, for example "#FF0000"; without one, the
        // effect is drawn red.
        item.setColor(config.containsKey("color") ? Color.parseColor(config.getString("color")) : Color.RED);
        // getFloatValue gives 0 when "duration" is absent, which the doc above treats as the whole
        // video.
        item.setDuration(config.getFloatValue("duration"));
        if (onLoaded != null) {
            onLoaded.run();
        }
        return true;
    }
}
