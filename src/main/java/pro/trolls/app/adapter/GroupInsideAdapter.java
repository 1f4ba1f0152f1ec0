/*
 * Feeds a group's posts into a RecyclerView as image rows (view type 1) and video rows (view type
 * 3), which Toro plays through ExoPlayer. The adapter also serves as Toro's cache manager by
 * keying each position to its Post. Click listeners are attached once per holder in
 * onCreateViewHolder and look up the post through getAdapterPosition at tap time. Like taps go to
 * the LikeListener and every other tap goes to OnItemActionListener. onCreateViewHolder loads the
 * session's seen-id list and onBindViewHolder appends each bound post's id and saves it.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.SessionManager;

public class GroupInsideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements im.ene.toro.CacheManager {

    private Context context;
    private LikeListener likeManager;
    private OnItemActionListener listener;
    SessionManager userPrefs;
    /**
     * Holds seen post ids. It is reloaded from SessionManager whenever a holder is created and
     * written back on every bind, and an id is appended again each time its post is rebound.
     */
    ArrayList<String> loadedIds;
    /**
     * The constructor replaces this with the caller's list without copying it, so positions match
     * that list and its changes show after notify calls.
     */
    private ArrayList<Post> posts = new ArrayList<>();


    @Override
    public int getItemViewType(int position) {
        // Any type other than exactly "video" yields an image row; getType() must not return null.
        if (posts.get(position).getType().equals("video")) {
            return 3;
        } else {
            return 1;
        }
    }

    public GroupInsideAdapter(Context context, ArrayList<Post> posts, LikeListener likeManager) {
        this.context = context;
        this.posts = posts;
        this.likeManager = likeManager;
    }

    public void refresh() {
        // Redraws the row at position 0.
        notifyItemChanged(0);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside posts.
     */
    public Post getPost(int position) {
        return posts.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // userPrefs and loadedIds are set here because onBindViewHolder uses both, and
        // RecyclerView always creates a holder before binding it.
        userPrefs = new SessionManager(context);

        loadedIds = userPrefs.getSeenList();
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_group_inside, parent, false);
            CellFeedViewHolder holder = new CellFeedViewHolder(view);
            bindCellListeners(view, holder);
            return holder;
        } else if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_group_inside_video, parent, false);
            CellFeedViewHolderVideo holder = new CellFeedViewHolderVideo(view);
            bindVideoListeners(view, holder);
            return holder;
        }
        // getItemViewType produces only 1 and 3, so those types never reach this line.
        return null;
    }

    /**
     * Each listener captures the holder, not a position, so a tap reads the row's position as it
     * is at that moment.
     */
    private void bindVideoListeners(final View rootView, final CellFeedViewHolderVideo holder) {
        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder is being removed or is not yet laid out. The tap
                // then does nothing instead of indexing posts with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onCommentsClicked(rootView, holder.getAdapterPosition());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The post id is a string parsed to an int here, so a non-numeric id throws
                // NumberFormatException.
                listener.onMoreClicked(v, Integer.valueOf(posts.get(holder.getAdapterPosition()).getId()));
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Passes the post id, its author's id and the tap-time position to the
                // LikeListener.
                likeManager.onLike(posts.get(position).getId(),posts.get(position).getUser().getId(),position,false);

            }
        });

        // The name and the profile photo both go to onUserClicked with the author's id.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onUserClicked(rootView, posts.get(position).getUser().getId());
            }
        });

        holder.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onUserClicked(rootView, posts.get(position).getUser().getId());
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This runs on every bind, including rebinds of the same position, and saves the whole
        // list to the session each time.
        loadedIds.add(posts.get(position).getId());
        userPrefs.setSeenList(loadedIds);
        // The type is recomputed from the post, so the cast matches the holder class that
        // onCreateViewHolder built for that type.
        if (getItemViewType(position) == 1) {
            final CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
            cellFeedViewHolder.bind(posts.get(position), context);
        } else if (getItemViewType(position) == 3) {
            final CellFeedViewHolderVideo cellFeedViewHolderVideo = (CellFeedViewHolderVideo) holder;
            cellFeedViewHolderVideo.bind(posts.get(position), context);

        }

    }



    /**
     * The listener must be set before any tap, because the click handlers call it without a null
     * check.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private void bindCellListeners(final View rootView, final CellFeedViewHolder holder) {

        // These are the same handlers as in bindVideoListeners, plus the media tap that only image
        // rows have.
        holder.btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onCommentsClicked(rootView, holder.getAdapterPosition());
            }
        });

        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onMoreClicked(v, Integer.valueOf(posts.get(holder.getAdapterPosition()).getId()));
            }
        });

        holder.ivFeedCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Forwards the post's URL, not its position.
                listener.onMediaClicked(v, posts.get(position).getUrl());
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                likeManager.onLike(posts.get(position).getId(),posts.get(position).getUser().getId(),position,false);

            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onUserClicked(rootView, posts.get(position).getUser().getId());
            }
        });

        holder.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onUserClicked(rootView, posts.get(position).getUser().getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public Object getKeyForOrder(int position) {
        // The Post object itself is the key, so Toro's saved playback state follows the post
        // instead of its position.
        return getPost(position);
    }

    /**
     * Holds an image row; ButterKnife.bind in the constructor fills the annotated fields through
     * GroupInsideAdapter$CellFeedViewHolder_ViewBinding.
     */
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
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.group_name)
        TextView group_name;
        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;

        public CellFeedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final Post post, final Context context) {

            // The image area is screen width across and screen width × ratio tall. For a
            // 1080-pixel screen and ratio 1.25, that gives 1080 by 1350, and intValue drops any
            // fraction.
            Float h = DisplayUtils.getScreenWidth(context) * Float.valueOf(post.getRatio());
            ivFeedCenter.measure(-1, -1);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivFeedCenter.getLayoutParams();
            params1.height = h.intValue();
            params1.width = DisplayUtils.getScreenWidth(context);
            ivFeedCenter.setLayoutParams(params1);
            Log.e("Nearby Adapter",String.valueOf(h));
            getAdapterPosition();
            // Picasso scales the image to fit inside 720 by 720, keeping its proportions, and
            // shows a grey placeholder while it loads.
            RequestCreator creator = Picasso.with(context).load(post.getUrl());
            creator.placeholder(R.color.light_grey);
            creator.resize(720, 720);
            creator.centerInside();
            creator.into(ivFeedCenter);


            name.setText(post.getUser().getName());
            // An empty photo URL loads the launcher icon instead. Both paths crop to 120 by 120
            // and apply CircleTransform2.
            if (!post.getUser().getImage().equals("")) {
                RequestCreator creatorPic = Picasso.with(context).load(post.getUser().getImage());
                creatorPic.placeholder(R.drawable.ic_launcher);
                creatorPic.resize(120, 120);
                creatorPic.centerCrop();
                creatorPic.transform(new CircleTransform2());
                creatorPic.into(profilePic);
            } else {
                RequestCreator creatorPic = Picasso.with(context).load(R.drawable.ic_launcher);
                creatorPic.placeholder(R.drawable.ic_launcher);
                creatorPic.resize(120, 120);
                creatorPic.centerCrop();
                creatorPic.transform(new CircleTransform2());
                creatorPic.into(profilePic);
            }

            String text = post.getUser().getName() + ": ";
            String desc = post.getDescription();
            final SpannableString spannableString = new SpannableString(text + desc);
            // The bold span covers the name and the ": " separator. For a name "ab" the text is
            // "ab: …" and the span runs from 0 to 4.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ivFeedBottom.setText(spannableString);

            btnLike.setImageResource(post.isLiked() ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);


            // getLikeCount() is parsed with Integer.valueOf and serves as both the plural selector
            // and the format argument. A count of 1 therefore picks the "one" form in languages
            // that have it.
            tsLikesCounter.setCurrentText(vImageRoot.getResources().getQuantityString(R.plurals.likes_count, Integer.valueOf(post.getLikeCount()), Integer.valueOf(post.getLikeCount())));

        }

    }

    /**
     * Holds a video row that Toro drives as a player. It is an inner, non-static class, so each
     * instance refers to the adapter.
     */
    public class CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements im.ene.toro.ToroPlayer {

        @BindView(R.id.player_view)
        PlayerView playerView;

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

        /**
         * Built lazily by initialize and dropped by release; null means no player exists for this
         * row.
         */
        im.ene.toro.exoplayer.ExoPlayerViewHelper playbackHelper;

        /**
         * The address given to the player helper; bind replaces it with the post's URL.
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

        // Plays only when at least 85% of the player is visible
        @Override
        public boolean wantsToPlay() {
            return im.ene.toro.ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public boolean isPlaying() {
            return playbackHelper != null && playbackHelper.isPlaying();
        }

        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper, a new default PlaybackInfo is returned.
            return playbackHelper != null ? playbackHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public int getPlayerOrder() {
            // Toro orders players by this value, so list position decides play priority. It is
            // NO_POSITION while the holder is detached from the adapter.
            return getAdapterPosition();
        }

        @Override
        public void pause() {
            if (playbackHelper != null) playbackHelper.pause();
        }

        @Override
        public void play() {
            // play and pause do nothing until initialize has built a helper.
            if (playbackHelper != null) playbackHelper.play();
        }

        @Override
        public void release() {
            if (playbackHelper != null) {
                playbackHelper.release();
                // Cleared so the next call to initialize(Container, PlaybackInfo) builds a new
                // helper.
                playbackHelper = null;
            }
        }

        @Override
        public void initialize(Container container, PlaybackInfo playbackInfo) {
            if (playbackHelper == null) {
                // The helper is built with videoUri as it stands at this moment. A later bind
                // changes videoUri but not an existing helper, which gets the new address only
                // after release clears it.
                playbackHelper = new im.ene.toro.exoplayer.ExoPlayerViewHelper(this, videoUri);
            }
            // Toro passes the saved PlaybackInfo in, so the helper resumes from that state.
            playbackHelper.initialize(container, playbackInfo);
        }

        public void bind(final Post post, final Context context) {

            // Sized like the image row: screen width across and screen width × ratio tall.
            Float h = DisplayUtils.getScreenWidth(context) * Float.valueOf(post.getRatio());
            playerView.measure(-1, -1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.height = h.intValue();
            params.width = DisplayUtils.getScreenWidth(context);
            playerView.setLayoutParams(params);
            videoUri = Uri.parse(post.getUrl());
            getAdapterPosition();

            name.setText(post.getUser().getName());
            // As in the image row, an empty photo URL falls back to the launcher icon.
            RequestCreator creatorPic = post.getUser().getImage().equals("") ? Picasso.with(context).load(R.drawable.ic_launcher) : Picasso.with(context).load(post.getUser().getImage());
            // Unlike the image row, the photo here is 100 by 100, uses a grey placeholder and
            // skips CircleTransform2.
            creatorPic.placeholder(R.color.light_grey);
            creatorPic.resize(100, 100);
            creatorPic.centerCrop();
            creatorPic.into(profilePic);

            String text = post.getUser().getName() + ": ";
            String desc = post.getDescription();
            final SpannableString spannableString = new SpannableString(text + desc);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ivFeedBottom.setText(spannableString);
            btnLike.setImageResource(post.isLiked() ? R.drawable.ic_heart_red : R.drawable.ic_heart_outline_grey);

            // Resources come from itemView, the row's root, because this holder has no vImageRoot.
            tsLikesCounter.setCurrentText(itemView.getResources().getQuantityString(R.plurals.likes_count, Integer.valueOf(post.getLikeCount()), Integer.valueOf(post.getLikeCount())));

        }

    }


    /**
     * Row-tap callbacks. onMoreClicked receives the post id parsed to an int, while
     * onCommentsClicked receives the adapter position.
     */
    public interface OnItemActionListener {
        void onCommentsClicked(View v, int position);

        void onMoreClicked(View v, int position);

        void onMediaClicked(View v, String imgUrl);

        void onUserClicked(View v, String id);
    }
}
