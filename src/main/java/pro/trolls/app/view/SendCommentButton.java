/*
 * A button that reports taps to one listener and never changes state on its own. The caller sets
 * STATE_DONE after a send, which disables it and shows "Sent", and a delayed call returns it to
 * STATE_SEND.
 */
package pro.trolls.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The send button of the comment box: tells its listener when tapped, and shows "Sent" for a moment
 * once the comment has gone (state {@link #STATE_DONE}).
 */
public class SendCommentButton extends AppCompatButton implements View.OnClickListener {
    public static final int STATE_SEND = 0;
    public static final int STATE_DONE = 1;
    /**
     * The milliseconds "Sent" stays before the button returns to "Send".
     */
    private static final long RESET_DELAY = 1500;

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }

    private OnSendClickListener onSendClickListener;
    private int currentState = STATE_SEND;

    public SendCommentButton(Context context) {
        this(context, null);
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Send");
        // The button is its own click listener; another setOnClickListener call would replace it
        // and stop the forwarding.
        setOnClickListener(this);
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public void setCurrentState(int state) {
        currentState = state;
        if (state == STATE_DONE) {
            setEnabled(false);
            setText("Sent");
            // The reset runs after 1.5 s on the view's message queue and enables the button again.
            postDelayed(() -> setCurrentState(STATE_SEND), RESET_DELAY);
        } else {
            // Any state other than STATE_DONE acts as STATE_SEND.
            setEnabled(true);
            setText("Send");
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void onClick(View v) {
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(v);
        }
    }
}
