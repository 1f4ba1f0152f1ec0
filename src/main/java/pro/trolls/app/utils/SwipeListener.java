/*
 * Callback taking the adapter position of a row swiped in a list.
 */
package pro.trolls.app.utils;

/**
 * Told which row of a list was swiped (the chat opens its reply bar for it).
 */
public interface SwipeListener {
    void onSwipe(int position);
}
