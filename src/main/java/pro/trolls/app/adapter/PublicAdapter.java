/*
 * Feeds a vertical list of image and video posts, giving each a view holder that fills in the
 * author picture, counters, first comment, like state and a follow button. The adapter owns the
 * shared post list and edits it in place when a like or follow is toggled, then reports the change
 * through LikeListener or ActionListener. Video rows also act as Toro players: the container calls
 * initialize, play, pause and release on them, and one adapter-wide mute flag keeps every video at
 * the same volume. Binding each row also appends the post id to the seen list kept by
 * SessionManager.
 */
package pro.trolls.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.activity.FullscreenActivity;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.SessionManager;

public class PublicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements im.ene.toro.CacheManager, PlaybackPreparer, PlayerControlView.VisibilityListener {

    Animation fadeAnimation;
    /**
     * Holds the player volume read just before the mute button mutes; unmuting always sets 1f
     * rather than this value.
     */
    float volume;
    @BindView(R.id.player_view)
    PlayerView playerView;
    /**
     * Mute state shared by every video row. It starts muted, and play, the mute button and the
     * volume keys all read or change this one flag.
     */
    Boolean muted = true;


    int pageOffset = 0;
    /**
     * Overlay state reapplied to video rows on every scroll of the feed list; set through
     * setmuteunmute.
     */
    Boolean controlsHidden =false;
    /** Taps on a video counted within the double-tap window, and whether one tap made it fullscreen. */
    int pendingClicks = 0;
    Boolean isFullscreen = false;


    im.ene.toro.exoplayer.ExoPlayerViewHelper playbackController;
    /**
     * Seen post ids, loaded from SessionManager each time a holder is created and saved back on
     * every bind.
     */
    ArrayList<String> ids;
    /**
     * Created in onCreateViewHolder, so onBindViewHolder and the video bind both depend on at
     * least one holder having been created first.
     */
    SessionManager sessionManager;
    private Context context;
    /**
     * The constructor keeps the caller's list reference, so the like and follow edits made here
     * are visible to whoever passed it in.
     */
    ArrayList<Post> posts = new ArrayList<>();
    LikeListener likeListener;
    public PublicAdapter(Context context, ArrayList<Post> postData, LikeListener li) {
        this.context = context;
        this.posts = postData;
        this.likeListener = li;
    }

    /**
     * Returns null only when the list is empty; with a non-empty list, an index outside its range
     * throws from ArrayList.get.
     */
    public Post getPost(int p) {
        if (posts.size() > 0) {
            return posts.get(p);

        }

        return null;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The seen list is re-read from the session on each holder creation, so ids appended in
        // earlier binds come back from the saved copy.
        sessionManager = new SessionManager(context);
        ids = sessionManager.getSeenList();

        // Type 1 is an image row and type 3 a video row, matching getItemViewType; the click
        // listeners are wired once here and look up the current position when clicked.
        if (type == 1) {
            View rowView = LayoutInflater.from(context)
                    .inflate(R.layout.item_fullscreen_fragment, parent, false);
            CellFeedViewHolder viewHolder = new CellFeedViewHolder(rowView);
            bindFeedActions(rowView, viewHolder);
            return viewHolder;
        } else if (type == 3) {
            View       rowView           = LayoutInflater.from(context).inflate(R.layout.item_fullscreen_fragment_video, parent, false);
            CellFeedViewHolderVideo holder = new CellFeedViewHolderVideo(rowView);

            bindVideoActions(rowView, holder);



             CellFeedViewHolderVideo holderVideo = new CellFeedViewHolderVideo(rowView);
            // The context must be an Activity whose layout holds rvFeed, or this cast and lookup
            // fail.
            RecyclerView rv = ((Activity) context).findViewById(R.id.rvFeed);
            // A scroll listener is added each time a video holder is created. It drives a second
            // holder bound to the same row view, so it hides or shows the same child views as the
            // returned holder.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                   setControlsHidden(holderVideo,controlsHidden);
                }

            });





            return holder;

        }
        // Never reached with the types getItemViewType returns, since only 1 and 3 are produced.
        return null;
    }

    // 3 marks a video post, 1 an image post
    @Override
    public int getItemViewType(int position) {
        // Any type string other than "video" maps to an image row.
        if(posts.get(position).getType().equals("video")  ) {
            return 3;
        }else{

            return 1;
        }
    }

    /**
     * Plays the like burst. The background grows from 0.1 to full size over 200 ms and fades from
     * 150 ms to 350 ms. The heart grows over 300 ms and then shrinks to nothing from 300 ms to 600
     * ms, after which both views are hidden.
     */
    private void animateLike(CellFeedViewHolder holder, final Post feedItem, final int position) {




        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        AccelerateInterpolator sAccelator = new AccelerateInterpolator();
        OvershootInterpolator sOvershooter = new OvershootInterpolator();



        // Scale and alpha are reset before starting because a recycled holder may still carry the
        // values where the last animation ended.
        holder.vBgLike.setVisibility(View.VISIBLE);
        holder.ivLike.setVisibility(View.VISIBLE);


        holder.vBgLike.setScaleY(0.1f);
        holder.vBgLike.setScaleX(0.1f);
        holder.vBgLike.setAlpha(1f);
        holder.ivLike.setScaleY(0.1f);
        holder.ivLike.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.vBgLike, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(sDecelerator);

        ObjectAnimator ivScaleYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 0.1f, 1f);
        ivScaleYAnim.setDuration(300);
        ivScaleYAnim.setInterpolator(sDecelerator);
        ObjectAnimator ivScaleXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 0.1f, 1f);
        ivScaleXAnim.setDuration(300);
        ivScaleXAnim.setInterpolator(sDecelerator);
        ObjectAnimator xScaleYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 1f, 0f);
        xScaleYAnim.setDuration(300);
        xScaleYAnim.setInterpolator(sAccelator);
        ObjectAnimator xScaleXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 1f, 0f);
        xScaleXAnim.setDuration(300);
        xScaleXAnim.setInterpolator(sAccelator);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, ivScaleYAnim, ivScaleXAnim);
        // after(ivScaleYAnim) starts the shrink only once the 300 ms grow has ended, which chains
        // the two heart phases.
        animatorSet.play(xScaleYAnim).with(xScaleXAnim).after(ivScaleYAnim);

        // Hiding on end returns both views to the INVISIBLE state they sit in between likes.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holder.vBgLike.setVisibility(View.INVISIBLE);
                holder.ivLike.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.start();

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // actionListener must be set before the first bind, because it is called here with no null
        // check.
        actionListener.onItemBound(position);

        // Every bind appends the id again, even if it is already in the list, and writes the whole
        // list back to the session.
        ids.add(posts.get(position).getId());
        sessionManager.setSeenList(ids);

        // Any exception thrown by a holder's bind, such as a post with no comments, is caught here
        // and ignored, leaving the rest of that row unfilled.
        try {
            if (getItemViewType(position) == 1) {
                ((CellFeedViewHolder) holder).bind(posts.get(position), context, position);
            } else     if (getItemViewType(position) == 3) {
                // The following post's URL goes to the video holder; the last post gets an empty
                // string.
                String nextUrl = position + 1 < posts.size() ? posts.get(position + 1).getUrl() : "";
                ((CellFeedViewHolderVideo) holder).bind(posts.get(position), context, position, nextUrl);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public Object getKeyForOrder(int position) {
        // The Post object itself is the key Toro uses for the player at this order; null when the
        // list is empty.
        return getPost(position);
    }


    /**
     * Holder for image posts, with views injected by ButterKnife in the constructor; its click
     * handlers are attached by bindFeedActions.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageView)
        ImageView imageView;


        @BindView(R.id.vBgLike)
        View vBgLike;

        @BindView(R.id.ivLike)
        ImageView ivLike;

        @BindView(R.id.profilePic)
        ImageView profilePic;


        @BindView(R.id.likes_count)
        TextView likes_count;

        @BindView(R.id.seen_count)
        TextView seen_count;

        @BindView(R.id.comments_count)
        TextView comments_count;


        @BindView(R.id.plus)
        ImageView plus;


        @BindView(R.id.mute_unmuteButton)
        ImageView mute_unmuteButton;


        @BindView(R.id.seen_layout)
        LinearLayout seen_layout;


        @BindView(R.id.profile_image_layout)
        RelativeLayout profile_image_layout;

        @BindView(R.id.ivFeedCenter)
        ImageView ivFeedCenter;

        @BindView(R.id.ivFeedBottom)
        TextView ivFeedBottom;

        @BindView(R.id.card_view)
        CardView card_view;


        @BindView(R.id.btnComments)
        ImageButton btnComments;





        @BindView(R.id.btnLike)
        ImageButton btnLike;

        @BindView(R.id.btnMore)
        ImageButton btnMore;
        /**
         * Reset to 1 on each bind; its use is in FeedRotateTask, which receives this holder.
         */
        int textIndex = 0;
        Timer timer;


        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;


        public CellFeedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);


        }


        /**
         * Fills the row from the post: author picture, center image, counters, the first comment
         * with the author's name in bold, and the like icon. It then restarts the comment timer.
         */
        public void bind(final Post post, Context context, int position) {

            int pos = getAdapterPosition();




            // With no author image URL, the launcher icon is loaded from resources with an offline
            // network policy, so Picasso never tries the network for it.
            if (!post.getUser().getImage().equals("")) {
                RequestCreator creator = Picasso.with(context).load(post.getUser().getImage());
                creator.placeholder(R.drawable.ic_launcher);
                // resize plus onlyScaleDown shrinks larger images to 100x100 for centerCrop but
                // leaves smaller ones at their own size.
                creator.resize(100, 100);

                creator.onlyScaleDown();

                creator.centerCrop();
                creator.into(profilePic);
            } else {

                RequestCreator creator = Picasso.with(context).load(R.drawable.ic_launcher);
                creator.placeholder(R.drawable.ic_launcher);
                creator.resize(100, 100);

                creator.onlyScaleDown();
                creator.networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE, new com.squareup.picasso.NetworkPolicy[0]);
                creator.centerCrop();

                creator.into(profilePic);
            }


            // This branch tests the post url. When the post has no url, the center picture is
            // not loaded and the profile picture is loaded a second time.
            if (!post.getUrl().equals("")) {


                RequestCreator creator = Picasso.with(context).load(post.getUrl());
                creator.placeholder(R.drawable.ic_launcher);
                // The center image is capped at 720x720 and fitted inside that box with
                // centerInside, so it is not cropped.
                creator.resize(720, 720);
                creator.onlyScaleDown();

                creator.centerInside();

                creator.into(ivFeedCenter);


            } else {
                RequestCreator creator = Picasso.with(context).load(R.drawable.ic_launcher);
                creator.placeholder(R.drawable.ic_launcher);
                creator.resize(100, 100);

                creator.onlyScaleDown();

                creator.networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE, new com.squareup.picasso.NetworkPolicy[0]);

                creator.centerCrop();
                creator.into(profilePic);
            }


            // The counts are Strings on Post, which lets setText take them as text rather than as
            // resource ids.
            likes_count.setText(post.getLikeCount());
            seen_count.setText(post.getSeenCount());
            comments_count.setText(post.getCommentCount());
            comments_count.setVisibility(View.INVISIBLE);


            // Requires at least one comment: get(0) on an empty list throws, and onBindViewHolder
            // swallows that. For example, name "user1" and text "hi" give "user1: hi" with
            // characters 0 to 5 bold; a blank text leaves only the bold name.
            String boldText = post.getComments().get(0).getUser().getName();
            String normalText = "";
            if (!post.getComments().get(0).getText().trim().equals("")) {
                normalText = ": " + post.getComments().get(0).getText();
            }
            SpannableString ss = new SpannableString(boldText + normalText);


            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ivFeedBottom.setText(ss);

            btnLike.setImageResource(post.isLiked() ? R.drawable.ic_heart_red_full : R.drawable.ic_heart_outline_full);


            // The Handler is tied to the thread running bind, the main thread, so work the task
            // posts through it can touch views.
            Handler handler = new Handler();

            textIndex = 1;

            // Cancelling the previous timer keeps a recycled holder from still running the task
            // built for its earlier post.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            // With more than one comment, FeedRotateTask runs at once and then every 2000 ms.
            if (post.getComments().size() != 1) {
                timer.scheduleAtFixedRate(new FeedRotateTask(this, handler, post), 0l, 2000);

            }
        }


    }


    /**
     * Inner rather than static, since it reads the adapter's muted, volume, context and
     * sessionManager fields. Toro drives it through the ToroPlayer methods, while the adapter
     * fills it through bind.
     */
    public class CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements im.ene.toro.ToroPlayer {

        @BindView(R.id.progressBar)
        ProgressBar ProgressBar;
        @BindView(R.id.profilePic)
        CircleImageView profilePic;

        @BindView(R.id.likes_count)
        TextView likes_count;

        @BindView(R.id.seen_count)
        TextView seen_count;

        @BindView(R.id.hand)
        ImageView hand;

        @BindView(R.id.comments_count)
        TextView comments_count;

        @BindView(R.id.mute_unmuteButton)
        ImageView mute_unmuteButton;

        @BindView(R.id.player_view)
        PlayerView playerView;


        @BindView(R.id.plus)
        ImageView plus;


        @BindView(R.id.seen_layout)
        LinearLayout seen_layout;


        @BindView(R.id.profile_image_layout)
        RelativeLayout profile_image_layout;


        @BindView(R.id.thumpnail_image)
        ImageView thumpnail_image;


        @BindView(R.id.ivFeedBottom)
        TextView ivFeedBottom;

        @BindView(R.id.card_view)
        CardView card_view;


        @BindView(R.id.btnComments)
        ImageButton btnComments;


        @BindView(R.id.btnLike)
        ImageButton btnLike;

        @BindView(R.id.btnMore)
        ImageButton btnMore;
        /**
         * Each video holder owns its own controller: initialize creates it and release drops it.
         */
        im.ene.toro.exoplayer.ExoPlayerViewHelper playbackController;
        /**
         * bind overwrites this with the post URL; initialize reads it only when it builds a new
         * controller, so bind must run before initialize.
         */
        private Uri videoUri = Uri.parse("https://media.example/promo.mp4");

        /**
         * bind sets this to the following post's URL, or to an empty string for the last post.
         */
        private Uri thumbUri = Uri.parse("https://media.example/promo.mp4");

        /**
         * Reset to 1 on each bind; its use is in VideoFeedRotateTask, which receives this holder.
         */
        int textIndex = 0;
        Timer timer;

        @BindView(R.id.vBgLike)
        public View vBgLike;

        @BindView(R.id.ivLike)
        public ImageView ivLike;

        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;

        @BindView(R.id.fullscreen)
        ImageView fullscreenButton;

        @BindView(R.id.swipe)
        LinearLayout swipe;


        public CellFeedViewHolderVideo(View view) {
            super(view);
            ButterKnife.bind(this, view);
            playerView = (PlayerView) itemView.findViewById(R.id.player_view);





        }


        @Override
        public View getPlayerView() {

            return playerView;
        }


        @Override
        public boolean wantsToPlay() {
            // Playback is allowed only when ToroUtil.visibleAreaOffset reports at least 0.85 for this holder in
            // its parent.
            return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public boolean isPlaying() {
            // False before initialize and after release, when there is no controller.
            return playbackController != null && playbackController.isPlaying();
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // An empty PlaybackInfo is returned when there is no controller, so callers always get
            // a non-null value.
            return playbackController != null
                    ? playbackController.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Toro orders players by this, so it follows the row's adapter position.
            return getAdapterPosition();
        }

        @Override
        public void pause() {
            if (playbackController != null) {
                playbackController.pause();
            }
        }

        /**
         * Starts playback and then applies the shared mute flag, so every video that starts
         * matches the current mute state and icon.
         */
        @Override
        public void play() {
            if (playbackController != null) {
                playbackController.play();
            }

            try {
                if (playbackController != null) {
                    if (muted) {
                        mute_unmuteButton.setImageResource(R.drawable.mutefinal);
                        playbackController.setVolume(0f);

                    } else {
                        mute_unmuteButton.setImageResource(R.drawable.unmutefinal);
                        playbackController.setVolume(1f);

                    }


                }
            } catch (Exception e) {

                e.printStackTrace();

            }


        }

        @Override
        public void release() {
            // The controller is dropped after release(). The next call that sets up playback builds a
            // new one, which picks up the current videoUri.
            if (playbackController != null) {
                playbackController.release();
                playbackController = null;
            }
        }

        @Override
        public void initialize(Container container, final PlaybackInfo playbackInfo) {
            if (playbackController == null) {
                // Creates the controller lazily for the URI set by the most recent bind; an
                // existing controller is reused as it is.
                playbackController = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, this.videoUri);
            }

            playbackController.initialize(container, playbackInfo);

            Log.e("PublicAdaptrr", "current vol" + volume);

            RecyclerView rv = ((Activity) context).findViewById(R.id.rvFeed);
            // setOnKeyListener replaces any earlier listener, so the key handling belongs to the
            // most recently initialized video row.
            rv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {


                    // Only ACTION_DOWN is handled, so a single press is not processed twice on key
                    // up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                // Either volume key unmutes a muted feed at full volume; when
                                // already unmuted it does nothing here.
                                if (muted) {
                                    mute_unmuteButton.setImageResource(R.drawable.unmutefinal);
                                    playbackController.setVolume(1f);
                                    muted = false;

                                }
                                // Returning false leaves the key unconsumed, so the system still
                                // changes the device volume.
                                return false;


                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                if (muted) {
                                    mute_unmuteButton.setImageResource(R.drawable.unmutefinal);
                                    playbackController.setVolume(1f);
                                    muted = false;

                                }
                                return false;

                        }
                    }
                    return false;
                }
            });


            // Toggles the shared mute flag and sets the icon and volume to match: 1f when
            // unmuting, 0f when muting.
            mute_unmuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (muted) {
                        mute_unmuteButton.setImageResource(R.drawable.unmutefinal);
                        playbackController.setVolume(1f);
                        muted = false;

                    } else {

                        volume = playbackController.getVolume();

                        mute_unmuteButton.setImageResource(R.drawable.mutefinal);
                        playbackController.setVolume(0f);
                        muted = true;
                    }
                }
            });


            if (playbackController != null) {
                playbackController.addEventListener(new im.ene.toro.exoplayer.Playable.EventListener() {

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // ExoPlayer state 2 is buffering, 3 ready and 4 ended; the spinner shows
                        // only while buffering.
                        if (playbackState == 2) {

                            ProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            ProgressBar.setVisibility(View.INVISIBLE);

                        }
                        switch (playbackState) {
                            case 2:

                                break;
                            case 3:


                                // Once the player is ready the shutter turns opaque black, in
                                // place of the transparent shutter set in bind.
                                playerView.setShutterBackgroundColor(0xFF000000);

                                Log.e("Public Adpater", "State Ready" + playbackState);
                                break;
                            case 4:

                                // playback ended: move on to the next post
                                RecyclerView rv = ((Activity) context).findViewById(R.id.rvFeed);
                                // When the video ends, the list scrolls to the row after this one.
                                rv.smoothScrollToPosition(getAdapterPosition() + 1);
                                break;
                        }

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }


                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }


                    @Override
                    public void onRenderedFirstFrame() {
                        // On the first frame the player background goes black and a black filter
                        // covers the thumbnail, so the thumbnail stops showing behind the video.
                        playerView.setShutterBackgroundColor(0xFF000000);
                        playerView.setBackgroundColor(context.getResources().getColor(R.color.black));

                        thumpnail_image.setColorFilter(context.getResources().getColor(R.color.black));
                        Log.e("Public Adpater", "First Frame");
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    }

                    @Override
                    public void onCues(List<Cue> cues) {

                    }

                    @Override
                    public void onMetadata(Metadata metadata) {

                    }
                });
            }
        }

        /**
         * Resets the player overlay colors, loads the thumbnail with Glide, stores the URIs that
         * initialize reads, and fills the counters, comment, like and follow state. It picks a
         * resize mode from the screen and post ratios.
         */
        public void bind(final Post post, Context context, int position, String url) {
            // Touches do not hide the controller, and a 600000000 ms timeout, close to seven days,
            // keeps it on screen until it is hidden explicitly.
            playerView.setControllerHideOnTouch(false);
            playerView.setControllerShowTimeoutMs(600000000);

            // Colors reset to 0, transparent, which undoes the black set by onRenderedFirstFrame
            // on a recycled row so the new thumbnail shows until the first frame.
            playerView.setShutterBackgroundColor(0);
            playerView.setBackgroundColor(0);
            thumpnail_image.setColorFilter(0);

            try {


                Log.e("PlublicAdapter", "Glide App ");

                // Thumbnail options: light grey placeholder, 400x600 target with centerCrop, and
                // no disk caching.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.color.light_grey).override(400, 600).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().disallowHardwareConfig();
                // The thumbnail URL is the trimmed post URL with "_thumb" appended; "clip.mp4"
                // becomes "clip.mp4_thumb".
                com.bumptech.glide.RequestBuilder<Drawable> thumbnail = com.bumptech.glide.Glide.with(context).load(post.getUrl().trim() + "_thumb");

                thumbnail.thumbnail(0.1f);
                com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = thumbnail.apply(options);

                // Both callbacks only log and return false, which lets Glide go on to put the
                // result or error drawable into the target itself.
                requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {


                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {

                        Log.e("PlublicAdapter", "Glide Error " + e.toString());

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                        Log.e("PlublicAdapter", "Glide App Ready ");

                        return false;
                    }

                });


                requestBuilder.into(thumpnail_image);

            } catch (Exception e) {
            }
            // The video URI is read by initialize the next time it builds a controller.
            this.videoUri = Uri.parse(post.getUrl());
            this.thumbUri = Uri.parse(url);


            int pos = getAdapterPosition();
            if (!post.getUser().getImage().equals("")) {
                RequestCreator creator = Picasso.with(context).load(post.getUser().getImage());
                creator.placeholder(R.drawable.ic_launcher);
                creator.resize(100, 100);
                creator.centerCrop();
                creator.into(profilePic);

            } else {

                RequestCreator creator = Picasso.with(context).load(R.drawable.ic_launcher);
                creator.placeholder(R.drawable.ic_launcher);
                creator.resize(100, 100);
                creator.centerCrop();
                creator.into(profilePic);

            }


            likes_count.setText(post.getLikeCount());
            seen_count.setText(post.getSeenCount());
            comments_count.setText(post.getCommentCount());
            comments_count.setVisibility(View.INVISIBLE);

            // Example: a screen ratio of 0.6 against a post ratio of 0.5625 chooses FIXED_WIDTH,
            // while 0.5 against 0.5625 chooses FIXED_HEIGHT. A ratio string that Float.valueOf
            // cannot parse throws, and onBindViewHolder swallows that.
            float r= sessionManager.getScreenRatio() ;

            if( r > Float.valueOf(post.getRatio()))
                {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    Log.e("PublicAdapter", "FIXED WIDTH");
                }else{

                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    Log.e("PublicAdapter", "FIXED HEIGHT");
                }




            // plus is hidden for a followed post and shown for any other post.
            if(post.isFollowed())
            {
                plus.setVisibility(View.INVISIBLE);

            } else {
                plus.setVisibility(View.VISIBLE);
            }

            Log.e("PublicAdapter", post.getSeenCount() +"Folloowed: "+post.isFollowed().toString() );


            // Same caption rule as the image row: at least one comment is required, and the first
            // comment's author name is bold.
            String boldText = post.getComments().get(0).getUser().getName();
            String normalText = "";
            if (!post.getComments().get(0).getText().trim().equals("")) {
                normalText = ": " + post.getComments().get(0).getText();
            }
            SpannableString ss = new SpannableString(boldText + normalText);

            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ivFeedBottom.setText(ss);

            btnLike.setImageResource(post.isLiked() ? R.drawable.ic_heart_red_full : R.drawable.ic_heart_outline_full);


            // Reset before the rotation timer restarts for this post.
            textIndex = 1;

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            Handler handler = new Handler();

            // With more than one comment, VideoFeedRotateTask runs at once and then every 2000 ms,
            // on a new Timer that replaces the cancelled one.
            if (post.getComments().size() != 1) {
                timer.scheduleAtFixedRate(new VideoFeedRotateTask(this, handler, post), 0l, 2000);

            }
        }

   }


    /**
     * The same 600 ms like burst as the image version, applied to a video row's like views.
     */
    void animateLike(CellFeedViewHolderVideo holder, Post post, int position) {




        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        AccelerateInterpolator sAccelator = new AccelerateInterpolator();
        OvershootInterpolator sOvershooter = new OvershootInterpolator();


        holder.vBgLike.setVisibility(View.VISIBLE);
        holder.ivLike.setVisibility(View.VISIBLE);


        holder.vBgLike.setScaleY(0.1f);
        holder.vBgLike.setScaleX(0.1f);
        holder.vBgLike.setAlpha(1f);
        holder.ivLike.setScaleY(0.1f);
        holder.ivLike.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.vBgLike, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.vBgLike, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(sDecelerator);

        ObjectAnimator ivScaleYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 0.1f, 1f);
        ivScaleYAnim.setDuration(300);
        ivScaleYAnim.setInterpolator(sDecelerator);
        ObjectAnimator ivScaleXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 0.1f, 1f);
        ivScaleXAnim.setDuration(300);
        ivScaleXAnim.setInterpolator(sDecelerator);
        ObjectAnimator xScaleYAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleY", 1f, 0f);
        xScaleYAnim.setDuration(300);
        xScaleYAnim.setInterpolator(sAccelator);
        ObjectAnimator xScaleXAnim = ObjectAnimator.ofFloat(holder.ivLike, "scaleX", 1f, 0f);
        xScaleXAnim.setDuration(300);
        xScaleXAnim.setInterpolator(sAccelator);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, ivScaleYAnim, ivScaleXAnim);
        animatorSet.play(xScaleYAnim).with(xScaleXAnim).after(ivScaleYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holder.vBgLike.setVisibility(View.INVISIBLE);
                holder.ivLike.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.start();

    }


    /**
     * Sets listeners on an image holder. Positions are read from holder.getAdapterPosition() when clicked, not when
     * bound.
     */
    private void bindFeedActions(final View parent, final CellFeedViewHolder holder) {
        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, and NO_POSITION means the row is being removed
                // or rebound, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                actionListener.onCommentsClick(parent, holder.getAdapterPosition(), posts.get(pos).getId(), posts.get(pos).getUser().getId());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // This pauses the adapter-level controller, not the holder's own, before the menu
                // opens.
                if (playbackController != null) {
                    playbackController.pause();

                }
                // The post id must be a numeric string, because Integer.valueOf throws otherwise.
                actionListener.onMoreClick(v, Integer.valueOf(posts.get(holder.getAdapterPosition()).getId()), posts.get(holder.getAdapterPosition()).getType(), posts.get(holder.getAdapterPosition()).getKey(), playerView, posts.get(holder.getAdapterPosition()).getUrl(), posts.get(holder.getAdapterPosition()).getLikeCount(), posts.get(holder.getAdapterPosition()).getSeenCount());
            }
        });

        holder.ivFeedCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // Toggles the like on the shared post and shifts its count string by one, for
                // example "12" to "13" when liking and back to "12" when unliking. The heart burst
                // plays only when liking.
                if (posts.get(pos).isLiked()) {
                    posts.get(pos).setLiked(false);
                    posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) - 1));
                    holder.btnLike.setImageResource(R.drawable.ic_heart_outline_full);
                } else {
                    posts.get(pos).setLiked(true);
                    posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) + 1));
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red_full);
                    animateLike(holder, posts.get(pos), pos);

                }

                // Reported in both directions, with false as the final argument; the listener
                // checks the post's state to tell like from unlike.
                likeListener.onLike(posts.get(pos).getId(), posts.get(pos).getUser().getId(), pos, false);

            }
        });


        // A long press on the center image toggles the like the same way as the heart button and
        // also refreshes likes_count.
        holder.ivFeedCenter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return false;
                if (posts.get(pos).isLiked()) {
                    posts.get(pos).setLiked(false);
                    posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) - 1));
                    holder.btnLike.setImageResource(R.drawable.ic_heart_outline_full);
                } else {
                    posts.get(pos).setLiked(true);
                    posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) + 1));
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red_full);
                    animateLike(holder, posts.get(pos), pos);
                }
                holder.likes_count.setText(posts.get(pos).getLikeCount());

                likeListener.onLike(posts.get(pos).getId(), posts.get(pos).getUser().getId(), pos, false);

                // Returning false leaves the long press unconsumed, so a click can still follow
                // it.
                return false;
            }
        });


        holder.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The profile is opened before the adapter-level controller is paused.
                actionListener.onProfileClick(parent, posts.get(pos).getUser().getId());
                if (playbackController != null) {
                    playbackController.pause();
                    Log.e("nEARBY", "pAUSED");

                }
            }
        });
        holder.ivFeedCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                // Following happens once: a post already followed ignores the tap, and the button
                // fades out as the follow is reported.
                if (!posts.get(pos).isFollowed()) {
                    posts.get(pos).setFollowed(true);
                    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    ImageView fadeButton = (ImageView) v;
                    fadeButton.startAnimation(fadeAnimation);
                    actionListener.onFollowClick(posts.get(pos).getUser().getId());


                }

            }

        });
    }





    /**
     * Hides or shows every overlay on a video row and reports the state to actionListener, which
     * is called on every scroll. comments_count stays invisible in both branches, as bind leaves
     * it.
     */
    private void setControlsHidden(CellFeedViewHolderVideo holder, boolean controlsHidden) {

        // Auto-show is turned off so the player does not bring its controller back by itself while
        // the overlays are hidden.
        holder.playerView.setControllerAutoShow(false);
        actionListener.onControlsHidden(controlsHidden);



        if(controlsHidden)
        {
            holder.ivFeedBottom.setVisibility(View.INVISIBLE);
            holder.btnComments.setVisibility(View.INVISIBLE);
            holder.btnLike.setVisibility(View.INVISIBLE);
            holder.btnMore.setVisibility(View.INVISIBLE);
            holder.profilePic.setVisibility(View.INVISIBLE);
            holder.likes_count.setVisibility(View.INVISIBLE);
            holder.playerView.hideController();
            holder.seen_layout.setVisibility(View.INVISIBLE);
            holder.comments_count.setVisibility(View.INVISIBLE);
            holder.profile_image_layout.setVisibility(View.INVISIBLE);
            holder.mute_unmuteButton.setVisibility(View.INVISIBLE);
            holder.fullscreenButton.setVisibility(View.INVISIBLE);




        }else{
            holder.ivFeedBottom.setVisibility(View.VISIBLE);
            holder.btnComments.setVisibility(View.VISIBLE);
            holder.btnLike.setVisibility(View.VISIBLE);
            holder.btnMore.setVisibility(View.VISIBLE);
            holder.profilePic.setVisibility(View.VISIBLE);
            holder.likes_count.setVisibility(View.VISIBLE);
            holder.playerView.showController();
            holder.seen_layout.setVisibility(View.VISIBLE);
            holder.comments_count.setVisibility(View.INVISIBLE);
            holder.profile_image_layout.setVisibility(View.VISIBLE);
            holder.mute_unmuteButton.setVisibility(View.VISIBLE);
            holder.fullscreenButton.setVisibility(View.VISIBLE);


        }


    }

    /**
     * Attaches the video row's click handlers once, at holder creation. Each handler reads the
     * current adapter position when clicked and ignores taps while the row has no position.
     */
    private void bindVideoActions(final View parent, final CellFeedViewHolderVideo holder) {
        holder.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Post post = posts.get(pos);

                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored context is
                // not an Activity.
                Intent myInt = new Intent(context, FullscreenActivity.class);
                myInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                SessionManager sessionManager = new SessionManager(context);
                myInt.putExtra("post_user_id", post.getUser().getId());
                myInt.putExtra("post_id", post.getId());
                myInt.putExtra("url", post.getUrl());
                myInt.putExtra("seen", post.getSeenCount());
                myInt.putExtra("like_count", post.getLikeCount());
                myInt.putExtra("comment", post.getCommentCount());
                myInt.putExtra("profile", sessionManager.getProfileImage());
                // The name extra is the String form of the whole comment list, not a single name.
                myInt.putExtra("name", String.valueOf(post.getComments()));
                myInt.putExtra("liked", post.isLiked());
                myInt.putExtra("ratio", post.getRatio());
                myInt.putExtra("isUserProfile",true);
                myInt.putExtra("key", post.getKey());

                context.startActivity(myInt);
            }

        });




        // The mute icon is set from the shared flag when the holder is created; play updates it
        // again each time a video starts.
        if (muted)
        { holder.mute_unmuteButton.setImageResource(R.drawable.mutefinal);}
        else {
            holder.mute_unmuteButton.setImageResource(R.drawable.unmutefinal);
        }
        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                actionListener.onCommentsClick(parent, holder.getAdapterPosition(), posts.get(pos).getId(), posts.get(pos).getUser().getId());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (playbackController != null) {
                    playbackController.pause();
                    Log.e("nEARBY", "pAUSED");

                }
                actionListener.onMoreClick(v, Integer.valueOf(posts.get(holder.getAdapterPosition()).getId()), posts.get(holder.getAdapterPosition()).getType(), posts.get(holder.getAdapterPosition()).getKey(), playerView, posts.get(holder.getAdapterPosition()).getUrl(), posts.get(holder.getAdapterPosition()).getLikeCount(), posts.get(holder.getAdapterPosition()).getSeenCount());
            }
        });



        holder.btnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (posts.get(pos).isLiked()) {
                    posts.get(pos).setLiked(false);
                    holder.btnLike.setImageResource(R.drawable.ic_heart_outline_full);
                    // A count that does not parse as an integer leaves the count unchanged, while
                    // the liked flag and icon still toggle.
                    try {
                        posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) - 1));
                    } catch (Exception e) {
                    }
                } else {
                    posts.get(pos).setLiked(true);
                    holder.btnLike.setImageResource(R.drawable.ic_heart_red_full);
                    try {
                        posts.get(pos).setLikeCount(String.valueOf(Integer.valueOf(posts.get(pos).getLikeCount()) + 1));
                    } catch (Exception e) {
                    }
                    animateLike(holder, posts.get(pos), pos);
                }
                holder.likes_count.setText(posts.get(pos).getLikeCount());

                likeListener.onLike(posts.get(pos).getId(), posts.get(pos).getUser().getId(), pos, false);
            }
        });


        holder.profilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (playbackController != null) {
                    playbackController.pause();
                    Log.e("nEARBY", "pAUSED");

                }
                int pos = holder.getAdapterPosition();
                actionListener.onProfileClick(parent, posts.get(pos).getUser().getId());
            }
        });



        // Taps on the video surface go to LikeClickListener, which receives this adapter and the
        // holder.
        holder.playerView.getVideoSurfaceView().setOnClickListener(new LikeClickListener(this,  holder));

        holder.plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

             int pos= holder.getAdapterPosition();
             if (pos == RecyclerView.NO_POSITION) return;

                if( !posts.get(pos).isFollowed() )
                {
                    posts.get(pos).setFollowed(true);
                    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    ImageView fadeButton = (ImageView) v;
                    fadeButton.startAnimation(fadeAnimation);
                    actionListener.onFollowClick(posts.get(pos).getUser().getId());



                }

            }

        });
    }

    /**
     * Fullscreen for a tapped video: its overlays hide, or come back, for this row and the rows the
     * scroll listeners update.
     */
    void setmuteunmute(CellFeedViewHolderVideo holder, Boolean fullscreen) {
        // The flag is stored before the overlays change so the scroll listeners reapply the same
        // state to the other video rows.
        controlsHidden = fullscreen;
        setControlsHidden(holder, fullscreen);
    }

    /**
     * Must be set before any row is bound or clicked, since none of its callers check for null.
     */
    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void preparePlayback() {

    }

    public interface ActionListener {
        /**
         * Called from the comments button of both row types, with the row's view, position, post
         * id and author id.
         */
        void onCommentsClick(View view, int position, String postId, String userId);

        void onProfileClick(View view, String userId);

        /**
         * Called at the start of every onBindViewHolder, before the seen list is updated.
         */
        void onItemBound(int position);

        /**
         * Called after any controller pause, with the post id already parsed to an int and the
         * post's URL and counts as strings.
         */
        void onMoreClick(View view, int postId, String type, String key, PlayerView playerView, String videoUri, String like_count, String seen_count);

        /**
         * Called at most once per post from this adapter, because the plus button ignores taps on
         * followed posts.
         */
        void onFollowClick(String userId);

        /**
         * Called from setControlsHidden, on every scroll of the feed list and on every
         * setmuteunmute call.
         */
        void onControlsHidden(Boolean hidden);
    }


}
