package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

/**
 * Binding for the video card. Every id is required except vBgLike, which is looked up without a
 * type check.
 */
public class NearbyAdapter$CellFeedViewHolderVideo_ViewBinding implements Unbinder {
    public NearbyAdapter$CellFeedViewHolderVideo_ViewBinding(NearbyAdapter.CellFeedViewHolderVideo target, View source) {
        // The field names in these messages appear in the error when a view is missing or of the
        // wrong type, so they should match the field names.
        target.playerView = butterknife.b.c_2.c(source, R.id.player_view, "field \'playerView\'", PlayerView.class);
        target.vImageRoot = butterknife.b.c_2.c(source, R.id.vImageRoot, "field \'vImageRoot\'", RelativeLayout.class);
        target.Profileclick = butterknife.b.c_2.c(source, R.id.Profileclick, "field \'Profileclick\'", RelativeLayout.class);
        target.ivFeedBottom = butterknife.b.c_2.c(source, R.id.ivFeedBottom, "field \'ivFeedBottom\'", TextView.class);
        target.btnComments = butterknife.b.c_2.c(source, R.id.btnComments, "field \'btnComments\'", ImageButton.class);
        target.btnLike = butterknife.b.c_2.c(source, R.id.btnLike, "field \'btnLike\'", ImageButton.class);
        target.btnMore = butterknife.b.c_2.c(source, R.id.btnMore, "field \'btnMore\'", ImageButton.class);
        // vBgLike is a plain View field, so no cast is needed.
        target.vBgLike = butterknife.b.c_2.a(source, R.id.vBgLike, "field \'vBgLike\'");
        target.ivLike = butterknife.b.c_2.c(source, R.id.ivLike, "field \'ivLike\'", ImageView.class);
        target.tsLikesCounter = butterknife.b.c_2.c(source, R.id.tsLikesCounter, "field \'tsLikesCounter\'", TextSwitcher.class);
        target.profilePic = butterknife.b.c_2.c(source, R.id.profilePic, "field \'profilePic\'", CircleImageView.class);
        target.name = butterknife.b.c_2.c(source, R.id.name, "field \'name\'", TextView.class);
        target.group_name = butterknife.b.c_2.c(source, R.id.group_name, "field \'group_name\'", TextView.class);
        target.thumpnail_image = butterknife.b.c_2.c(source, R.id.thumpnail_image, "field \'thumpnail_image\'", ImageView.class);
        target.fullscreen = butterknife.b.c_2.c(source, R.id.fullscreen, "field \'fullscreen\'", ImageView.class);
        target.like = butterknife.b.c_2.c(source, R.id.like, "field \'like\'", TextView.class);
        target.comment = butterknife.b.c_2.c(source, R.id.comment, "field \'comment\'", TextView.class);
        target.seen_text = butterknife.b.c_2.c(source, R.id.seen_text, "field \'seen_text\'", TextView.class);
    }
}
