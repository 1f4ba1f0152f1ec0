/*
 * Wraps RdMediaPlayer so that every callback hands over the CallbackMediaPlayer itself rather than
 * the base type. The constructor installs one adapter in each of the base player's four listener
 * slots. Each adapter reads its matching field at event time, so the setters can swap or clear
 * listeners at any moment without registering again. release() clears all four fields after the
 * base release, so any event arriving later finds no listener. An error result comes from the
 * listener, or false when none is set, while an info result is always false whatever the listener
 * returns.
 */
package com.rd.recorder;

/**
 * Forwards the {@link RdMediaPlayer} callbacks to listeners that receive this player.
 */
public final class CallbackMediaPlayer extends RdMediaPlayer {
    private CompletionListener completionListener;
    private InfoListener infoListener;
    private ErrorListener errorListener;
    private PreparedListener preparedListener;
    public interface ErrorListener {
        boolean onError(CallbackMediaPlayer player, int one, int two);
    }
    public interface PreparedListener {
        void onPrepared(CallbackMediaPlayer player);
    }
    public interface CompletionListener {
        void onCompletion(CallbackMediaPlayer player);
    }
    public interface InfoListener {
        boolean onInfo(CallbackMediaPlayer player, int what, int required);
    }
    public CallbackMediaPlayer() {
        super();
        initListeners();
    }

    /**
     * Called once from the constructor; calling the base setters on this object again would
     * replace these adapters and cut the four fields off from the events.
     */
    private void initListeners() {
        super.setOnErrorListener(new RdMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(RdMediaPlayer mp, int what, int extra) {
                // With no error listener the base player receives false.
                if (errorListener != null) {
                    return errorListener.onError(CallbackMediaPlayer.this, what, extra);
                }
                return false;
            }
        });
        super.setOnPreparedListener(new RdMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(RdMediaPlayer mp) {

                if (preparedListener != null) {
                    preparedListener.onPrepared(CallbackMediaPlayer.this);
                }
            }
        });
        super.setOnCompletionListener(new RdMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(RdMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(CallbackMediaPlayer.this);
                }
            }
        });
        super.setOnInfoListener(new RdMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(RdMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    // The listener's boolean is discarded, so the base player always sees false
                    // here.
                    infoListener.onInfo(CallbackMediaPlayer.this, what, extra);
                }
                return false;
            }
        });
    }

    @Override
    public final void release() {
        // The base release runs first, then the fields are cleared so the player keeps no
        // references to listeners.
        super.release();
        completionListener = null;
        infoListener = null;
        errorListener = null;
        preparedListener = null;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public final void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public interface ExtendedErrorListener extends RdMediaPlayer.OnErrorListener {

    }
}
