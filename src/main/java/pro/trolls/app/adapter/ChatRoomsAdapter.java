package pro.trolls.app.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import data.model.app.entity.ChatRoom;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;

/**
 * Lists chat rooms with avatar, last message, unread count and time.
 */
public class ChatRoomsAdapter
        extends RecyclerView.Adapter<ChatRoomsAdapter.ChatRoomViewHolder>{

    private ArrayList<ChatRoom> chatRooms;
    private Context context;

    public ChatRoomsAdapter(Context context,ArrayList<ChatRoom> chatRooms){
        this.context = context;
        this.chatRooms = chatRooms;
    }


    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        ChatRoom chatRoom = chatRooms.get(position);
        holder.nameView.setText(chatRoom.getName());
        // Throws if getImageUrl returns null; only an empty string takes the placeholder path.
        if (!chatRoom.getImage().equals("")){
            RequestCreator img_req = Picasso.with(context).
                    load(chatRoom.getImage());
            img_req.placeholder(R.drawable.ic_launcher);
            // Avatars are decoded at 120x120 and rounded by CircleTransform2.
            img_req.resize(120,120);
            img_req.centerCrop();
            img_req.transform(new CircleTransform2());
            img_req.into(holder.avatarView);
        }else {
            RequestCreator img_req = Picasso.with(context).
                    load(R.drawable.ic_launcher);
            img_req.placeholder(R.drawable.ic_launcher);
            img_req.resize(120,120);
            img_req.centerCrop();
            img_req.transform(new CircleTransform2());
            img_req.into(holder.avatarView);
        }


        // An empty last message is taken to be a file message. The file icon set here is never
        // cleared in the else branch.
        if (chatRoom.getLastMessage().equals("")){
            holder.messageView.setText(" File");
            holder.messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.file,0,0,0);

        }else {
            holder.messageView.setText(chatRoom.getLastMessage());
        }

        // A count of 0 or less hides the badge, so a reused row never shows an old count.
        if (chatRoom.getUnreadCount() > 0){
            holder.countView.setText(String.valueOf(chatRoom.getUnreadCount()));
            holder.countView.setVisibility(View.VISIBLE);
        }else {
            holder.countView.setVisibility(View.GONE);
        }
        holder.timestampView.setText(formatTimestamp(chatRoom.getTimestamp()));
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView  = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.chat_rooms_list_row,parent,false);
        return new ChatRoomViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }
     /**
      * Formats a "yyyy-MM-dd HH:mm:ss" timestamp. If the date is today's (same year, month and
      * day), only the time is shown, e.g. "03:15 PM". Otherwise the day and month are added, e.g.
      * "05 Mar, 03:15 PM".
      */
     public static String formatTimestamp(String timestamp){
         SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

         String dateToDisplay = "";
         // An unparseable timestamp yields an empty string.
         try {
             Date date =  sfd.parse(timestamp);
             String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
             if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))){
                 dateToDisplay = new SimpleDateFormat("hh:mm a").format(date).toString();
             }else {
                 dateToDisplay = new SimpleDateFormat("dd LLL, hh:mm a").format(date).toString();
             }
         } catch (ParseException e) {
             e.printStackTrace();
         }
         return dateToDisplay;
    }

    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView messageView;
        public TextView timestampView;
        public TextView countView;
        ImageView avatarView;
        public ChatRoomViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            messageView = (TextView) itemView.findViewById(R.id.message);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            countView = (TextView) itemView.findViewById(R.id.count);
            avatarView = (ImageView) itemView.findViewById(R.id.profilePic);
        }
    }

    public interface ChatRoomsItemListener{
        void onClick(View v,int position);
        void onLongClick(View v,int position);
    }

    /**
     * Reports taps and long presses on rows without consuming the touch, so scrolling still works.
     */
    public static class ChatRoomsTouchListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;
        private ChatRoomsItemListener listener;

        public ChatRoomsTouchListener(Context context, final RecyclerView recyclerView, final ChatRoomsItemListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report the tap, so onClick fires on
                    // finger-up.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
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

            // The gesture detector is fed only while a child is under the finger and a listener
            // exists.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }

            // The touch is never consumed, so the RecyclerView keeps handling it.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }
}
