/*
 * Holds the views of one image feed row: the center image, the author picture and name, the group
 * name, the like and comment buttons and texts, and the like animation views. The constructor only
 * calls super, so every field stays null until a UserVideoAdapter$CellFeedViewHolder_ViewBinding
 * is built for this holder and fills the fields from the row by id.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class UserVideoAdapter$CellFeedViewHolder extends RecyclerView.ViewHolder {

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



        @BindView(R.id.like)
        TextView like;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.vImageRoot)
        RelativeLayout vImageRoot;

        /**
         * The fields are package-private so that the binding class in the same package can assign
         * them directly after construction.
         */
        protected UserVideoAdapter$CellFeedViewHolder(View view) {
            super(view);
        }
    }
