/*
 * Assigns UserProfileSmallActivity's view fields by id from the inflated layout, after the base
 * class binds its own fields. Each lookup searches source for the id. Typed fields are cast to
 * their declared class. Butter Knife's Utils throws when a required view is absent, naming the
 * quoted field in the message.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

public class UserProfileSmallActivity_ViewBinding extends BaseActivity_ViewBinding {
    private UserProfileSmallActivity target;

    public UserProfileSmallActivity_ViewBinding(UserProfileSmallActivity target, View source) {
        // Base bindings run first, so inherited fields are set before this activity's own.
        super(target, source);
        this.target = target;

        // Each of these assignments fails if its id is missing from the layout or the view has a
        // different class.
        target.ivUserProfilePhoto = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'", CircleImageView.class);
        target.rvUserProfile = Utils.findRequiredViewAsType(source, R.id.rvUserProfile, "field 'rvUserProfile'", RecyclerView.class);
        target.tlUserProfileTabs = Utils.findRequiredViewAsType(source, R.id.tlUserProfileTabs, "field 'tlUserProfileTabs'", TabLayout.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
        // These three are bound as plain View, with no cast.
        target.vUserDetails = Utils.findRequiredView(source, R.id.vUserDetails, "field 'vUserDetails'");
        target.vUserStats = Utils.findRequiredView(source, R.id.vUserStats, "field 'vUserStats'");
        target.vUserProfileRoot = Utils.findRequiredView(source, R.id.vUserProfileRoot, "field 'vUserProfileRoot'");
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageButton.class);
        target.inbox = Utils.findRequiredViewAsType(source, R.id.inbox, "field 'inbox'", ImageButton.class);
        target.inbox_text = Utils.findRequiredViewAsType(source, R.id.inbox_text, "field 'inbox_text'", TextView.class);
        target.inbox_layout = Utils.findRequiredViewAsType(source, R.id.inbox_layout, "field 'inbox_layout'", LinearLayout.class);
        target.views_count = Utils.findRequiredViewAsType(source, R.id.views_count, "field 'views_count'", TextView.class);
        target.plugs_count = Utils.findRequiredViewAsType(source, R.id.plugs_count, "field 'plugs_count'", TextView.class);
        target.like_count = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'like_count'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.tick = Utils.findRequiredViewAsType(source, R.id.tick, "field 'tick'", ImageView.class);
    }
}
