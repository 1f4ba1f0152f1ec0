/*
 * Stand-in for the Toro library (im.ene.toro), which is not served: a RecyclerView that plays the
 * first of its ToroPlayer rows that wants to play once scrolling stops, pauses the others, and
 * keeps each row's playback position under the key its CacheManager gives.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import im.ene.toro.CacheManager;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {
    private CacheManager cacheManager;
    /**
     * Positions are kept only in memory, where Toro's Container also saves them with its instance
     * state.
     */
    private final Map<Object, PlaybackInfo> positions = new HashMap<>();

    public Container(Context context) {
        this(context, null);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                ViewHolder holder = getChildViewHolder(view);
                if (holder instanceof ToroPlayer) {
                    ToroPlayer player = (ToroPlayer) holder;
                    savePosition(player);
                    player.pause();
                    player.release();
                }
            }
        });
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPlayback();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            post(this::dispatchPlayback);
        }
    }

    /** Plays the first row that wants to play and pauses every other one. */
    void dispatchPlayback() {
        ToroPlayer chosen = null;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (!(holder instanceof ToroPlayer)) {
                continue;
            }
            ToroPlayer player = (ToroPlayer) holder;
            if (chosen == null && player.wantsToPlay()) {
                chosen = player;
            } else if (player.isPlaying()) {
                savePosition(player);
                player.pause();
            }
        }
        if (chosen != null && !chosen.isPlaying()) {
            chosen.initialize(this, positionOf(chosen));
            chosen.play();
        }
    }

    private Object keyOf(ToroPlayer player) {
        int order = player.getPlayerOrder();
        // a row already taken out of the adapter has no order (-1) and so no key
        return order < 0 ? null : cacheManager != null ? cacheManager.getKeyForOrder(order) : order;
    }

    private PlaybackInfo positionOf(ToroPlayer player) {
        PlaybackInfo info = positions.get(keyOf(player));
        return info != null ? info : new PlaybackInfo();
    }

    private void savePosition(ToroPlayer player) {
        Object key = keyOf(player);
        if (key != null) {
            positions.put(key, player.getCurrentPlaybackInfo());
        }
    }
}
