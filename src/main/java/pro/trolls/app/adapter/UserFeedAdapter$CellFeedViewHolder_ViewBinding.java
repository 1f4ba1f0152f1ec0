package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import pro.trolls.app.R;

/**
 * Binds the image row's views. The ids must exist in item_feed_profile, since every field is
 * required.
 */
public class UserFeedAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  public UserFeedAdapter$CellFeedViewHolder_ViewBinding(
      UserFeedAdapter.CellFeedViewHolder target, View source) {
    target.ivFeedCenter = butterknife.internal.Utils.c(source, R.id.ivFeedCenter, "field 'ivFeedCenter'", ImageView.class);
    target.btnMore = butterknife.internal.Utils.c(source, R.id.btnMore, "field 'btnMore'", ImageButton.class);
    target.tsLikesCounter = butterknife.internal.Utils.c(source, R.id.tsLikesCounter, "field 'tsLikesCounter'", TextSwitcher.class);
    target.tsSeenCounter = butterknife.internal.Utils.c(source, R.id.tsSeenCounter, "field 'tsSeenCounter'", TextSwitcher.class);
    target.tsCommentCounter = butterknife.internal.Utils.c(source, R.id.tsCommentCounter, "field 'tsCommentCounter'", TextSwitcher.class);
    target.group_name = butterknife.internal.Utils.c(source, R.id.group_name, "field 'group_name'", TextView.class);
    target.vImageRoot = butterknife.internal.Utils.c(source, R.id.vImageRoot, "field 'vImageRoot'", RelativeLayout.class);
  }
}
