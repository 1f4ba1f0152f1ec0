/*
 * Shows a list of posts in a RecyclerView with two kinds of cell. getItemViewType maps posts whose
 * type is "video" to 3 and all others to 1, onCreateViewHolder inflates the matching layout and
 * wires the click handlers once per holder, and onBindViewHolder fills the cell from the Post at
 * that position. Clicks go to the FeedActionListener given to setActionListener, so that listener
 * must be set before the first click. Video cells act as Toro players: Toro calls initialize,
 * play, pause and release, and the player plays the URI the last bind stored. The promote button
 * posts a status change over Volley and writes the answer back into the shared list.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.RequestCreator;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Post;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.FullscreenActivity;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class UserFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements im.ene.toro.CacheManager
{
    /**
     * This is the same list object the caller passed to the constructor, not a copy. Changes the
     * caller makes show only after a notify call, and sendPromoteUpdate changes Posts in it that
     * the caller also sees.
     */
    private ArrayList<Post> items = new ArrayList<Post>();

    private Context context;

    /**
     * The like listener argument is not kept; the click handlers reach the host through the
     * listener given to setActionListener.
     */
    public UserFeedAdapter(Context context, ArrayList<Post> data, LikeListener listener) {
        this.context = context;
        this.items = data;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to size-1. getKeyForOrder relies on it to turn a
     * position into a cache key.
     */
    public Post getItem(int position) {
        return items.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View types come only from getItemViewType, which returns 1 or 3, so this adapter's own
        // types never reach the null return at the end. Listeners are attached here, once per
        // holder, not on every bind.
        if (viewType == 1) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_profile, parent, false);
            final CellFeedViewHolder holder = new CellFeedViewHolder(convertView);
            bindClickListeners(convertView, holder);
            return holder;
        } else if (viewType == 3) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_profile_video, parent, false);
            final CellFeedViewHolderVideo holder = new CellFeedViewHolderVideo(convertView);
            bindVideoListeners(convertView, holder);
            return holder;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // The match is exact and case-sensitive: "video" gives 3, while "Video", "image" or
        // anything else gives 1. getType() must not return null.
        if (items.get(position).getType().equals("video")) {
            return 3;
        } else
            return 1;
    }

    /**
     * Handlers read the position at click time rather than capturing it, so they follow items that
     * have moved since binding. A click while the holder has no position (-1) is dropped.
     */
    private void bindClickListeners(View convertView, final CellFeedViewHolder holder) {
        holder.tsSeenCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onSeenClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.tsLikesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onLikeClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // All five values are read from the item at the current position, so they describe
                // the post that is now in this cell even if the list moved since binding.
                listener.onMoreClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId()
                        , items.get(holder.getAdapterPosition()).getSeenCount(), items.get(holder.getAdapterPosition()).getUrl(), items.get(holder.getAdapterPosition()).getKey());
            }
        });
        holder.tsCommentCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onCommentClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.ivFeedCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = holder.getAdapterPosition();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast follows the view type recomputed for this position. RecyclerView only hands
        // back a holder created for that same type, so the cast matches. Video cells also receive
        // the position, which their promote click later uses as an index into items.
        if (getItemViewType(position) == 1) {
            ((CellFeedViewHolder) holder).bindItem(items.get(position), context);

        } else if (getItemViewType(position) == 3) {
            ((CellFeedViewHolderVideo) holder).bindItem(items.get(position), context, position);
        }

    }


    /**
     * Auto-show and hide-on-touch are turned off so that the surface click handler below is the
     * only thing that shows or hides the controller.
     */
    private void bindVideoListeners(View convertView, final CellFeedViewHolderVideo holder) {
        holder.playerView.setControllerAutoShow(false);
        holder.playerView.setControllerHideOnTouch(false);
        holder.playerView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // controllerHidden is one adapter field shared by every video cell. Starting
                    // from false, a tap on cell A sets it to true and hides A's controller, and a
                    // following tap on cell B sets it to false and shows B's controller. The
                    // listener always receives the new value. On show it is told after the
                    // controller appears, and on hide before it disappears. Any exception thrown
                    // here, including one from the listener, is caught and dropped.
                    if (controllerHidden) {
                        controllerHidden = false;
                        holder.playerView.showController();
                        listener.onControllerToggle(controllerHidden);
                    } else {
                        controllerHidden = true;
                        listener.onControllerToggle(controllerHidden);
                        holder.playerView.hideController();
                    }
                } catch (Exception e) {
                }
            }
        });

        holder.tsSeenCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onSeenClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.tsLikesCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onLikeClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.tsCommentCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onCommentClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId());
            }
        });
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onMoreClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getId()
                        , items.get(holder.getAdapterPosition()).getSeenCount(), items.get(holder.getAdapterPosition()).getUrl(), items.get(holder.getAdapterPosition()).getKey());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Read at click time, not at bind time, so replacing it through setActionListener takes effect
     * for cells already on screen.
     */
    private FeedActionListener listener;

    public void setActionListener(FeedActionListener listener) {
        this.listener = listener;
    }
    /**
     * A boxed Boolean that starts at false, meaning the next surface tap in any video cell shows
     * the controller. It is not reset on bind or recycle.
     */
    private Boolean controllerHidden = false;

    /**
     * Positions are adapter positions at click time and id is the post's id. onControllerToggle
     * gets true right after the controller was hidden and false after it was shown. onMoreClick
     * also carries the post's seen count, URL and key.
     */
    public interface FeedActionListener {
        void onLikeClick(View view, int position, String id);

        void onMoreClick(View view, int position, String id, String seen, String url, String key);

        void onControllerToggle(Boolean state);

        void onCommentClick(View view, int position, String id);

        void onSeenClick(View view, int position, String id);

    }

    /**
     * The key is the Post object at that position rather than the index, so any state Toro caches
     * by this key belongs to the post, not to a slot in the list.
     */
    @Override
    public Object getKeyForOrder(int position) {
        return getItem(position);
    }

    /**
     * An inner, non-static class, so bindItem can call the adapter's sendPromoteUpdate. Toro
     * drives it through ToroPlayer: wantsToPlay and getPlayerOrder decide which cell plays,
     * initialize builds the ExoPlayer helper, and play, pause and release forward to that helper.
     * Every playback call does nothing while no helper exists.
     */
    public class CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements im.ene.toro.ToroPlayer {

        @BindView(R.id.tsLikesCounter)
        TextSwitcher tsLikesCounter;
        @BindView(R.id.tsSeenCounter)
        TextSwitcher tsSeenCounter;
        @BindView(R.id.thumpnail_image)
        ImageView thumpnail_image;
        @BindView(R.id.group_name)
        TextView group_name;
        @BindView(R.id.fullscreen)
        ImageView fullscreen;

        @BindView(R.id.promote)
        TextView promote;
        @BindView(R.id.tsCommentCounter)
        TextSwitcher tsCommentCounter;
        @BindView(R.id.btnMore)
        ImageButton btnMore;

        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;

        @BindView(R.id.player_view)
        PlayerView playerView;

        /**
         * Replaced by the post URL on every bind, but initialize reads it only when it builds a
         * new helper. Once a helper exists it keeps its URI until release sets playback to null,
         * so a rebound holder plays the new URL only after a release.
         */
        private Uri videoUri = Uri.parse("https://media.example/promo.mp4");

        public CellFeedViewHolderVideo(View view) {
            super(view);
            ButterKnife.bind(this, view);
            playerView = itemView.findViewById(R.id.player_view);
        }

        @Override
        public View getPlayerView() {
            return playerView;
        }




        @Override
        public boolean wantsToPlay() {
            // visibleAreaOffset gives the fraction of the player visible inside its parent. For
            // example, 0.9 qualifies, 0.8 does not, and exactly 0.85 does.
            return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        im.ene.toro.exoplayer.ExoPlayerViewHelper playback;

        @Override
        public boolean isPlaying() {
            // False before the first initialize and after release, since both leave playback null.
            return playback != null && playback.isPlaying();
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, this returns a fresh default PlaybackInfo rather than the last known
            // position.
            return playback != null ? playback.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Uses the adapter position, which is -1 while the holder is not bound to a position.
            return getAdapterPosition();
        }

        @Override
        public void pause() {
            if (playback != null) playback.pause();
        }

        @Override
        public void play() {
            if (playback != null) playback.play();
        }

        @Override
        public void release() {
            // Nulling the field lets the next initialize build a new helper from whatever videoUri
            // the latest bind stored.
            if (playback != null) {
                playback.release();
                playback = null;
            }
        }

        @Override
        public void initialize(Container container, PlaybackInfo playbackInfo) {
            // An existing helper is reused and only initialized again with the given container and
            // playback info.
            if (playback == null) {
                playback = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, videoUri);
            }
            playback.initialize(container, playbackInfo);
        }

        /**
         * Runs on every bind of a recycled holder, so each listener set here replaces the one from
         * the previous post and captures this post and this position.
         */
        public void bindItem(final Post feedModelonClick, final Context context, final int position) {
            // The promote label is hidden on every bind, but its text and click handler are still
            // set below.
            promote.setVisibility(View.GONE);

            // Only "0" and "1" change the label. Any other value keeps the text left by the
            // previous post bound to this holder. getPromote() must not return null.
            if (feedModelonClick.getPromote().equals("0")) {
                promote.setText("PROMOTE");
            } else if (feedModelonClick.getPromote().equals("1")) {
                promote.setText("PAUSE PROMOTE");
            }
            // Reads the post's status at click time: "0" sends "1", and any other value sends "0".
            // On success, sendPromoteUpdate stores the server's value on the Post at the captured
            // position, so repeated clicks on an unmoved list alternate.
            promote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModelonClick.getPromote().equals("0"))
                        sendPromoteUpdate(feedModelonClick.getId(), "1", position);
                    else
                        sendPromoteUpdate(feedModelonClick.getId(), "0", position);
                }
            });

            // Each tap builds a fresh Intent from the bound post's fields, plus the profile image
            // from a new SessionManager. Extras are keyed by string, so a renamed key no longer
            // reaches FullscreenActivity under its old name.
            fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent task = new Intent(context, FullscreenActivity.class);
                    SessionManager session = new SessionManager(context);
                    task.putExtra("post_user_id", feedModelonClick.getUser().getId());
                    task.putExtra("post_id", feedModelonClick.getId());
                    task.putExtra("url", feedModelonClick.getUrl());
                    task.putExtra("seen", feedModelonClick.getSeenCount());
                    task.putExtra("like_count",feedModelonClick.getLikeCount());
                    Log.e("UserFeedAdapter","like "+feedModelonClick.getLikeCount());
                    task.putExtra("comment", feedModelonClick.getCommentCount());
                    task.putExtra("profile", session.getProfileImage());
                    task.putExtra("name", String.valueOf(feedModelonClick.getComments()));
                    task.putExtra("liked", feedModelonClick.isLiked().toString());
                    task.putExtra("isUserProfile", true);
                    task.putExtra("key", feedModelonClick.getKey());

                    task.putExtra("ratio",feedModelonClick.getRatio());
                    context.startActivity(task);
                }
            });

            playerView.setControllerHideOnTouch(false);
            // 600000000 ms is about 6.9 days, so once shown, the controller stays up until a
            // surface tap hides it. The transparent shutter keeps whatever lies under the player
            // visible before the first frame.
            playerView.setControllerShowTimeoutMs(600000000);
            playerView.setShutterBackgroundColor(Color.TRANSPARENT);

            // The ratio is parsed from a string, so a non-numeric value throws
            // NumberFormatException out of bindItem. On a screen 1080 px wide and 2000 px tall,
            // ratio "1.25" gives 1350, which is under the cap of 2000 / 10 * 7 = 1400, so 1350 is
            // used; ratio "1.5" gives 1620, which is cut to 1400. The cap divides before it
            // multiplies, so a 2345 px screen gives 234 * 7 = 1638, not 1641.
            Float videoscreenHeight = DisplayUtils.getScreenWidth(context) *Float.valueOf(feedModelonClick.getRatio());

            playerView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            // Video height is capped at 70% of the screen height.
            int maxHeight = DisplayUtils.getScreenHeight(context) / 10 * 7;
            params.height = videoscreenHeight > maxHeight ? maxHeight : videoscreenHeight.intValue();
            params.width = DisplayUtils.getScreenWidth(context);
            playerView.setLayoutParams(params);
            // The thumbnail gets the very same LayoutParams object, so it matches the player's
            // computed size, and any later change to params affects both views.
            thumpnail_image.setLayoutParams(params);

            videoUri = Uri.parse(feedModelonClick.getUrl());

            int itemPostion = getAdapterPosition();


            // TextSwitcher.setText switches to its next child, so each counter update plays the
            // switcher's in and out animations, if any are set.
            tsLikesCounter.setText(feedModelonClick.getLikeCount() + " likes");
            tsSeenCounter.setText(feedModelonClick.getSeenCount() + " views");
            tsCommentCounter.setText(feedModelonClick.getCommentCount() + " comments");
            group_name.setText(feedModelonClick.getGroupName());

            Log.e("UserFeedAdapter","Glide App ");
            try {
                // frame(1000L) asks Glide's video decoder for the frame at 1000 microseconds when
                // the source is a video. The URL is trimmed and given the "_thumb" suffix before
                // loading.
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().frame(1000L);
                com.bumptech.glide.RequestBuilder<Drawable> thumbnailRequest = com.bumptech.glide.Glide.with(context)
                        .load(feedModelonClick.getUrl().trim() + "_thumb");

                thumbnailRequest.thumbnail(0.25f);

                // Glide decodes to fit 400 by 600, crops to fill the view, skips the cross-fade,
                // and caches both the original data and the transformed result on disk.
                com.bumptech.glide.RequestBuilder<Drawable> imageRequest = thumbnailRequest.centerCrop().dontAnimate().override(400, 600).apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // Both callbacks only log and return false, which lets Glide finish handling the
                // target as usual.
                imageRequest.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                      @Override
                                      public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {

                                          Log.e("UserFeedAdapter","Glide Error "+e.toString());
                                          return false;
                                      }

                                      @Override
                                      public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                          Log.e("UserFeedAdapter","Glide App Ready ");
                                          return false;
                                      }
                                  }

                        );

                // The grey placeholder shows until the load finishes. disallowHardwareConfig keeps
                // the bitmap in ordinary memory rather than in hardware-only storage. Exceptions
                // thrown while building or starting the request are caught and dropped, while
                // failures during loading arrive in onLoadFailed above.
                imageRequest.apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.color.light_grey).override(400, 600).disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(thumpnail_image);

            } catch (Exception e) {

            }



        }


    }

    /**
     * Posts the new promote status and, on success, writes it back into this adapter's list (the
     * fragment's feed list) and refreshes it. The position is the one captured at bind time, so if
     * the list has shifted since then, a different post gets the update.
     */
    private void sendPromoteUpdate(final String id, final String promote, final int position) {
        final SessionManager session = new SessionManager(context);

        // The server address is read from the session on each call, so a changed address applies
        // to the next update.
        String endPoint = session.getServerIp() + "/update_promote";
        Log.e("", "endpoint: " + endPoint);

        StringRequest request = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("", "response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    // The reply must be JSON with a boolean "error". When it is false, the
                    // "promote" string is stored on the Post at the bind-time position, and
                    // notifyDataSetChanged rebinds every cell, which redraws the promote label
                    // from the new value. A reply without these fields, or one that is not JSON,
                    // is logged and otherwise ignored.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        Post post = items.get(position);
                        String promotes = jObj.getString("promote");
                        post.setPromote(promotes);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Unable to send gcm registration id to our sever. "
                                + jObj.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("", "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, such as on a timeout or a
                // lost connection, and is then logged as null.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these into the POST body: promote is "0" or "1" as chosen by
                // the click handler, and post_id is the post's id.
                Map<String, String> params = new HashMap<>();
                params.put("promote", promote);
                params.put("post_id", id);

                Log.e("", "params: " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The API key is sent as the raw Authorization value with no scheme prefix, and
                // the header is left out when the session has no key.
                if (session.getApiKey() != null)
                    headers.put("Authorization", session.getApiKey());
                return headers;
            }

        };


        // The shared application queue runs the request off the main thread. Volley delivers both
        // listeners on the main thread, so touching items and notifying the adapter there is
        // allowed.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Static, so it cannot reach the adapter. All its clicks are wired by bindClickListeners when
     * the holder is created, and bindItem only sets the size, image and counters.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tsLikesCounter)
        TextSwitcher tsLikesCounter;
        @BindView(R.id.tsSeenCounter)
        TextSwitcher tsSeenCounter;
        @BindView(R.id.group_name)
        TextView group_name;

        @BindView(R.id.tsCommentCounter)
        TextSwitcher tsCommentCounter;
        @BindView(R.id.ivFeedCenter)
        ImageView ivFeedCenter;
        @BindView(R.id.btnMore)
        ImageButton btnMore;

        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;

        public CellFeedViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final Post feedModelonClick, final Context context) {
            // Height is screen width times the post ratio, truncated, with no cap unlike the video
            // cell. A 1080 px wide screen with ratio "0.75" gives 810, and "2.5" gives 2700 even
            // if that is taller than the screen.
            Float imageviewHeight = DisplayUtils.getScreenWidth(context) * Float.valueOf(feedModelonClick.getRatio());

            ivFeedCenter.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFeedCenter.getLayoutParams();
            params.height = imageviewHeight.intValue();
            params.width = DisplayUtils.getScreenWidth(context);
            ivFeedCenter.setLayoutParams(params);

            int itemPostion = getAdapterPosition();

            RequestCreator rq = com.squareup.picasso.Picasso.with(context).load(feedModelonClick.getUrl());
            rq.placeholder(R.color.light_grey);
            // Picasso loads the image at 720×720 with the grey placeholder; centerInside() applies the
            // scaling option before loading into the view.
            rq.resize(720,720);
            rq.centerInside();
            rq.into(ivFeedCenter);

            tsLikesCounter.setText(feedModelonClick.getLikeCount() + " likes");
            tsSeenCounter.setText(feedModelonClick.getSeenCount() + " views");
            tsCommentCounter.setText(feedModelonClick.getCommentCount() + " comments");
            group_name.setText(feedModelonClick.getGroupName());


        }
    }
}
