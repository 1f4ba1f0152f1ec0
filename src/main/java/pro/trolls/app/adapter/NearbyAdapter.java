/*
 * Feeds a RecyclerView with posts, showing each one as a photo row or a video row. Clicks go to an
 * ItemActionListener and likes go to a LikeListener. getItemViewType picks the row kind from the
 * post type, onCreateViewHolder inflates the matching layout and wires its click listeners once,
 * and onBindViewHolder fills the holder through bindPhoto or bindVideo. Each bind also appends the
 * post id to a seen list, which is reloaded from SessionManager whenever a holder is created and
 * saved after every bind. Video holders plug into the Toro player framework, which asks each
 * holder whether it wants to play and drives playback. setActionListener must be called before any
 * comment click or image click, because those handlers call the listener without a null check.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.activity.FullscreenActivity;
import pro.trolls.app.activity.UserProfileSmallActivity;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.SessionManager;

public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements im.ene.toro.CacheManager {

    /**
     * The constructor stores the caller's list as given, so changes the caller makes to it show up
     * here once the matching notify call is made.
     */
    private ArrayList<Post> items;
    private Context context;
    private LikeListener likeHandler;
    /**
     * Created in onCreateViewHolder, which RecyclerView runs before the first bind.
     */
    SessionManager seenTracker;
   /**
    * Ids of posts that have been bound. It is replaced by the stored list on each holder creation
    * and grows by one entry on every bind.
    */
   ArrayList<String> postIds=new ArrayList<>();
    public static class ViewState {
        public int position;
    }


    private ItemActionListener actionListener;

    public interface ItemActionListener {
        void onItemClick(View clickedView, String url);
        void onCommentClick(View clickedView, int position);
        /**
         * From the video row, seen and seenText both receive the post's seen count.
         */
        void onMoreClick(View clickedView, int postId, String url,String seen,String seenText,String key);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public NearbyAdapter(Context context, ArrayList<Post> items, LikeListener likeHandler) {
        this.context = context;
        this.items = items;
        this.likeHandler = likeHandler;
    }
    /**
     * Rebinds only position 0, for example after the first post changed in the shared list.
     */
    public void refreshFirstItem(){
        this.notifyItemChanged(0);
    }
    public Post getItem(int position) {
        return items.get(position);
    }
    // Create new views (invoked by the layout manager)
    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        seenTracker=new SessionManager(context);
        // Each holder creation reloads the seen list from storage and drops the in-memory copy.
        // Every bind saves right after adding an id, so the stored copy already holds those ids.
        postIds=seenTracker.getSeenList();

        RecyclerView.ViewHolder viewHolder;

        // The view types come from getItemViewType: 1 for photos and 3 for videos. Listeners are
        // attached here, once per holder, and read the current adapter position on each click, so
        // they stay correct when the holder is reused for another post.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_nearby, parent, false);
            viewHolder = new CellFeedViewHolder(itemView);
            setPhotoClickListeners(itemView, (CellFeedViewHolder) viewHolder);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_nearby_video, parent, false);
            viewHolder = new CellFeedViewHolderVideo(itemView);
            setVideoClickListeners(itemView, (CellFeedViewHolderVideo) viewHolder);

        } else {
            viewHolder = null;
        }
        return viewHolder;
    }
    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly "video" (case-sensitive) gives 3. Every other value, an empty
        // string included, gives the photo type 1.
        if(items.get(position).getType().equals("video")){
            return 3;
        }
        else{
            return 1;
        }

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder created for the same view type, so it holds as long as a
        // post's type does not change between creation and binding.
        if (getItemViewType(position) == 1) {
            ((CellFeedViewHolder) holder).bindPhoto(items.get(position), context);
        } else if (getItemViewType(position) == 3) {
            ((CellFeedViewHolderVideo) holder).bindVideo(items.get(position), context);
        }
        // There is no duplicate check: a post bound twice, for example after scrolling away and
        // back, is added twice. The whole list is saved on every bind.
        postIds.add(items.get(position).getId());
        seenTracker.setSeenList(postIds);

    }
    private void setPhotoClickListeners(final View view, final CellFeedViewHolder holder) {
        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the row is being removed or the data changed before the next
                // layout. The click is dropped rather than indexing items with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                actionListener.onCommentClick(view, holder.getAdapterPosition());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.ivFeedCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                // The image click hands over the post's URL, not its position.
                actionListener.onItemClick(v, items.get(adapterPosition).getUrl());
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                // The like goes out with the post id, the poster's user id and the row position,
                // and false as the last argument.
                likeHandler.onLike(items.get(adapterPosition).getId(), items.get(adapterPosition).getUser().getId(),adapterPosition, false);
            }
        });

    }
    /**
     * A single flag for the whole adapter, toggled by taps on any video surface. It starts false,
     * so the first tap hides the controller.
     */
    private Boolean controllerHidden = false;

    private void setVideoClickListeners(final View view, final CellFeedViewHolderVideo holder) {
        // Auto-show and hide-on-touch are turned off, so only the surface tap handler below shows
        // or hides the controls.
        holder.playerView.setControllerAutoShow(false);
        holder.playerView.setControllerHideOnTouch(false);

        // Taps alternate between showing and hiding, and the flag is flipped before the controller
        // is changed.
        holder.playerView.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerHidden){
                    controllerHidden = false;
                    holder.playerView.showController();
                }else{
                    controllerHidden = true;
                    holder.playerView.hideController();
                }
            }
        });

        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                actionListener.onCommentClick(view, holder.getAdapterPosition());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The post id is parsed to an int for this callback, and the seen count is passed
                // for both seen arguments.
                actionListener.onMoreClick(v, Integer.valueOf(items.get(holder.getAdapterPosition()).getId()),items.get(holder.getAdapterPosition()).getUrl(),items.get(holder.getAdapterPosition()).getSeenCount(),items.get(holder.getAdapterPosition()).getSeenCount(),items.get(holder.getAdapterPosition()).getKey());
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                likeHandler.onLike(items.get(adapterPosition).getId(), items.get(adapterPosition).getUser().getId(),adapterPosition, false);
            }
        });
        holder.Profileclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Opens the poster's small profile screen with the user id as the "user_id" extra,
                // started from the adapter's context.
                Intent myIntent = new Intent(context, UserProfileSmallActivity.class);
                int adapterPosition = holder.getAdapterPosition();
                myIntent.putExtra("user_id",items.get(adapterPosition).getUser().getId());
                int[] path_location = new int[2];
                v.getLocationOnScreen(path_location);
                context.startActivity(myIntent);
            }
        });
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Object getKeyForOrder(int position) {
        // Toro's cache keys are the Post objects themselves, looked up by position.
        return getItem(position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivFeedCenter)
        ImageView ivFeedCenter;
        @BindView(R.id.ivFeedBottom)
        TextView ivFeedBottom;
        @BindView(R.id.btnComments)
        ImageButton btnComments;
        @BindView(R.id.btnLike)
        ImageButton btnLike;
        @BindView(R.id.btnMore)
        ImageButton btnMore;
        @BindView(R.id.vBgLike)
        View vBgLike;
        @BindView(R.id.ivLike)
        ImageView ivLike;
        @BindView(R.id.tsLikesCounter)
        TextSwitcher tsLikesCounter;
        @BindView(R.id.profilePic)
CircleImageView profilePic;
        @BindView(R.id.Profileclick)
        RelativeLayout Profileclick;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.group_name)
        TextView group_name;
        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;
        @BindView(R.id.like)
        TextView like;
        @BindView(R.id.comment)
        TextView comment;
        ViewState state;
        public CellFeedViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding class; the returned
            // unbinder is not kept.
            ButterKnife.bind(this, itemView);
        }

        public ViewState getState() {
            return state;
        }

        public void bindPhoto(Post photoModel, Context context) {

            // The card height is the screen width times the ratio parsed from the post: width 1080
            // and ratio "1.25" give 1350. That value is only logged; the image itself is resized
            // to fit within 720×720.
            int layoutWidth = DisplayUtils.getScreenWidth(context);
            float heightMultiplier = Float.valueOf(photoModel.getRatio());
            float cardHeight = layoutWidth * heightMultiplier;
            Log.e("Nearby Adapter", String.valueOf(cardHeight));
            getAdapterPosition();

            RequestCreator feedRequest = Picasso.with(context).load(photoModel.getUrl());
            feedRequest.placeholder(R.drawable.ic_launcher);
            feedRequest.resize(720, 720);
            // centerInside keeps the whole image within 720×720 without cropping.
            feedRequest.centerInside();
            feedRequest.into(ivFeedCenter);
            name.setText(photoModel.getUser().getName());
            group_name.setText(photoModel.getGroupName());
            // equals is called on the image string, and an empty string takes the launcher icon
            // branch.
            if(!photoModel.getUser().getImage().equals("")){
                RequestCreator profileRequest = Picasso.with(context).load(photoModel.getUser().getImage());
                // The first attempt reads only Picasso's caches. If the image is not cached,
                // onError below repeats the request without the offline policy, so the image comes
                // from the network.
                profileRequest.networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE, new com.squareup.picasso.NetworkPolicy[0]);
                profileRequest.placeholder(R.drawable.ic_launcher);
                profileRequest.resize(120, 120);
                profileRequest.onlyScaleDown();
                profileRequest.centerCrop();
                profileRequest.transform(new CircleTransform2());
                final Context profileContext = context;
                final String profileUrl = photoModel.getUser().getImage();
                profileRequest.into(profilePic, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Not in the disk cache yet, so fetch it from the network.
                        Picasso.with(profileContext).load(profileUrl).placeholder(R.drawable.ic_launcher)
                                .resize(120, 120).onlyScaleDown().centerCrop()
                                .transform(new CircleTransform2()).into(profilePic);
                    }
                });
            }
            else{
                RequestCreator profileRequest = Picasso.with(context).load(R.drawable.ic_launcher);
                profileRequest.networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE, new com.squareup.picasso.NetworkPolicy[0]);
                profileRequest.placeholder(R.drawable.ic_launcher);
                profileRequest.resize(120, 120);
                profileRequest.onlyScaleDown();
                profileRequest.centerCrop();
                profileRequest.transform(new CircleTransform2());
                profileRequest.into(profilePic);
            }

            // The poster's name plus ": " is bolded and the description follows it. For example,
            // "Ann" and "hi" give "Ann: hi", with characters 0 to 4 bold.
            String userLabel = photoModel.getUser().getName()+": ";
            String caption = photoModel.getDescription();
            SpannableString ss1 = new SpannableString(userLabel + caption);
            ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, userLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ivFeedBottom.setText(ss1);
            btnLike.setImageResource(photoModel.isLiked() ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);
            // getQuantityString picks the plural form from the like count parsed as an int, then
            // formats the same number into the text.
            tsLikesCounter.setCurrentText(vImageRoot.getResources().getQuantityString(
                    R.plurals.likes_count, Integer.valueOf(photoModel.getLikeCount()), Integer.valueOf(photoModel.getLikeCount())));
            like.setText(photoModel.getLikeCount());
            comment.setText(photoModel.getCommentCount());

        }
    }
    /**
     * Non-static, so each video holder can reach the adapter. It implements ToroPlayer so the Toro
     * container can decide which visible holder plays.
     */
    public class CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements im.ene.toro.ToroPlayer {

        @BindView(R.id.player_view)
        PlayerView playerView;
        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;
        @BindView(R.id.Profileclick)
        RelativeLayout Profileclick;
        @BindView(R.id.ivFeedBottom)
        TextView ivFeedBottom;
        @BindView(R.id.btnComments)
        ImageButton btnComments;
        @BindView(R.id.btnLike)
        ImageButton btnLike;
        @BindView(R.id.btnMore)
        ImageButton btnMore;
        @BindView(R.id.vBgLike)
        View vBgLike;
        @BindView(R.id.ivLike)
        ImageView ivLike;
        @BindView(R.id.tsLikesCounter)
        TextSwitcher tsLikesCounter;
        @BindView(R.id.profilePic)
        CircleImageView profilePic;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.group_name)
        TextView group_name;
        @BindView(R.id.thumpnail_image)
        ImageView thumpnail_image;
        @BindView(R.id.fullscreen)
        ImageView fullscreen;
        @BindView(R.id.like)
        TextView like;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.seen_text)
        TextView seen_text;

        /**
         * A starting value only. bindVideo replaces it with the post's URL, and initialize reads
         * it when it creates the player helper.
         */
        private Uri videoUri = Uri.parse("https://videos.example/promo.mp4");
        /**
         * Created lazily in initialize and nulled in release; every playback call checks it for
         * null first.
         */
        im.ene.toro.exoplayer.ExoPlayerViewHelper player;

        public CellFeedViewHolderVideo(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Reassigns the same player_view that ButterKnife.bind already set.
            playerView = itemView.findViewById(R.id.player_view);

        }

        @Override
        public View getPlayerView() {
            return playerView;
        }

        @Override
        public boolean wantsToPlay() {
            // The holder asks to play only when at least 85% of the row is visible in its parent:
            // 0.9 visible wants to play, 0.8 does not.
            return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Without a player, a fresh PlaybackInfo is returned, so callers always get a non-null
            // value.
            return player != null ? player.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Toro orders players by adapter position.
            return getAdapterPosition();
        }

        @Override
        public void pause() {
            if (player != null) player.pause();
        }

        @Override
        public void play() {
            if (player != null) player.play();
        }

        @Override
        public void release() {
            if (player != null) {
                player.release();
                // Clearing the helper makes the next initialize build a new one from the current
                // videoUri.
                player = null;
            }
        }

        @Override
        public void initialize(Container container, PlaybackInfo playbackInfo) {
            // The helper is built from videoUri as it is at this moment. An existing helper is
            // reused with the Uri it was built with, even if the holder has since been bound to
            // another post.
            if (player == null) {
                player = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, videoUri);
            }

            player.initialize(container, playbackInfo);
        }
        public void bindVideo(final Post photoModel, final Context context) {

// Each bind replaces the listener, so the listener captures the current post.
fullscreen.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("post_user_id",photoModel.getUser().getId()).toString();
        intent.putExtra("post_id",photoModel.getId()).toString();
        intent.putExtra("username",photoModel.getUser().getName());
        intent.putExtra("url",photoModel.getUrl()).toString();
        intent.putExtra("seen",photoModel.getSeenCount()).toString();
        intent.putExtra("like_count",photoModel.getLikeCount()).toString();
        intent.putExtra("comment",photoModel.getCommentCount()).toString();
        intent.putExtra("profile",String.valueOf(photoModel.getUser().getImage()));
        intent.putExtra("name",String.valueOf(photoModel.getComments()));
        intent.putExtra("key",String.valueOf(photoModel.getKey()));
        intent.putExtra("ratio",photoModel.getRatio());
        Log.e("NearbyAdapter","key: "+photoModel.getKey());
        intent.putExtra("liked", photoModel.isLiked().toString());
        // Playback is paused before the fullscreen screen opens.
        if (player != null) {
            player.pause();
            Log.e("nEARBY","pAUSED");
        }
        context.startActivity(intent);
    }
});
            // Height follows the post's ratio, capped at 70% of the screen height
            Float videoHeight = 0.0f;
            int layoutWidth = DisplayUtils.getScreenWidth(context);
            float heightMultiplier = Float.valueOf(photoModel.getRatio());
           videoHeight = layoutWidth * heightMultiplier;
            playerView.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            // The integer division happens first: a screen height of 1920 gives 192 × 7 = 1344,
            // and a height of 1925 also gives 1344. With width 1080 and ratio 1.5, the wanted 1620
            // is capped at 1344.
            int maxHeight = ((DisplayUtils.getScreenHeight(context)/10))*7;
            if(videoHeight.intValue() >maxHeight){
                videoHeight = 0.0f+maxHeight;
            }
            // The same params object is then given to the thumbnail, so the thumbnail and the
            // player share width and height.
            layoutParams.height = videoHeight.intValue();
            layoutParams.width = DisplayUtils.getScreenWidth(context);
            playerView.setLayoutParams(layoutParams);
            thumpnail_image.setLayoutParams(layoutParams);

            videoUri = Uri.parse(photoModel.getUrl());
            getAdapterPosition();
            name.setText(photoModel.getUser().getName());
            group_name.setText(photoModel.getGroupName());
            // As in the photo row, an empty photo URL falls back to the launcher icon.
            RequestCreator profileRequest = photoModel.getUser().getImage().equals("") ? Picasso.with(context).load(R.drawable.ic_launcher) : Picasso.with(context).load(photoModel.getUser().getImage());
            // p_logo shows while loading, and the launcher icon becomes the image itself when the
            // user has none.
            profileRequest.placeholder(R.drawable.p_logo);
            profileRequest.resize(100, 100);
            profileRequest.centerCrop();
            profileRequest.into(profilePic);


            String userLabel = photoModel.getUser().getName();
            // A blank or whitespace-only description adds nothing, so "Ann" stays alone. Otherwise
            // ":" and the untrimmed description are appended, giving e.g. "Ann:hi" with only "Ann"
            // bold.
            String caption = !photoModel.getDescription().trim().equals("")? ":"+photoModel.getDescription():"";
            SpannableString ss1 = new SpannableString(userLabel + caption);
            ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, userLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ivFeedBottom.setText(ss1);
            btnLike.setImageResource(photoModel.isLiked() ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);
            tsLikesCounter.setCurrentText(itemView.getResources().getQuantityString(R.plurals.likes_count, Integer.valueOf(photoModel.getLikeCount()), Integer.valueOf(photoModel.getLikeCount())));
            like.setText(photoModel.getLikeCount());
            comment.setText(photoModel.getCommentCount());
            seen_text.setText(photoModel.getSeenCount());


            videoUri = Uri.parse(photoModel.getUrl());
            Log.e("UserFeedAdapter","Glide App ");



            try{
                // frame(1000L) asks Glide for the frame at 1000 microseconds when the source
                // decodes as video.
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().frame(1000L);
                // The thumbnail URL is the post's URL, trimmed, with "_thumb" appended.
                com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(context).load(photoModel.getUrl().trim()+"_thumb");
                // thumbnail(0.25f) first shows a quarter-size load of the same request.
                builder.thumbnail(0.25f);
                com.bumptech.glide.RequestBuilder<Drawable> thumbRequest = builder
                        .centerCrop()
                        .dontAnimate()
                        .override(400, 600)
                        .apply(requestOptions)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                thumbRequest.listener(
                        new com.bumptech.glide.request.RequestListener<Drawable>() {
                            // Both callbacks only log and return false, so Glide still delivers
                            // the loaded drawable or the error drawable to the view.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                Log.e("UserFeedAdapter","Glide Error "+ e.toString());
                                // log exception
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                Log.e("UserFeedAdapter","Glide App Ready ");
                                return false;
                            }
                        });
                // The second apply adds the grey placeholder and turns off hardware bitmaps. Its
                // override and disk cache settings repeat the ones already set.
                thumbRequest
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.color.light_grey).override(400, 600).disallowHardwareConfig().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                        .into(thumpnail_image);
            } catch(Exception e){

            }


            playerView.setControllerHideOnTouch(false);
            // A very long timeout, so a shown controller stays up; the surface tap handler is what
            // hides it.
            playerView.setControllerShowTimeoutMs(600000000);
            // With a transparent shutter, the player draws no solid colour before video frames
            // arrive.
            playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        }
    }
}
