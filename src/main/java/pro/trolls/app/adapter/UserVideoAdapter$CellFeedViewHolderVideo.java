/*
 * Holds the views of one video feed row. It mirrors the image row holder, but has a PlayerView,
 * thumbnail, fullscreen button and seen text in place of the center image and image root. It is
 * typed as a ToroPlayer, the player interface of the Toro library. Its fields stay null until a
 * UserVideoAdapter$CellFeedViewHolderVideo_ViewBinding fills them from the row by id.
 */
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

import pro.trolls.app.R;

public class UserVideoAdapter$CellFeedViewHolderVideo extends RecyclerView.ViewHolder implements ToroPlayer {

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
        @BindView(R.id.thumpnail_image)
        ImageView thumpnail_image;
        @BindView(R.id.fullscreen)
        ImageView fullscreen;

        @BindView(R.id.seen_text)
        TextView seen_text;

        @BindView(R.id.like)
        TextView like;
        @BindView(R.id.comment)
        TextView comment;

        /**
         * Does no binding itself; the binding class assigns the package-private fields after
         * construction.
         */
        protected UserVideoAdapter$CellFeedViewHolderVideo(View view) {
            super(view);
        }

}
