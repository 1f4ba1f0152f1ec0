/*
 * Shows one post full screen: it reads the post's data from the launching intent's extras, adds
 * the post id to the session's seen list and plays the video at the "url" extra with an ExoPlayer
 * under an overlay of like, comment, follow and menu controls. The player is built in onCreate
 * through setupPlayerView and then startPlayback, freed in onPause or onStop, and rebuilt in
 * onResume when missing. Like, follow, report, delete and post-list calls are Volley POSTs to the
 * session's server address, most with the session's API key in an Authorization header. The
 * owner's menu calls back into onDeleteRequested and onMenuDismissed, which lead to deletePost.
 */
package pro.trolls.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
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

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.PopupManager;
import pro.trolls.app.view.ProgressDialogHelper;
import pro.trolls.app.view.PublicContextMenu;
import pro.trolls.app.view.UserFeedContextMenu;

/**
 * The activity is its own UserFeedContextMenuListener: the owner's menu, opened from the more
 * button, is given this instance, so delete requests and dismissals come back to onDeleteRequested
 * and onMenuDismissed here.
 */
public class FullscreenActivity extends AppCompatActivity implements UserFeedContextMenu.UserFeedContextMenuListener {

    /**
     * Session store for the server address, API key, current user id, screen ratio and seen list.
     * It is created in onCreate before any request is built, and every request method below reads
     * it.
     */
    SessionManager session;
    /**
     * Holds the "name" string list from the launching extras; it is null when that extra is
     * absent.
     */
    ArrayList<String> names;

    ImageView moreButton;
    ImageView commentsButton;
    ImageView likeButton;
    ImageView muteButton;
    ImageView seenButton;
    ImageView backButton;


    TextView feedBottomView;
    TextView seenCountView;
    TextView likesCountView;
    TextView commentsCountView;

    int pageIndex = 0;

    @BindView(R.id.profile_image_layout)
    RelativeLayout profile_image_layout;

    /**
     * Records whether toggleControls last hid the overlay. It starts false because every overlay
     * view is visible once onCreate finishes.
     */
    Boolean controlsHidden = false;
    /**
     * Copied from the "isUserProfile" extra, which gives false when absent. When true, the profile
     * picture and follow button stay hidden, both in onCreate and when toggleControls shows the
     * overlay again.
     */
    Boolean isUserProfile = false;

    /**
     * The last toast shown, kept so that a new report or delete toast can cancel the old one
     * instead of queuing behind it.
     */
    Toast toast;
    /**
     * Reloaded on each follow tap and run on the follow button.
     */
    Animation fadeAnimation;
    RelativeLayout plusLayout;

    CircleImageView profileImage;

    private PlayerView playerView;
    private BandwidthMeter bandwidthMeter;
    /**
     * Null whenever no player exists. releasePlayer clears it, and onResume checks it to decide
     * whether to rebuild.
     */
    private ExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    /**
     * Whether playback starts as soon as the media is ready. setupPlayerView sets it to true, and
     * releasePlayer refreshes it from the old player, so a rebuilt player keeps the play or pause
     * state of the one it replaces.
     */
    private boolean playWhenReady;
    String postId;
    /**
     * The post's aspect ratio as text, from the "ratio" extra. setupPlayerView parses it with
     * Float.valueOf, so it must hold a number before that call; onCreate reads the extras first to
     * ensure this.
     */
    String ratio;
    /**
     * The like count kept as text. The like button parses it, adds or subtracts one and writes the
     * result back to the counter view, so the field and the view match.
     */
    String likeCount;
    String postUserId;
    ImageView thumbnailImage;

    /**
     * The current like state of the post on this screen. It is seeded from the extras, flipped by
     * every tap on the like button, and decides which heart icon is shown.
     */
    boolean liked;

    private static String logTag = FullscreenActivity.class.getSimpleName();

    //like animation
    View bgLikeView;
    /**
     * This view and bgLikeView stay invisible except while animateLike runs.
     */
    ImageView likeIcon;

    /**
     * Plays the like burst over the video. The background circle grows from 0.1 to full size in
     * 200 ms and fades from 1 to 0 between 150 ms and 350 ms. The heart grows for 300 ms, then
     * shrinks to 0 over another 300 ms, so the whole set ends at 600 ms.
     */
    final void animateLike(){

        DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
        AccelerateInterpolator sAccelerator = new AccelerateInterpolator();
        OvershootInterpolator sOvershooter = new OvershootInterpolator();

        bgLikeView.setVisibility(View.VISIBLE);
        likeIcon.setVisibility(View.VISIBLE);

        // The scales are reset to 0.1 before starting, so a repeated like does not flash a
        // full-size frame left over from the previous run.
        bgLikeView.setScaleY(0.1f);
        bgLikeView.setScaleX(0.1f);
        bgLikeView.setAlpha(1f);
        likeIcon.setScaleY(0.1f);
        likeIcon.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(bgLikeView, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(bgLikeView, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(sDecelerator);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(bgLikeView, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(sDecelerator);
        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(likeIcon, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(sDecelerator);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(likeIcon, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(sDecelerator);
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(sAccelerator);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(likeIcon, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(sAccelerator);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        // The shrink pair is chained after the heart's grow animation only, so it starts at 300 ms
        // while the background animations keep their own timing.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

        // The listener is on the set, not on one child, so both views are hidden only after the
        // last animation, the shrink ending at 600 ms, has finished.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bgLikeView.setVisibility(View.INVISIBLE);
                likeIcon.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.start();

    }

    /**
     * Prepares the player view without creating a player; startPlayback must follow it, because
     * that method attaches the player to this view. It needs session and ratio already set, since
     * the resize choice reads both.
     */
    private void setupPlayerView() {

        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The data source factory is kept in a field, and startPlayback reuses it each time the
        // player is rebuilt after a pause.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"));
        Timeline.Window window = new Timeline.Window();
        playerView = findViewById(R.id.player_view);

        // Transparent shutter behind the video
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        // Ensure that the player view is visible
        playerView.requestFocus();
        playerView.setVisibility(View.VISIBLE);

        // Taps do not hide the controller, and a show timeout of 600,000,000 ms, about six days,
        // keeps it from timing out in normal use. Only toggleControls hides it.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(600000000);

        // The resize mode compares the screen ratio with the post ratio and picks opposite modes
        // in each orientation. With a screen ratio of 2.0 and a post ratio of 1.5, portrait fixes
        // the width and lets the height follow, while landscape fixes the height. With a post
        // ratio of 2.5 the choices swap, and equal ratios take the else branch.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait
            if(session.getScreenRatio()>Float.valueOf(ratio)){
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                Log.e("PublicAdapter", "FIXED WIDTH");
            }else{
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                Log.e("PublicAdapter", "FIXED HEIGHT");
            }

        }
        else
        {
            // In landscape
            if(session.getScreenRatio()>Float.valueOf(ratio)){
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                Log.e("PublicAdapter", "FIXED HEIGHT");
            }else{
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                Log.e("PublicAdapter", "FIXED WIDTH");
            }

        }

    }

    /**
     * Releases any existing player first, so at most one player exists at a time. It then builds a
     * new player, attaches it to the view and prepares the media at the "url" extra through the
     * stored data source factory.
     */
    private void startPlayback() {

        releasePlayer();

        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Uses the flag saved by releasePlayer, so a player rebuilt after onPause keeps its
        // earlier play or pause choice.
        player.setPlayWhenReady(playWhenReady);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(getIntent().getStringExtra("url")));
        player.prepare(mediaSource);
    }

    /**
     * Saves the play-when-ready flag, frees the player and clears the field; the null field is
     * what tells onResume to rebuild. With no player the call does nothing, which is why onPause
     * and onStop can both call it.
     */
    private void releasePlayer() {

        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }

    }

    /**
     * Flips the overlay between hidden and shown based on controlsHidden, and updates that flag at
     * the end of each branch.
     */
    final void toggleControls(){

        // Auto show is turned off so the player does not bring its controller back on its own
        // while the overlay is meant to be hidden.
        playerView.setControllerAutoShow(false);

        if(!controlsHidden){

            feedBottomView.setVisibility(View.INVISIBLE);
            muteButton.setVisibility(View.INVISIBLE);
            commentsButton.setVisibility(View.INVISIBLE);
            likeButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            profileImage.setVisibility(View.INVISIBLE);
            likesCountView.setVisibility(View.INVISIBLE);
            playerView.hideController();
            seenCountView.setVisibility(View.INVISIBLE);
            commentsCountView.setVisibility(View.INVISIBLE);
            seenButton.setVisibility(View.INVISIBLE);
            plusLayout.setVisibility(View.INVISIBLE);

            controlsHidden = true;

        }
        else{

            feedBottomView.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            commentsButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            likesCountView.setVisibility(View.VISIBLE);
            playerView.showController();
            seenCountView.setVisibility(View.VISIBLE);
            commentsCountView.setVisibility(View.INVISIBLE);

            seenButton.setVisibility(View.VISIBLE);

            // The profile picture and follow button come back only for other users' posts,
            // matching the hiding done in onCreate.
            if(!isUserProfile){
                profileImage.setVisibility(View.VISIBLE);
                plusLayout.setVisibility(View.VISIBLE);
            }

            controlsHidden = false;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen window flag is set before super.onCreate and setContentView, so the
        // layout is built without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile_click1);

        session = new SessionManager(getApplicationContext());
        new ArrayList<String>();

        loadUserPosts(1);

        profileImage = findViewById(R.id.profilePic);
        seenButton = findViewById(R.id.btnSeen);
        moreButton = findViewById(R.id.btnMore);
        likeButton = findViewById(R.id.btnLike);
        profileImage = findViewById(R.id.profilePic);
        plusLayout = findViewById(R.id.pluss);

        //like animation
        bgLikeView = findViewById(R.id.vBgLike);
        likeIcon = findViewById(R.id.ivLike);

        // The back button only finishes the activity; the lifecycle callbacks then release the
        // player.
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        muteButton = findViewById(R.id.mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // All post data comes from the launching extras. getExtras returns null when the intent
        // carries none, so the calls below expect the extras to be present.
        final Bundle bundle = getIntent().getExtras();

        final String key = bundle.getString("key");
        final String url = bundle.getString("url");
        final String seen = bundle.getString("seen");
        ratio = bundle.getString("ratio");
        likeCount = bundle.getString("like_count");
        final String comment = bundle.getString("comment");
        String profile = bundle.getString("profile");
        final String postUserIdLocal = bundle.getString("post_user_id");
        postUserId = postUserIdLocal;
        final String postIdLocal = bundle.getString("post_id");
        postId = postIdLocal;
        // Some screens put "liked" as a boolean, others as its text; parseBoolean gives true only
        // for true or "true", so a missing value leaves the post shown as not liked.
        liked  = Boolean.parseBoolean(String.valueOf(bundle.get("liked")));
        names = bundle.getStringArrayList("name");
        String username = bundle.getString("username");

        isUserProfile  = bundle.getBoolean("isUserProfile");

        // Marks the post as seen by appending its id to the session's list and saving the list
        // back. The id is added without a check, so opening the same post twice stores it twice.
        ArrayList<String> myPostIdsArray = session.getSeenList();
        myPostIdsArray.add(postIdLocal);
        session.setSeenList(myPostIdsArray);

        if(!liked){
            likeButton.setImageResource(R.drawable.ic_heart_outline_full);
        }
        else{
            likeButton.setImageResource(R.drawable.ic_heart_red_full);
        }

        // On the user's own profile, the profile picture and follow button are hidden from the
        // start.
        if(isUserProfile){
            plusLayout.setVisibility(View.INVISIBLE);
            profileImage.setVisibility(View.INVISIBLE);
        }

        //load the image into the imageview
        Glide.with(this)
                .load(profile)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.p_logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(100, 100)
                        .disallowHardwareConfig())
                .into(profileImage);

        // The thumbnail address is the post URL with "_thumb" appended. It is loaded at 400 by 600
        // with a circle crop and a light grey placeholder.
        thumbnailImage = findViewById(R.id.thumpnail_image);

        Log.e("UserFeedAdapter", "Glide App ");

        // The try block covers building the request, so a failure there, such as a null url making
        // trim throw, skips only the thumbnail.
        try{
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(url.trim() + "_thumb");

            // Both listener methods return false, so Glide still delivers the loaded image, or
            // handles the failure, in the target as usual; the callbacks only log.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.e("UserFeedAdapter", "Glide Error " + e.toString());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    Log.e("UserFeedAdapter", "Glide App Ready ");
                    return false;
                }
            }).apply(new RequestOptions()
                    .placeholder(R.color.light_grey)
                    .override(400, 600)
                    .circleCrop()
                    .disallowHardwareConfig()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(thumbnailImage);

        }
        catch (Exception e){
        }

        // The more button picks a menu by ownership. The owner gets the menu that reports back to
        // this activity's listener methods; everyone else gets the public menu with report and
        // download.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Log.e("UserProfileClick", "key: " + key);
                Log.e("UserProfileClick", "post_user_id: " + postUserIdLocal);

                if (postUserIdLocal.equals(session.getUserId())) {
                    // This activity is passed as the menu's listener, which is how
                    // onDeleteRequested and onMenuDismissed get called.
                    ProgressDialogHelper.getInstance().show(view, NearbyActivity.currentPosition, postUserIdLocal, FullscreenActivity.this);
                } else {
                    PopupManager.getInstance().show(view, NearbyActivity.currentPosition, new PublicContextMenu.PublicContextMenuListener() {
                        @Override
                        public void onOptionClick(int position) {
                        }

                        @Override
                        public void onCancelClick(int position) {
                            PopupManager.getInstance().dismiss();
                        }

                        @Override
                        public void onReportClick(int position) {
                            // The post id is parsed as an int for the report, so a non-numeric id
                            // throws NumberFormatException at this point.
                            reportPost(Integer.parseInt(postIdLocal));
                        }

                        // Download closes the menu, then hands the post url, seen count and key to
                        // DownloadVideoActivity.
                        @Override
                        public void onDownloadClick(int position) {
                            PopupManager.getInstance().dismiss();

                            Intent intent = new Intent(FullscreenActivity.this, DownloadVideoActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("seen_count", seen);
                            intent.putExtra("key", key);
                            startActivity(intent);

                        }
                    });

                }

            }
        });

        // Tapping the profile picture opens the poster's profile, passing their user id.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FullscreenActivity.this, UserProfileSmallActivity.class);
                intent.putExtra("user_id", postUserIdLocal);
                startActivity(intent);

            }
        });

        // Following sends the request and fades the follow button out at once, without waiting for
        // the server's reply.
        plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                followUser(postUserIdLocal);

                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                plusLayout.startAnimation(fadeAnimation);
            }
        });

        // These overlay views are assigned late in onCreate, and toggleControls uses all of them,
        // so it must not run before this point.
        feedBottomView = findViewById(R.id.ivFeedBottom);
        feedBottomView.setText(username);

        seenCountView = findViewById(R.id.seen_count);
        seenCountView.setText(seen);

        likesCountView = findViewById(R.id.likes_count);
        likesCountView.setText(likeCount);

        commentsCountView = findViewById(R.id.comments_count);
        commentsCountView.setText(comment);
        commentsCountView.setVisibility(View.INVISIBLE);

        commentsButton = findViewById(R.id.btnComments);
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), CommentsActivity.class);
                intent.putExtra("post_id", postIdLocal);
                startActivity(intent);

            }
        });

        // Each tap sends the same /add_like request with the post and owner ids, then flips liked,
        // the heart icon and the count on screen. Only a like plays the animation. A count of "12"
        // becomes "13" on like and "12" again on unlike. A non-numeric count throws inside the try
        // and leaves the text unchanged, while liked still flips.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!liked){
                    addLike(postIdLocal, postUserIdLocal, NearbyActivity.currentPosition);

                    //play like animation
                    animateLike();

                    liked = true;
                    likeButton.setImageResource(R.drawable.ic_heart_red_full);

                    try{

                        likeCount = String.valueOf(Integer.valueOf(likeCount) +1);
                        likesCountView.setText(likeCount);
                    }
                    catch (Exception e){

                    }

                }
                else{

                    addLike(postIdLocal, postUserIdLocal, NearbyActivity.currentPosition);
                    liked = false;
                    likeButton.setImageResource(R.drawable.ic_heart_outline_full);

                    try{
                        likeCount = String.valueOf(Integer.valueOf(likeCount) - 1);
                        likesCountView.setText(likeCount);
                    }
                    catch (Exception e){

                    }
                }

            }
        });

        // setupPlayerView must run before startPlayback, which attaches the player to the view
        // found there. Because the player now exists, the onResume that follows onCreate sees it
        // as non-null and does not build a second one.
        setupPlayerView();
        startPlayback();

        // Taps on the video surface go to a FullscreenLikeClickListener built with this activity
        // and the post and owner ids. The surface exists by now because the player view was set up
        // above.
        FullscreenLikeClickListener playerViewClickListener = new FullscreenLikeClickListener(this, postIdLocal, postUserIdLocal);
        playerView.getVideoSurfaceView().setOnClickListener(playerViewClickListener);

        // Requests the page of everyone's posts given by NearbyActivity.currentPage.
        loadEveryonePosts(NearbyActivity.currentPage);

    }

    /**
     * The player released in onPause or onStop is rebuilt when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skips the rebuild when onCreate has just built the player.
        if (player == null) {
            startPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here as well as in onStop frees the player at the first of the two calls; the
        // second finds no player and returns.
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onDeleteRequested(int key, int deleteIndex){

        // Only the post's owner, matched by comparing user ids with the session, gets the
        // confirmation dialog. For anyone else the method only closes the menu.
        if(postUserId.equals(session.getUserId())) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.custom_layout_delete, null);

            // Yes sends the delete and then leaves the screen with onBackPressed. No also calls
            // onBackPressed, so either answer closes this activity.
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    deletePost(postId, deleteIndex);
                    onBackPressed();
                }
            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });

            alertDialog.setView(view);

            alertDialog.show();

        }

        // Runs whether or not the dialog was shown, so the owner's menu is always closed once a
        // delete is requested.
        ProgressDialogHelper.getInstance().dismiss();
    }

    /**
     * Closes the owner's menu and does nothing else.
     */
    @Override
    public void onMenuDismissed(int key){
        ProgressDialogHelper.getInstance().dismiss();
    }

    /**
     * Queues a POST for one page of everyone's posts. The body carries only the page number.
     */
    private void loadEveryonePosts(final int page) {
        // The cache entry for this URL is read when the request is built, so the error handler
        // sees the cached copy as it stood before the request went out.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_everyone_posts");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerIp() + "/get_everyone_posts", new Response.Listener<String>() {
            public void onResponse(String response) {
            }

        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: "
                        + networkError;
                Log.e("PlaceActi", errorMessage);

                if (entry != null) {
                    String data;
                    try {
                        data = new String(entry.data, "UTF-8");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }) {
            // No headers are added, so this request goes out without the Authorization header that
            // the other requests carry.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                Log.e("params", headers.toString());

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> myParams = new HashMap<String, String>();

                myParams.put("page", String.valueOf(page));

                Log.e("params", myParams.toString());

                return myParams;
            }
        };

        // Timeout of 0 ms, one retry and a backoff multiplier of 1. Every request in this class
        // uses this same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void loadUserPosts(final int page) {
        // Same cached-entry lookup as in loadEveryonePosts, keyed by the user-posts URL.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_user_posts");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerIp() + "/get_user_posts", new Response.Listener<String>() {
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: " + networkError;
                Log.e("PlaceActi", errorMessage);

                if (entry != null) {
                    String data;
                    try {
                        data = new String(entry.data, "UTF-8");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }) {
            // A new session instance supplies the API key for the Authorization header.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                SessionManager session = new SessionManager(getApplicationContext());
                String auth = session.getApiKey();
                headers.put("Authorization", auth);

                return headers;
            }

            // user_id is read from the postUserId field when the queue asks for the parameters,
            // not when the request is built.
            protected Map<String, String> getParams() {
                Map<String, String> myParams = new HashMap<String, String>();

                myParams.put("user_id", postUserId);
                myParams.put("page", String.valueOf(page));

                Log.e("params", myParams.toString());

                return myParams;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the numeric post id to /post_report. On a reply whose "error" field is false, it
     * closes the public menu and shows a custom "POST REPORTED" toast.
     */
    private void reportPost(final int key) {
        String url = session.getServerIp() + "/post_report";

        Log.e("", "endpoint: " + url);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    // getBoolean throws JSONException when "error" is missing or not a boolean.
                    // That lands in the catch, which only logs, so no toast is shown.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {

                        PopupManager.getInstance().dismiss();

                        // Cancelling the previous toast first stops quick repeated reports from
                        // stacking up toasts.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getApplicationContext(), "POST REPORTED", Toast.LENGTH_LONG);
                        View view = getLayoutInflater().inflate(R.layout.custom_toast,
                                (ViewGroup) findViewById(R.id.rootlayout));
                        TextView text = (TextView) view.findViewById(R.id.toastText);
                        text.setText("POST REPORTED");
                        toast.setView(view);
                        toast.show();

                    }

                } catch (JSONException e) {
                    // JSON error
                    Log.e("demo", "json parsing error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: "
                        + networkError;
                Log.e("demo", errorMessage);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = session.getApiKey();
                headers.put("Authorization", auth);
                return headers;
            }

            /**
             * Passing some request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", String.valueOf(key));

                Log.e("", "Params: " + params.toString());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the followed user's id as follow_receiver_id to /put_follow. The reply only affects
     * the log, since the follow button already faded out when tapped.
     */
    public void followUser(final String userId) {
        String url = session.getServerIp() + "/put_follow";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.e(logTag, "response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A false "error" flag returns with nothing more to do. Otherwise the nested
                    // error message is logged, and any parse failure goes to the catch.
                    if (!jObj.getBoolean("error")) {
                        return;
                    }

                    Log.e(logTag, "error: true" + "  " + jObj.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
                    Log.e(logTag, "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: " + networkError + "  error:  " + error.toString();
                Log.e(logTag, errorMessage);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = session.getApiKey();
                headers.put("Authorization", auth);
                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("follow_receiver_id", userId);

                Log.e(logTag, "Params: " + params.toString());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends the post id and owner id to /add_like. The reply is only logged; the caller has
     * already changed the like state and count on screen before the reply arrives.
     */
    public void addLike(final String postId, final String postOwnerId, int position) {
        String url = session.getServerIp() + "/add_like";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.e(logTag, "addLike: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        return;
                    }
                    Log.e(logTag, "error: true" + "  " + jObj.getJSONObject("error").getString("message"));
                } catch (JSONException e) {
                    Log.e(logTag, "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: " + networkError + "  error:  " + error.toString();
                Log.e(logTag, errorMessage);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = session.getApiKey();
                headers.put("Authorization", auth);
                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("post_id", postId);
                params.put("post_owner_id", postOwnerId);

                Log.e(logTag, "Params: " + params.toString());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the post id to /delete_post. On a reply whose "error" is false, it shows a "DELETE
     * SUCCESSFUL" toast and finishes the activity; JSON parse failures are dropped without a log.
     */
    public void deletePost(final String postId, int position) {

        Log.e("DeletePost", "error: false" + "  ");

        String url = session.getServerIp() + "/delete_post";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(logTag, "Likeresponse: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        Log.e("DeletePost", "error: false" + "  ");

                        // As in reportPost, any toast still on screen is cancelled before the new
                        // one is shown.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(getApplicationContext(), "DELETE SUCCESSFUL", Toast.LENGTH_LONG);
                        View view = getLayoutInflater().inflate(R.layout.custom_toast,
                                (ViewGroup) FullscreenActivity.this.findViewById(R.id.rootlayout));
                        TextView text = (TextView) view.findViewById(R.id.toastText);
                        text.setText("DELETE SUCCESSFUL");
                        toast.setView(view);
                        toast.show();
                        FullscreenActivity.this.finish();

                    }

                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkError = error.networkResponse;
                String errorMessage = "Volley error: " + error.getMessage() + ", code: " + networkError + "  error:  " + error.toString();
                Log.e("UserFeedFragment", errorMessage);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // A new SessionManager from the application context supplies the API key here, not
                // the activity's session field.
                SessionManager session = new SessionManager(getApplicationContext());
                String auth = session.getApiKey();
                headers.put("Authorization", auth);
                return headers;
            }

            /**
             * Passing some request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> myParams = new HashMap<String, String>();

                myParams.put("post_id", postId);

                Log.e("Delete Post", "Params: " + myParams.toString());

                return myParams;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
