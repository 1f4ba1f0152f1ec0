/*
 * Both ends of the recorder's result channel. Static builders make RECORDER_MESSAGE intents tagged
 * with a message type and, for record events, a record id and record type. onReceive reads the
 * same extras back and calls one abstract hook per case. Builders and receiver must agree on the
 * extra keys and type numbers declared below; a subclass only implements the hooks.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the recorder's RECORDER_MESSAGE broadcasts and, as their receiver, hands each one to the
 * callback that matches its message type and record type (1 live, 2 local file).
 */
abstract class ResultIntentFactory extends BroadcastReceiver {
    /**
     * onReceive drops any intent whose action is not exactly this string.
     */
    static final String ACTION = "com.rd.recorder.RECORDER_MESSAGE";

    private static final String EXTRA_MESSAGE_TYPE = "messageType";
    private static final String EXTRA_RECORD_ID = "recordId";
    private static final String EXTRA_RECORD_TYPE = "recordType";
    private static final String EXTRA_RESULT = "result";
    private static final String EXTRA_RESULT_INFO = "result_info";

    /**
     * Message types start at 1; onReceive reads a missing type as 0, which matches no case, so the
     * intent is dropped.
     */
    private static final int TYPE_BEGIN = 1;
    private static final int TYPE_END = 2;
    private static final int TYPE_FAILED = 3;
    private static final int TYPE_SCREENSHOT = 4;
    private static final int TYPE_MESSAGE = 5;
    private static final int TYPE_NOTICE = 6;
    private static final int TYPE_ERROR = 7;
    private static final int TYPE_SOURCE = 8;

    /**
     * Lets onAttach run once per receiver instance, on the first matching broadcast rather than at
     * registration.
     */
    private boolean attached = false;

    /**
     * onInit runs inside this constructor, before a subclass's own field initializers and
     * constructor body, so it must not depend on them.
     */
    ResultIntentFactory() {
        onInit();
    }

    private static Intent build(int messageType) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        return intent;
    }

    /**
     * Record events carry id and type on top of the message type; snapshot, message, notice, error
     * and source intents carry neither.
     */
    private static Intent build(int messageType, int recordId, int recordType) {
        Intent intent = build(messageType);
        intent.putExtra(EXTRA_RECORD_ID, recordId);
        intent.putExtra(EXTRA_RECORD_TYPE, recordType);
        return intent;
    }

    /**
     * The begin result of a record; the caller adds result and result_info.
     */
    static Intent buildResultIntent(int recordId, int recordType) {
        return build(TYPE_BEGIN, recordId, recordType);
    }

    /**
     * The end of a record with its result.
     */
    static Intent createResultIntent(int recordId, int recordType, int result, String info) {
        Intent intent = build(TYPE_END, recordId, recordType);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_INFO, info);
        return intent;
    }

    /**
     * A failed record; the caller adds result and result_info.
     */
    static Intent createIntent(int recordId, int recordType) {
        return build(TYPE_FAILED, recordId, recordType);
    }

    /**
     * A snapshot result: 1 and the saved file, or a negative code.
     */
    static Intent createResultIntent(int result, String path) {
        // Same intent as buildScreenshotIntent; both names lead to one message type.
        return buildScreenshotIntent(result, path);
    }

    static Intent buildScreenshotIntent(int result, String info) {
        Intent intent = build(TYPE_SCREENSHOT);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_INFO, info);
        return intent;
    }

    static Intent buildMessageIntent(String message) {
        Intent intent = build(TYPE_MESSAGE);
        // Message and notice intents carry no result, so their receivers get result 0.
        intent.putExtra(EXTRA_RESULT_INFO, message);
        return intent;
    }

    static Intent buildNoticeIntent(String message) {
        Intent intent = build(TYPE_NOTICE);
        intent.putExtra(EXTRA_RESULT_INFO, message);
        return intent;
    }

    /**
     * The camera could not be opened (-2).
     */
    static Intent buildErrorIntent(String message) {
        Intent intent = build(TYPE_ERROR);
        // The result is fixed; only the message text differs between error intents.
        intent.putExtra(EXTRA_RESULT, -2);
        intent.putExtra(EXTRA_RESULT_INFO, message);
        return intent;
    }

    /**
     * A failure of a capture source; the caller adds recorderSourceType, result and result_info.
     */
    static Intent buildSourceIntent() {
        // Carries only its message type; without the extras the caller adds, onStatusMessage gets
        // result 0 and null info.
        return build(TYPE_SOURCE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction()))
            return;
        if (!attached) {
            attached = true;
            // onAttach runs before the first dispatch, so every hook can rely on it having been
            // called.
            onAttach(context);
        }
        // A missing result reads as 0 and missing info as null.
        int result = intent.getIntExtra(EXTRA_RESULT, 0);
        String info = intent.getStringExtra(EXTRA_RESULT_INFO);
        // A missing record type counts as live, so an intent built without one reaches the live
        // hooks.
        boolean live = intent.getIntExtra(EXTRA_RECORD_TYPE, Recorder.RECORDER_TYPE_LIVE) == Recorder.RECORDER_TYPE_LIVE;
        switch (intent.getIntExtra(EXTRA_MESSAGE_TYPE, 0)) {
            case TYPE_BEGIN:
                if (live)
                    onLiveRecordBegin(context, result, info);
                else
                    onLocalRecordBegin(context, result, info);
                break;
            case TYPE_END:
                if (live)
                    onLiveRecordEnd(context, result, info);
                else
                    onLocalRecordEnd(context, result, info);
                break;
            case TYPE_FAILED:
                if (live)
                    onLiveRecordFailed(context, result, info);
                else
                    onLocalRecordFailed(context, result, info);
                break;
            case TYPE_SCREENSHOT:
                onScreenshot(context, result, info);
                break;
            case TYPE_MESSAGE:
                onExtraMessage(context, result, info);
                break;
            case TYPE_NOTICE:
                // Only the context-taking hooks get the context; the notice, error and source
                // hooks receive the result and text alone.
                onRecordNotice(result, info);
                break;
            case TYPE_ERROR:
                onError(result, info);
                break;
            // Source failures arrive through onStatusMessage, the only hook for this message type.
            case TYPE_SOURCE:
                onStatusMessage(result, info);
                break;
        }
    }

    public abstract void onAttach(Context context);

    public abstract void onInit();

    public abstract void onLiveRecordBegin(Context context, int result, String message);

    public abstract void onLocalRecordBegin(Context context, int result, String message);

    public abstract void onScreenshot(Context context, int result, String message);

    public abstract void onLiveRecordFailed(Context context, int result, String message);

    public abstract void onLocalRecordEnd(Context context, int result, String message);

    public abstract void onLiveRecordEnd(Context context, int result, String message);

    public abstract void onLocalRecordFailed(Context context, int result, String message);

    public abstract void onExtraMessage(Context context, int result, String message);

    public abstract void onStatusMessage(int result, String message);

    public abstract void onError(int result, String message);

    public abstract void onRecordProgress(Context context, int currentMs, int direction);

    public abstract void onRecordNotice(int result, String message);
}
