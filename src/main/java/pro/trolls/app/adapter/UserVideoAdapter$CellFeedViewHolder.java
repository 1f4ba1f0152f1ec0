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

/**
 * Row holder for image posts; every field is filled by the matching _ViewBinding class from the
 * inflated row, so each field needs a view with the bound id in that layout.
 */
public class UserVideoAdapter$CellFeedViewHolder extends RecyclerView.ViewHolder {

        @BindView
        ImageView ivFeedCenter;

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
        TextView like;
        @BindView
        TextView comment;
        @BindView
        RelativeLayout vImageRoot;

        /**
         * Passes null as the item view; a usable holder must be built with a real row view
         * instead.
         */
        protected UserVideoAdapter$CellFeedViewHolder() {
            super(null);
        }
    }
