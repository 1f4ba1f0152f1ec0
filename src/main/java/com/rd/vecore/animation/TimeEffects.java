/*
 * Dispatches time effects on a clip list to processors looked up by effect type in a static map.
 * The static initializer fills that map once with slow and repeat handlers. Helpers copy a video
 * object as a time-effect part and pull the first video object out of a part.
 */
package com.rd.vecore.animation;

import app.device.Logger;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.layer.EffectResource;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEffects {
    private static String TAG = "TimeEffectUtils";
    /**
     * Only registerProcessor writes this map, and it is called only from the static initializer.
     */
    private static Map<EffectType, EffectProcessor> processors = new HashMap<>();

    static {
        registerProcessor(EffectType.SLOW, new ClipSplitter());
        registerProcessor(EffectType.REPEAT, new RepeatProcessor());
    }

    /**
     * The copy is marked as a time-effect part that shares the source but does not own it.
     */
    static VideoObject copyVideoObject(VideoObject videoObject) {
        VideoObject videoObject2 = (VideoObject) videoObject.copyItem();
        videoObject2.setTimeEffectPart(true);
        videoObject2.setShareSource(true);
        videoObject2.setOwnSource(false);
        return videoObject2;
    }

    /**
     * A group yields its first child. An empty list throws, and an element that is not a
     * VideoObject fails the cast.
     */
    static VideoObject firstVideoObject(List<VisualM> part) {
        VisualM visualClip = part.get(0);
        VideoObject first;
        if (visualClip instanceof MGroup)
            first = (VideoObject) ((MGroup) visualClip).getChild(0);
        else
            first = (VideoObject) visualClip;
        return first;
    }

    private static void registerProcessor(EffectType type, EffectProcessor processor) {
        processors.put(type, processor);
    }

    @SuppressWarnings("unchecked")
    public static List<VisualM> parseEffect(EffectResource resource, List<VisualM> part, Object... args) {
        EffectProcessor effectProcessor = processors.get(resource.getEffectType());
        // A span whose start is not before its end, or a type with no processor, logs an error and
        // returns null; extra args go straight to the processor.
        if (resource.getTimeStart() < resource.getTimeEnd() && effectProcessor != null)
            return effectProcessor.process(part, resource.getTimeStart(),
                    resource.getTimeEnd(), args);
        Logger.logError(TAG, "parseEffect: null");
        return null;
    }

    public interface EffectProcessor {
        @SuppressWarnings("unchecked")
        List<VisualM> process(List<VisualM> clip, float start, float end, Object... args);
    }
}
