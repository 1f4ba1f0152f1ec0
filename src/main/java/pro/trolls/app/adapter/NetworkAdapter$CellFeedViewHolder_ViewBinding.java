/*
 * Looks up the seven views of a network row inside the given root view and assigns each one to the
 * matching field of a NetworkAdapter.CellFeedViewHolder. Utils.findRequiredViewAsType throws with
 * a message naming the field when an id is absent or has another view type, so the row layout must
 * hold all seven ids with these types.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class NetworkAdapter$CellFeedViewHolder_ViewBinding implements Unbinder {
  public NetworkAdapter$CellFeedViewHolder_ViewBinding(NetworkAdapter.CellFeedViewHolder holder, View view) {
    holder.card_view = Utils.findRequiredViewAsType(view, R.id.card_view, "field 'card_view'", LinearLayout.class);
    holder.profilePic = Utils.findRequiredViewAsType(view, R.id.profilePic, "field 'profilePic'", CircleImageView.class);
    holder.name = Utils.findRequiredViewAsType(view, R.id.name, "field 'name'", TextView.class);
    holder.likes_count = Utils.findRequiredViewAsType(view, R.id.likes_count, "field 'likes_count'", TextView.class);
    holder.views_count = Utils.findRequiredViewAsType(view, R.id.views_count, "field 'views_count'", TextView.class);
    holder.plugs_count = Utils.findRequiredViewAsType(view, R.id.plugs_count, "field 'plugs_count'", TextView.class);
    holder.network_line = Utils.findRequiredViewAsType(view, R.id.network_line, "field 'network_line'", ImageView.class);
  }
  
   /**
    * Clears nothing, so the holder's view fields stay set after unbind is called.
    */
   @Override
  public void unbind() {}
}
