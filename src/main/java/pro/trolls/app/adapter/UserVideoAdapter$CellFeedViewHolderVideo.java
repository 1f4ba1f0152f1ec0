package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.ToroPlayer;

/**
 * Row holder for video posts; the fields are filled by the matching _ViewBinding class, so each
 * field needs a view with the bound id in the row layout.
 */
public class UserVideoAdapter$CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements ToroPlayer {

        @BindView
        PlayerView playerView;

        @BindView
        TextView ivFeedBottom;

        @BindView
        ImageButton btnComments;

        @BindView
        ImageButton btnLike;

        @BindView
        ImageButton btnMore;

        @BindView
        View vBgLike;

        @BindView
        ImageView ivLike;

        @BindView
        TextSwitcher tsLikesCounter;
        @BindView
        CircleImageView profilePic;
        @BindView
        TextView name;
        @BindView
        TextView group_name;
        @BindView
        ImageView thumpnail_image;
        @BindView
        ImageView fullscreen;

        @BindView
        TextView seen_text;

        @BindView
        TextView like;
        @BindView
        TextView comment;

        /**
         * Passes null as the item view; a usable holder must be built with a real row view
         * instead.
         */
        protected UserVideoAdapter$CellFeedViewHolderVideo() {
            super(null);
        }

}
