/*
 * Renders a chat conversation in a RecyclerView, choosing a row layout from who sent each message
 * and its type, then filling text, reply previews, images, video, audio length, maps, contacts and
 * documents for that row. The adapter shares one mutable message list with its caller and also
 * drives views that belong to the hosting Activity: the two toolbars, the delete button and the
 * reply bar. Long-pressing rows marks messages selected through the static selection flag on
 * FriendsChatActivity. The delete button removes selected rows locally and then posts their ids to
 * the server. Swiping a row fills the reply bar and copies the message's details into static
 * FriendsChatActivity fields.
 */
package pro.trolls.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import pro.trolls.app.utils.SwipeCallback;
import pro.trolls.app.utils.SwipeListener;
import com.facebook.drawee.backends.pipeline.Fresco;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import social.feed.data.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

/**
 * Each row is backed by a ChatViewHolder, whatever its layout, so every bind casts the holder to
 * that class; views a layout does not contain are null fields in the holder.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object passed in by the caller; the delete handler removes entries from it
     * directly, so the caller sees those removals too.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Compared with each message's user id to decide whether a row is drawn as sent by this user
     * ("self") or by someone else ("other").
     */
    private String currentUserId;
    Context context;
    /**
     * Static and shared by every adapter instance; formatDuration sets its time zone to UTC before
     * each use.
     */
    private static SimpleDateFormat durationFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
    OnMediaClickListener mediaClickListener;
    /**
     * Built once in the constructor (grey placeholder plus centre crop) and applied to every Glide
     * load the adapter starts.
     */
    RequestOptions requestOptions;
    private static String  logTag = "b";

    //    UI
    RelativeLayout regularToolbar,selectedToolbar;
    /**
     * These fields, like the two toolbars above, are looked up in the hosting Activity's layout
     * rather than in any row.
     */
    ImageView  deleteButton;
    RelativeLayout replyLayout;

    /**
     * View type ids: each distinct value picks one layout in onCreateViewHolder, and
     * onBindViewHolder compares the holder's type against them to decide which views to fill.
     */
    private int viewTypeSelfText = 100;
    private int viewTypeOtherText = 110;
    private int viewTypeSelfImages = 120;
    private int viewTypeSelfVideo = 130;
    private int viewTypeSelfLastImage = 140;
    private int viewTypeSelfLastVideo = 150;
    private int viewTypeOtherImages = 160;
    private int viewTypeOtherVideo = 170;
    private int viewTypeOtherAudio = 180;
    private int viewTypeSelfAudio = 200;
    private int viewTypeSelfMap = 220;
    private int viewTypeOtherMap = 240;
    private int viewTypeSelfDoc = 260;
    private int viewTypeOtherDoc = 280;
    private int viewTypeSelfContact = 300;
    private int viewTypeOtherContact = 320;

    /**
     * For own messages the type checks run in sequence and the last match wins; for example a
     * message of type "image" with state "last_image" first gets viewTypeSelfImages, then
     * viewTypeSelfLastImage. Any own type not listed, including "text", keeps viewTypeSelfText.
     */
    @Override
    public int getItemViewType(int i) {
        ChatMessage audioMessage = messages.get(i);
        if (audioMessage.getUser().getId().equals(currentUserId)) {
            int selectedView = viewTypeSelfText;
            if (audioMessage.getType().equals("image")) {
                selectedView = viewTypeSelfImages;
            }
            if (audioMessage.getType().equals("video")) {
                selectedView = viewTypeSelfVideo;
            }
            if (audioMessage.getType().equals("audio")) {
                selectedView = viewTypeSelfAudio;
            }
            if (audioMessage.getType().equals("location")) {
                selectedView = viewTypeSelfMap;
            }
            if (audioMessage.getType().equals("doc")) {
                selectedView = viewTypeSelfDoc;
            }if (audioMessage.getType().equals("contact")) {
                selectedView = viewTypeSelfContact;
            }
            // The "last_image" state applies only when it is paired with type "image" or "video";
            // with any other type the state has no effect.
            if (audioMessage.getState().equals("last_image") && audioMessage.getType().equals("image")) {
                selectedView = viewTypeSelfLastImage;
            }
            if (audioMessage.getState().equals("last_image") && audioMessage.getType().equals("video")) {
                selectedView = viewTypeSelfLastVideo;
            }
            return selectedView;
        } else {
            // Messages from other users return on the first type that matches; here "text" has its
            // own explicit check instead of being the default.
            if (audioMessage.getType().equals("image")) {
                return viewTypeOtherImages;
            }
            if (audioMessage.getType().equals("text")) {
                return viewTypeOtherText;
            }
            if (audioMessage.getType().equals("audio")) {
                return viewTypeOtherAudio;
            }
            if (audioMessage.getType().equals("video")) {
                return viewTypeOtherVideo;
            }
            if (audioMessage.getType().equals("location")) {
                return viewTypeOtherMap;
            }  if (audioMessage.getType().equals("doc")) {
                return viewTypeOtherDoc;
            }
            if (audioMessage.getType().equals("contact")) {
                return viewTypeOtherContact;
            }
        }
        // unknown types fall back to the position
        return i;

    }


    /**
     * The context must be an Activity whose layout holds the toolbar, delete button, reply bar and
     * recycler_view ids, because the constructor casts it and wires those views straight away.
     */
    public ChatAdapter(Context context, ArrayList<ChatMessage> messages, String currentUserId, OnMediaClickListener mediaClickListener) {
        this.context = context;
        this.messages = messages;
        this.currentUserId = currentUserId;
        this.mediaClickListener = mediaClickListener;
        // Placeholder and centre crop are applied to every image load, so a row shows the grey
        // placeholder until Glide finishes.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.light_grey)

                .centerCrop();
        this.requestOptions = requestOptions;


        // These lookups run once, so the adapter has to be created after the Activity has set its
        // content view.
        regularToolbar = ((Activity) context).findViewById(R.id.regular_toolbar);
        selectedToolbar = ((Activity) context).findViewById(R.id.selected_toolbar);
        deleteButton = ((Activity) context).findViewById(R.id.delete_button);
        replyLayout = ((Activity) context).findViewById(R.id.reply_bottom);
        RecyclerView recyclerView = ((Activity) context).findViewById(R.id.recycler_view);



        TextView replyNameText = (TextView) ((Activity) context).findViewById(R.id.reply_name);
        TextView replyNameTextText = (TextView) ((Activity) context).findViewById(R.id.reply_text);
        ImageView replyImage = (ImageView) ((Activity) context).findViewById(R.id.reply_image);
        ImageView replyIcon = (ImageView) ((Activity) context).findViewById(R.id.reply_icon);

        // Gathers the ids of all selected messages, removes those messages from the shared list,
        // redraws and then sends the ids to the server in one request.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> postSeenList = new ArrayList<>();
                // Decrementing i after each removal re-checks the index that now holds the next
                // message; with selected rows at 0 and 1, removing row 0 moves row 1 down to 0,
                // and i-- lets the loop see it.
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).isSelected()) {
                        String messageIds;
                        messageIds = messages.get(i).getId();
                        postSeenList.add(messageIds);
                        messages.remove(i);
                        i--;

                    }
                }
                // A full redraw is used because several rows at scattered positions may have gone
                // at once.
                ChatAdapter.this.notifyDataSetChanged();

                // Runs after the local removal; neither request callback puts the removed rows
                // back into the list.
                sendDeleteRequest(postSeenList);

            }
        });

        // A swipe on a row opens the reply bar with a slide-up animation and fills it from the
        // swiped message.
        final SwipeCallback swipeCallback = new SwipeCallback(context, new SwipeListener() {
            @Override
            public void onSwipe(int position) {
                Animation slideUp = AnimationUtils.loadAnimation(context,R.anim.slide_up_reply);
                replyLayout.startAnimation(slideUp);
                replyLayout.setVisibility(View.VISIBLE);
                Log.e(logTag,"animation called");

                // The reply target's id, type, sender name, URL and text are stored in static
                // fields of FriendsChatActivity rather than in the adapter.
                FriendsChatActivity.replyMessageId = messages.get(position).getId();
                FriendsChatActivity.replyType = messages.get(position).getType();
                FriendsChatActivity.replyName = messages.get(position).getUser().getName();
                FriendsChatActivity.replyUrl = messages.get(position).getUrl();
                FriendsChatActivity.replyMessage = messages.get(position).getMessage();
                replyNameText.setText(messages.get(position).getUser().getName());
                replyNameTextText.setText(messages.get(position).getMessage());
                replyIcon.setVisibility(View.GONE);
                // The message URL is loaded into the reply bar's thumbnail for every type, resized
                // to 500 by 500 and using the shared options; the listener only logs and returns
                // false, so Glide still sets the result or the placeholder.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(
                        messages.get(position).getUrl())
                        .override(500, 500);
                requestBuilder = requestBuilder.apply(requestOptions);

                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("PlublicAdapter", "Glide Error " + e.toString());

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("PlublicAdapter", "Glide App Ready ");
                        return false;
                    }
                });
                requestBuilder.into(replyImage);

                // For media types the plain text is replaced by a label and a tinted icon; for any
                // other type the icon stays hidden and the message text is kept.
                if (messages.get(position).getType().equals("image")) {
                    replyNameTextText.setText("Image");
                    replyIcon.setVisibility(View.VISIBLE);
                    replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.camera_icon));
                    replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
                } else if (messages.get(position).getType().equals("audio")) {
                    // The duration string is parsed with Long.valueOf and shown through
                    // formatDuration; a value that is not a number throws here.
                    replyNameTextText.setText("Audio " + formatDuration(Long.valueOf(messages.get(position).getDuration())));
                    replyIcon.setVisibility(View.VISIBLE);
                    replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_mic_small));
                    replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
                } else if (messages.get(position).getType().equals("video")) {
                    replyNameTextText.setText("Video ");
                    replyIcon.setVisibility(View.VISIBLE);
                    replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_videocam_white_24dp));
                    replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
                }
            }
        });

        // Attaching the helper to the Activity's recycler_view is what turns swipes into onSwipe
        // calls.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Maps each view type id to a layout; the own and other variants of a media type use different
     * layouts, except that the "last" image and video types reuse the regular own layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fresco is initialized before any inflation, since row layouts hold the SimpleDraweeView
        // used for chatImage.
        Fresco.initialize(context);

        if (viewType == viewTypeSelfText) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_self, parent, false));
        } else if (viewType == viewTypeSelfImages) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_images, parent, false));
        }
        else if (viewType == viewTypeSelfVideo) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false));
        }
        else if (viewType == viewTypeSelfLastVideo) {
            // Same card as viewTypeSelfVideo; the last-video case differs only in how
            // onBindViewHolder treats it.
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false));
        }
        else if (viewType == viewTypeSelfLastImage) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_images, parent, false));
        }
        else if (viewType == viewTypeOtherImages) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_images_other, parent, false));
        }
        else if (viewType == viewTypeOtherVideo) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video_other, parent, false));
        }
        else if (viewType == viewTypeSelfAudio) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_audio_self, parent, false));
        }
        else if (viewType == viewTypeOtherAudio) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_audio_other, parent, false));
        }
        else if (viewType == viewTypeSelfMap) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_map_self, parent, false));
        }
        else if (viewType == viewTypeOtherMap) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_map_other, parent, false));
        }
        else if (viewType == viewTypeSelfDoc) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_doc_self, parent, false));
        }
        else if (viewType == viewTypeOtherDoc) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_doc_other, parent, false));
        }
        else if (viewType == viewTypeSelfContact) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_contact_self, parent, false));
        }
        else if (viewType == viewTypeOtherContact) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_contact_other, parent, false));
        }
        else if (viewType == viewTypeOtherText) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_other, parent, false));
        } else return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_other, parent, false));
    }


    /**
     * The argument is treated as seconds: it is multiplied by 1000 to make milliseconds. For
     * example 75 gives 75000 ms, the instant 00:01:15 UTC, formatted as "1:15".
     */
    public static String formatDuration(long millis) {
        // Without UTC the default zone's offset would be added to the epoch-based Date and could
        // shift the minutes shown.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return durationFormat.format(new Date(millis * 1000));
    }

    /**
     * Returns "hh:mm a" when the date is today's (same year, month and day), otherwise
     * "dd LLL, hh:mm a". An unparsable string yields an empty result.
     */
    public static String formatMessageTime(String dateString) {
        // Stays empty when parsing fails, so callers get "" instead of an exception.
        String formatedDate = "";
        // Input strings must look like "yyyy-MM-dd HH:mm:ss"; the parse uses the device's default
        // time zone and locale.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date parsedDate = input.parse(dateString);

            SimpleDateFormat pastDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            String pastDate = pastDateFormatter.format(parsedDate);

            SimpleDateFormat dayFormatter = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd LLL, hh:mm a");

            // "Today" is decided by comparing calendar-day strings in the device's zone; a stored
            // time of 14:05:00 today becomes "02:05 PM", the same time on an earlier day also
            // shows its day and month.
            if (pastDate.equals(pastDateFormatter.format(new Date()))) {
                formatedDate = dayFormatter.format(parsedDate).toString();

            } else {
                formatedDate = dateTimeFormatter.format(parsedDate).toString();

            }
        } catch (ParseException e) {

            // The parse error is only printed; the method still returns the empty string.
            e.printStackTrace();

        }
        return formatedDate;
    }


    /**
     * Sends one POST that carries all the deleted message ids, authenticated with the session's
     * API key, through the application-wide Volley queue.
     */
    private void sendDeleteRequest(final ArrayList<String> postSeenList) {
        Log.e("BaseDrawerActivity", "PostSeenList");

        final SessionManager sessionManager = new SessionManager(context);
        // The endpoint is built from the server address stored in the session plus a fixed path.
        String endPoint = sessionManager.getServerIp() + "/delete_message_list";
        Request<String> strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("PostSeenList", "response: " + response.toString());

                try {

                    // A reply body is expected to be JSON with a boolean "error" and, when that is
                    // true, a "message"; a body that is not JSON is caught and logged.
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (error) {
                        String errorMsg = jObj.getString("message");
                        Log.e("CommentActivity", errorMsg);

                    }
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no response arrived at all, such as on a failed
                // connection; the log string then just shows "null".
                NetworkResponse response = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + response);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The list is sent as its toString form, so ids 12 and 15 go out as the single
                // value "[12, 15]".
                params.put("delete_list", postSeenList.toString());
                Log.e("PostSeenList", "Params: " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The API key is sent raw as the Authorization header value, with no scheme prefix
                // added.
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }
        };

        // Initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        // The request runs asynchronously; this method returns before any response arrives.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Binds the parts common to all rows (sender name for group messages, reply preview,
     * selection), then the parts tied to the row's view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage audioMessage = messages.get(position);
        ChatViewHolder chatViewHolder = (ChatViewHolder) holder;

        // Sender names are shown only for other users' messages in group chats, where getIsGroup
        // is anything other than "0"; on rows that fail this test senderName keeps whatever
        // visibility it already had.
        if (!audioMessage.getUser().getId().equals(currentUserId) && !audioMessage.getIsGroup().equals("0")) {
            chatViewHolder.senderName.setVisibility(View.VISIBLE);
            chatViewHolder.senderName.setText(audioMessage.getUser().getName().toLowerCase());
        }
        // A reply id of "0" means the message replies to nothing, so the reply box is hidden in
        // the else branch below.
        if (!audioMessage.getReply().getId().equals("0")) {
            chatViewHolder.replyBox.setVisibility(View.VISIBLE);
            chatViewHolder.replyName.setText(audioMessage.getReply().getUser().getName());
            chatViewHolder.replyText.setText(audioMessage.getReply().getMessage());
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(
                    audioMessage.getReply().getUrl())
                    .override(500, 500);
            requestBuilder = requestBuilder.apply(requestOptions);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.e("PlublicAdapter", "Glide Error " + e.toString());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.e("PlublicAdapter", "Glide App Ready ");
                    return false;
                }
            });
            requestBuilder.into(chatViewHolder.replyImage);
            chatViewHolder.replyIcon.setVisibility(View.GONE);

            // As in the swipe handler, media replies swap the quoted text for a label and an icon;
            // only the image case also makes replyImage visible.
            if (audioMessage.getReply().getType().equals("image")) {
                chatViewHolder.replyImage.setVisibility(View.VISIBLE);
                chatViewHolder.replyText.setText("Image");
                chatViewHolder.replyIcon.setVisibility(View.VISIBLE);
                chatViewHolder.replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.camera_icon));
                chatViewHolder.replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
            } else if (audioMessage.getReply().getType().equals("audio")) {
                chatViewHolder.replyText.setText("Audio " + formatDuration(Long.valueOf(audioMessage.getReply().getDuration())));
                chatViewHolder.replyIcon.setVisibility(View.VISIBLE);
                chatViewHolder.replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_mic_small));
                chatViewHolder.replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
            } else if (audioMessage.getReply().getType().equals("video")) {
                chatViewHolder.replyText.setText("Video ");
                chatViewHolder.replyIcon.setVisibility(View.VISIBLE);
                chatViewHolder.replyIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_videocam_white_24dp));
                chatViewHolder.replyIcon.setImageTintList(context.getResources().getColorStateList(R.color.emoji_grey_900));
            }
        } else {
            // Hiding the box on rows without a reply keeps a recycled row from showing an earlier
            // message's reply.
            chatViewHolder.replyBox.setVisibility(View.GONE);
        }


        // Sets selection highlight and click handling on the whole row; later calls add the same
        // handlers to inner views such as the message box or image.
        setupClickListeners(chatViewHolder, chatViewHolder.chatFullItem, chatViewHolder.chatFullItem, audioMessage);

        // Text, image and video rows, own or received, share this branch because they all carry
        // message text and a timestamp.
        if (holder.getItemViewType() == viewTypeSelfText || holder.getItemViewType() == viewTypeOtherText || holder.getItemViewType() == viewTypeSelfLastVideo ||
                holder.getItemViewType() == viewTypeSelfLastImage || holder.getItemViewType() == viewTypeSelfVideo ||
                holder.getItemViewType() == viewTypeSelfImages || holder.getItemViewType() == viewTypeOtherVideo || holder.getItemViewType() == viewTypeOtherImages) {

            // When the message text is null, nothing else in this branch runs, including media
            // loading and the timestamp.
            if (audioMessage.getMessage() != null) {
                chatViewHolder.messageText.setText(audioMessage.getMessage());
                setupClickListeners(chatViewHolder, chatViewHolder.messageBox, chatViewHolder.chatFullItem, audioMessage);
                // Fills a null reply id with "0" on the message object itself, so this bind
                // changes the stored message.
                if (audioMessage.getReplyId() == null) {
                    audioMessage.setReplyId("0");
                }
                // Own text and image rows always read "me"; every other row in this branch,
                // including own video rows, shows the sender's name in lower case.
                if (holder.getItemViewType() == viewTypeSelfText || holder.getItemViewType() == viewTypeSelfImages || holder.getItemViewType() == viewTypeSelfLastImage) {
                    chatViewHolder.senderName.setText("me");
                } else {

                    chatViewHolder.senderName.setText(audioMessage.getUser().getName().toLowerCase());
                }
                // Formatted here but only written to the row at the end of the branch, after media
                // setup.
                String formattedTime = formatMessageTime(audioMessage.getCreatedAt());

                // Images from the network are loaded by URL; a failure inside this block, such as
                // a null URL reaching Log.e, is caught and printed so the rest of the bind still
                // runs.
                if (holder.getItemViewType() == viewTypeSelfImages || holder.getItemViewType() == viewTypeOtherImages) {

                    try {
                        final String url = audioMessage.getUrl();
                        Log.e(logTag,url);

                        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(
                                url)
                                .override(500, 500);
                        requestBuilder = requestBuilder.apply(requestOptions);
                        requestBuilder.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e("PlublicAdapter", "Glide Error " + e.toString());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                Log.e("PlublicAdapter", "Glide App Ready ");
                                return false;
                            }
                        });
                        // Glide loads into the SimpleDraweeView as a plain ImageView target.
                        requestBuilder.into(((ChatViewHolder) holder).chatImage);
                        ((ChatViewHolder) holder).chatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mediaClickListener.onMediaClick(view,url,"80000000");
                            }
                        });


                        // Runs after setOnClickListener above, so its click handler replaces the
                        // one just set on chatImage.
                        setupClickListeners(((ChatViewHolder) holder), ((ChatViewHolder) holder).chatImage, ((ChatViewHolder) holder).chatFullItem, audioMessage);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For a "last" image the URL is treated as a local file path and loaded from disk
                // through a File.
                if (holder.getItemViewType() == viewTypeSelfLastImage) {
                    File imageFile = new File(audioMessage.getUrl());
                    setupClickListeners(chatViewHolder, chatViewHolder.chatImage, chatViewHolder.chatFullItem, audioMessage);

                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(
                            imageFile)
                            .override(500, 500);
                    requestBuilder = requestBuilder.apply(requestOptions);
                    requestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e("PlublicAdapter", "Glide Error " + e.toString());

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e("PlublicAdapter", "Glide App Ready ");

                            return false;
                        }
                    });
                    requestBuilder.into(chatViewHolder.chatImage);
                    final String url = imageFile.toString();


                    chatViewHolder.chatImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mediaClickListener.onMediaClick(view,url,"80000000");
                        }
                    });
                }
                // Only the video URI is stored here; playback starts later, when the Toro
                // container calls initialize on the holder.
                if (holder.getItemViewType() == viewTypeSelfVideo || holder.getItemViewType() == viewTypeOtherVideo || holder.getItemViewType() == viewTypeSelfLastVideo) {
                    chatViewHolder.videoUri = Uri.parse(audioMessage.getUrl());
                    setupClickListeners(chatViewHolder, chatViewHolder.playerView, chatViewHolder.chatFullItem, audioMessage);

                }

                // Reached for all rows in this branch, including the media ones.
                chatViewHolder.timestamp.setText(formattedTime);


            }
        }
        else if (holder.getItemViewType() == viewTypeSelfAudio || holder.getItemViewType() == viewTypeOtherAudio) {
            // Audio rows show only the length and an audio card; the message text and timestamp
            // are not bound.
            setupClickListeners(chatViewHolder, chatViewHolder.mediaLength, chatViewHolder.chatFullItem, audioMessage);
            chatViewHolder.mediaLength.setText(String.valueOf(formatDuration(Long.valueOf(audioMessage.getDuration()))));
            // Playback on tap is handed to AudioPlayClickListener, built from this adapter, the
            // holder and the message.
            chatViewHolder.audioCard.setOnClickListener(new AudioPlayClickListener(this, holder, audioMessage));
        }
        else if (holder.getItemViewType() == viewTypeSelfMap || holder.getItemViewType() == viewTypeOtherMap) {
            // MapView needs its lifecycle calls before getMapAsync; the holder is the callback, so
            // onMapReady runs once the map has loaded.
            if (chatViewHolder.mapView != null) {
                chatViewHolder.mapView.onCreate((Bundle) null);
                chatViewHolder.mapView.onResume();
                chatViewHolder.mapView.getMapAsync(chatViewHolder);
            }
        }
        else if (holder.getItemViewType() == viewTypeSelfContact || holder.getItemViewType() == viewTypeOtherContact) {
            // Contact rows show only the stored name and phone number.
            chatViewHolder.contactName.setText(audioMessage.getContactName());
            chatViewHolder.contactPhone.setText(audioMessage.getContactPhone());
        }
        else if (holder.getItemViewType() == viewTypeSelfDoc || holder.getItemViewType() == viewTypeOtherDoc) {
            // The message text is taken as the file name; its extension is cut from it as from a
            // URL, so "report.pdf" shows "pdf".
            chatViewHolder.docName.setText(audioMessage.getMessage());
            chatViewHolder.docExt.setText(MimeTypeMap.getFileExtensionFromUrl(audioMessage.getMessage()));
        }
    }

    /**
     * Applies the selection highlight to backgroundItem and attaches click and long-click handlers
     * to mainItem; onBindViewHolder calls it several times per row with different mainItem views
     * but always the row's chatFullItem as background.
     */
    public void setupClickListeners(final ChatViewHolder chatViewHolder, final View mainItem, final View backgroundItem, final ChatMessage audioMessage) {

        // The position is captured once at bind time; the click handler reuses it, while the
        // long-click handler asks the holder for its current position.
        final int position = chatViewHolder.getAdapterPosition();

        // Outside selection mode any leftover selected flag is cleared as the row is bound, so
        // rows drawn after selection mode ends appear unselected.
        if (!FriendsChatActivity.selectionMode) {
            messages.get(position).setSelected(false) ;
        }

        // Selected rows get the highlight; unselected ones get the row's original background back,
        // so a recycled view does not keep it.
        if (messages.get(position).isSelected()) {
            backgroundItem.setBackgroundColor(context.getResources().getColor(R.color.style_color_accent_light));
        } else {
            backgroundItem.setBackground(chatViewHolder.defaultBackground);
        }
        // In selection mode a tap adds the message to the selection and shows the selection
        // toolbar; otherwise only image and doc messages react, by opening their URL through the
        // media callback.
        mainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FriendsChatActivity.selectionMode) {
                    messages.get(position).setSelected(true);
                    backgroundItem.setBackgroundColor(context.getResources().getColor(R.color.style_color_accent_light));
                    regularToolbar.setVisibility(View.GONE);
                    selectedToolbar.setVisibility(View.VISIBLE);
                    FriendsChatActivity.selectionMode = true;
                } else {
                    if (audioMessage.getType().equals("image")||audioMessage.getType().equals("doc")) {
                        mediaClickListener.onMediaClick(v,audioMessage.getUrl(),"80000000");
                    }
                }
            }
        });
        // A long press always selects the message, highlights its row, swaps the toolbars and
        // switches selection mode on; returning true keeps a normal click from also firing.
        mainItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                (messages.get(chatViewHolder.getAdapterPosition())).setSelected(true);

                backgroundItem.setBackgroundColor(context.getResources().getColor(R.color.style_color_accent_light));
                regularToolbar.setVisibility(View.GONE);
                selectedToolbar.setVisibility(View.VISIBLE);
                FriendsChatActivity.selectionMode = true;
                return true;

            }
        });

    }

    /**
     * Counts the shared list, so removals made by the delete handler are reflected after the
     * redraw.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * One holder class for every row layout: it also serves as the Toro video player for video
     * rows and as the map callback for location rows.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements ToroPlayer, OnMapReadyCallback {
        MediaPlayer mediaPlayer;
        TextView messageText, timestamp, contactName, contactPhone, docExt, docName;
        TextView senderName, mediaLength;
        SimpleDraweeView chatImage;
        LinearLayout messageBox;
        PlayerView playerView;
        RelativeLayout chatFullItem;
        CardView audioCard;
        CardView replyBox;
        TextView replyName, replyText;
        ImageView replyIcon, replyImage;
        private GoogleMap googleMap;
        MapView mapView;
        /**
         * Replaced in onBindViewHolder for video rows; initialize reads it only when it creates
         * the player helper.
         */
        private Uri videoUri = Uri.parse("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
        ExoPlayerViewHelper playerHelper;
        /**
         * Kept so setupClickListeners can restore a row's own background when it is no longer
         * selected.
         */
        Drawable defaultBackground;

        /**
         * Looks up every possible child view; ids the inflated layout does not contain come back
         * as null.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.message);
            contactName = (TextView) itemView.findViewById(R.id.contact_name);
            contactPhone = (TextView) itemView.findViewById(R.id.contact_phone);
            docName = (TextView) itemView.findViewById(R.id.doc_name);
            docExt = (TextView) itemView.findViewById(R.id.doc_ext);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            chatImage = (SimpleDraweeView) itemView.findViewById(R.id.chatimage);
            senderName = (TextView) itemView.findViewById(R.id.name);
            messageBox = (LinearLayout) itemView.findViewById(R.id.meesage_box);
            mediaLength = (TextView) itemView.findViewById(R.id.media_length);
            playerView = itemView.findViewById(R.id.player_view);
            chatFullItem = itemView.findViewById(R.id.chat_full_item);
            // Read before any highlight is applied, so it holds the background defined by the
            // layout.
            defaultBackground = chatFullItem != null ? chatFullItem.getBackground() : null;
            audioCard = itemView.findViewById(R.id.audio_card);
            replyBox = itemView.findViewById(R.id.reply_box);
            replyName = itemView.findViewById(R.id.reply_name);
            replyText = itemView.findViewById(R.id.reply_text);
            replyIcon = itemView.findViewById(R.id.reply_icon);
            replyImage = itemView.findViewById(R.id.reply_image);
            mapView = itemView.findViewById(R.id.map);


        }

        /**
         * Toro plays the video only while at least 85 percent of the row is visible.
         */
        @Override
        public boolean wantsToPlay() {
            return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public boolean isPlaying() {
            return playerHelper != null && playerHelper.isPlaying();
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Before a helper exists, a new PlaybackInfo is returned, so Toro always gets a
            // non-null value.
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        /**
         * The adapter position sets the order in which Toro chooses between several visible
         * players.
         */
        @Override
        public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @Override
        public void pause() {
            if (playerHelper != null) playerHelper.pause();
        }

        @Override
        public void play() {
            if (playerHelper != null) playerHelper.play();
        }

        /**
         * Setting the helper to null lets the next initialize call create a fresh one.
         */
        @Override
        public void release() {
            if (playerHelper != null) {
                playerHelper.release();
                playerHelper = null;
            }
        }

        /**
         * Coordinates come from the message at the holder's current adapter position, parsed from
         * strings with Double.valueOf; a non-numeric value throws here.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            this.googleMap = googleMap;

            LatLng latLng = new LatLng(
                    Double.valueOf(messages.get(getAdapterPosition()).getLatitude()),
                    Double.valueOf(messages.get(getAdapterPosition()).getLongitude()));
            googleMap.addMarker(new MarkerOptions().position(latLng).title("Loc"));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // moveCamera centres the map first, then the animation zooms to level 13.5 around the
            // marker.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.5f));
        }

        @Override
        public View getPlayerView() {
            return playerView;
        }

        /**
         * The helper is created only on the first call, using the videoUri held at that moment;
         * later calls reuse it and only pass on the container and playback state.
         */
        @Override
        public void initialize(Container container, PlaybackInfo playbackInfo) {
            if (playerHelper == null) {
                playerHelper = new ExoPlayerViewHelper(this, videoUri);
            }
            playerHelper.initialize(container, playbackInfo);
        }


    }
    /**
     * Called with the tapped view, the media URL and a transaction id string; every call in this
     * adapter passes the same constant string.
     */
    public interface OnMediaClickListener {
        void onMediaClick(View view ,String url,String transactionId) ;


    }

}
