/*
 * Parses a JSON animation block into keyframes and turns each pair of consecutive keyframes into a
 * move animation. fromJson reads the block's size, times and track list. parseKeyFrame converts
 * each keyframe's centre position and scale into crop and target rectangles, normalised to the
 * block's width and height. toMediaObjects then walks the keyframes in order, pairing each with
 * the next, and tags every resulting animation with the id of the theme's first "buildin" effect.
 * Times arrive in seconds and are kept in milliseconds.
 */
package com.rd.vecore.models.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAnimationTrack {
    /**
     * Start of the track in milliseconds; it is added to every keyframe time so the animations
     * land on the theme timeline.
     */
    final int beginTime;
    /**
     * Length in milliseconds; keyframe times past it are clamped to it.
     */
    final int duration;
    final List<AnimationKeyFrame> tracks;

    private ThemeAnimationTrack(int beginTime, int duration, int gw, int gh,
                                String type, List<AnimationKeyFrame> tracks) {
        this.beginTime = beginTime;
        this.duration = duration;
        if (!TextUtils.isEmpty(type)) {

        }
        this.tracks = tracks;
    }

    /**
     * Returns null when there are no keyframes; a single keyframe gives an empty list, since a
     * segment needs a following keyframe.
     */
    public List<M> toMediaObjects(ThemeInfo tm) {
        if (tracks.size() > 0) {
            List<M> list = new ArrayList<M>();
            // Falls back to 0 when no effect of type "buildin" exists; only the first match is
            // used.
            int buildinId = 0;
            for (ThemeEffect effect : tm.getEffects()) {
                if ("buildin".equalsIgnoreCase(effect.getType())) {
                    buildinId = effect.getId();
                    break;
                }
            }
            for (int i = 0; i < tracks.size(); i++) {
                final int next = i + 1;
                // A pair is skipped when the next keyframe starts at 0 or earlier.
                if (next < tracks.size() && tracks.get(next).startTime > 0) {
                    final AnimationKeyFrame from = tracks.get(i);
                    final AnimationKeyFrame to = tracks.get(next);
                    // Example: beginTime 2000, duration 3000, from at 1000 and to at 4000 gives
                    // 3000..5000, because 4000 is clamped to 3000 before the offset is added.
                    AnimationEffects ae = new AnimationEffects(M.AnimationType.MO_ANIMATION_TYPE_MOVE, beginTime + Math.min(from.startTime, duration), beginTime + Math.min(to.startTime, duration));
                    ae.setCropRectsF(from.rect, to.rect);
                    ae.setTargetRects(from.scaledRect, to.scaledRect);
                    ae.applyDefaultEffect(buildinId);
                    // Uses the fade-in of the first keyframe of the pair and the fade-out of the
                    // second.
                    ae.setTimelineSpan(from.fadeInTime, to.fadeOutTime);

                    list.add(ae);
                }


            }
            return list;
        } else
            return null;
    }


    /**
     * Requires the keys tracks, w, h, begintime, duration and type; any missing or mistyped key
     * ends in a printed stack trace and a null return rather than a partial track.
     */
    public static ThemeAnimationTrack fromJson(JSONObject jsonAnimation) {
        try {
            JSONArray array = jsonAnimation.getJSONArray("tracks");
            int gw = jsonAnimation.getInt("w");
            int gh = jsonAnimation.getInt("h");
            List<AnimationKeyFrame> tracks = new ArrayList<AnimationKeyFrame>();
            for (int i = 0; array != null && i < array.length(); i++) {
                AnimationKeyFrame keyframe = AnimationKeyFrame
                        .parseKeyFrame(gw, gh, array.getJSONObject(i));
                if (keyframe != null)
                    tracks.add(keyframe);
            }
            // begintime and duration are seconds, so 1.5 becomes 1500 ms; the int cast drops any
            // fraction below a millisecond.
            ThemeAnimationTrack track = new ThemeAnimationTrack(
                    (int) (jsonAnimation.getDouble("begintime") * 1000),
                    (int) (jsonAnimation.getDouble("duration") * 1000), gw, gh,
                    jsonAnimation.getString("type"), tracks);
            return track;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Once parsing ends, every rectangle is held as fractions of the block's width and height.
     */
    private static class AnimationKeyFrame {
        int startTime;
        int fadeInTime;
        int fadeOutTime;
        RectF rect;
        RectF scaledRect;
        float left, top;
        int centerX, centerY;
        float scaleX, scaleY;

        static AnimationKeyFrame parseKeyFrame(final int gw, final int gh, JSONObject object) throws JSONException {
            AnimationKeyFrame keyFrame = new AnimationKeyFrame();
            keyFrame.startTime = (int) (object.getDouble("tp") * 1000);

            // x and y are the centre of a w by h box. With w 200, h 100, x 100 and y 50, the box
            // starts at 0,0 and later normalises to 0,0,1,1.
            keyFrame.left = (float) object.getDouble("x") - gw / 2.0F;
            keyFrame.top = (float) object.getDouble("y") - gh / 2.0F;

            keyFrame.centerX = (int) object.getInt("cx");
            keyFrame.centerY =  object.getInt("cy");
            keyFrame.scaleX = (float) object.getDouble("sw");
            // A scale of 0 is read as no scaling.
            keyFrame.scaleX = keyFrame.scaleX == 0 ? 1 : keyFrame.scaleX;
            keyFrame.scaleY = (float) object.getDouble("sh");
            keyFrame.scaleY = keyFrame.scaleY == 0 ? 1 : keyFrame.scaleY;
            keyFrame.rect = new RectF(keyFrame.left, keyFrame.top, keyFrame.left + gw, keyFrame.top + gh);
            // When both scales exceed 1, the full frame is shrunk by their inverse around cx,cy
            // into scaledRect, and rect itself stays unscaled. For example, w=h=100 with scale 2
            // and centre 50,50 maps 0,0,100,100 to 25,25,75,75, which is stored as
            // 0.25,0.25,0.75,0.75.
            if (keyFrame.scaleX > 1 && keyFrame.scaleY > 1) {
                RectF rectF1 = new RectF(0, 0, gw, gh);
                keyFrame.scaledRect = new RectF(rectF1);
                // The matrix is a shared instance, so it is reset before each use.
                MatrixHelper.getInstance().matrix.reset();
                MatrixHelper.getInstance().matrix.setScale(1f / keyFrame.scaleX, 1f / keyFrame.scaleY, keyFrame.centerX, keyFrame.centerY);
                MatrixHelper.getInstance().matrix.mapRect(keyFrame.scaledRect, rectF1);
                keyFrame.scaledRect.left /= gw;
                keyFrame.scaledRect.right /= gw;
                keyFrame.scaledRect.top /= gh;
                keyFrame.scaledRect.bottom /= gh;
            } else if (keyFrame.scaleX != 1 || keyFrame.scaleY != 1) {
                RectF rectF1 = new RectF(keyFrame.rect);
                MatrixHelper.getInstance().matrix.reset();
                MatrixHelper.getInstance().matrix.setScale(keyFrame.scaleX, keyFrame.scaleY, keyFrame.centerX, keyFrame.centerY);
                MatrixHelper.getInstance().matrix.mapRect(keyFrame.rect, rectF1);
            }
            keyFrame.rect.left /= gw;
            keyFrame.rect.right /= gw;
            keyFrame.rect.top /= gh;
            keyFrame.rect.bottom /= gh;
            // fi and fo are seconds as well, stored in milliseconds.
            keyFrame.fadeInTime = (int) (object.getDouble("fi") * 1000);
            keyFrame.fadeOutTime = (int) (object.getDouble("fo") * 1000);
            return keyFrame;
        }
    }
}
