/*
 * Shows active friends in a RecyclerView, one row per ActiveFriend, and turns touches on those
 * rows into click and long-click callbacks. onCreateViewHolder inflates a row and
 * ActiveFriendViewHolder caches its text views once. onBindViewHolder then fills in the name and
 * shows either the count view or the timestamp view for the friend at that position. The list
 * passed to the constructor is kept as given, so its size drives getItemCount directly.
 * ActiveFriendsTouchListener is attached to the RecyclerView separately and reports taps and long
 * presses through ActiveFriendsItemListener, passing the row view and its position.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import social.feed.data.model.ActiveFriend;

import pro.trolls.app.R;

public class ActiveFriendsAdapter
        extends RecyclerView.Adapter<ActiveFriendsAdapter.ActiveFriendViewHolder>{

    private ArrayList<ActiveFriend> friends;

    public ActiveFriendsAdapter(Context context,ArrayList<ActiveFriend> friends){
        this.friends = friends;
        String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void onBindViewHolder(ActiveFriendViewHolder holder, int position) {
        // Rows are kept out of the recycle pool because bind only ever makes the count or
        // timestamp view visible and never hides the other, so a reused row could show both.
        holder.setIsRecyclable(false);
        ActiveFriend friend = friends.get(position);
        holder.nameView.setText(friend.getName());
        // A friend whose getAgoInt() is below 120, e.g. 45, shows the count view; at 120 or above,
        // e.g. 300, the timestamp view shows getAgoString() instead.
        if (friend.getAgoInt() < 120){
            holder.countView.setVisibility(View.VISIBLE);
        }else {
            holder.timestampView.setVisibility(View.VISIBLE);
            holder.timestampView.setText(friend.getAgoString());
        }
    }

    @Override
    public ActiveFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView  = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.active_friends_list_row,parent,false);
        return new ActiveFriendViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the row's four text views once per inflated row, so binding does not search the
     * layout again.
     */
    public class ActiveFriendViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView messageView;
        public TextView timestampView;
        public TextView countView;
        public ActiveFriendViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            messageView = (TextView) itemView.findViewById(R.id.message);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            countView = (TextView) itemView.findViewById(R.id.count);
        }
    }

    /**
     * Both calls receive the row view under the touch and that row's position in the RecyclerView.
     */
    public interface ActiveFriendsItemListener{
        void onClick(View v,int position);
        void onLongClick(View v,int position);
    }

    public static class ActiveFriendsTouchListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private ActiveFriendsItemListener listener;

        public ActiveFriendsTouchListener(Context context, final RecyclerView recyclerView, final ActiveFriendsItemListener listener) {
            this.listener = listener;

            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true on the
            // finger-up of a single tap, which onInterceptTouchEvent treats as a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is resolved to the row under the press point; presses over
                    // empty space, or with no listener set, are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // Because of short-circuit order, the detector only sees events that land on a row
            // while a listener is set, and onClick fires only when the detector recognises a tap.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // its rows still get their own touches.
            return false;
        }

        /**
         * Stays empty because RecyclerView only routes events here after onInterceptTouchEvent
         * returns true, which it never does.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }
}
