/*
 * Binds each view field of the target in the constructor: after the superclass binds its own
 * fields, every id is looked up in source and cast to the field's type. A missing id or a view of
 * another type throws at once. Every id listed here therefore has to stay in activity_explore,
 * with the type shown, for PeopleExploreActivityNew to open.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.trolls.app.R;

/**
 * Binds the view fields of PeopleExploreActivityNew from activity_explore, the layout it shares
 * with ExploreActivityNew. The base class binds the drawer and search views first.
 */
public class PeopleExploreActivityNew_ViewBinding extends BaseDrawerSearchActivity_ViewBinding {

    public PeopleExploreActivityNew_ViewBinding(PeopleExploreActivityNew target, View source) {
        super(target, source);
        // Each string only names the field in the error thrown when the id is missing from the
        // layout or its view has a different type.
        target.btnPrivate = Utils.findRequiredViewAsType(source, R.id.btnPrivate, "field 'btnPrivate'", Button.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.ivUserProfilePhoto = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'", CircleImageView.class);
        target.like_count = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'like_count'", TextView.class);
        target.plugs_count = Utils.findRequiredViewAsType(source, R.id.plugs_count, "field 'plugs_count'", TextView.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
        target.rvUserProfile = Utils.findRequiredViewAsType(source, R.id.rvUserProfile, "field 'rvUserProfile'", RecyclerView.class);
        target.tabFrameLayout = Utils.findRequiredViewAsType(source, R.id.tabFrameLayout, "field 'tabFrameLayout'", FrameLayout.class);
        target.tlUserProfileTabs = Utils.findRequiredViewAsType(source, R.id.tlUserProfileTabs, "field 'tlUserProfileTabs'", TabLayout.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        // These three are bound as plain Views, so any view type may carry these ids.
        target.vUserDetails = Utils.findRequiredView(source, R.id.vUserDetails, "field 'vUserDetails'");
        target.vUserProfileRoot = Utils.findRequiredView(source, R.id.vUserProfileRoot, "field 'vUserProfileRoot'");
        target.vUserStats = Utils.findRequiredView(source, R.id.vUserStats, "field 'vUserStats'");
        target.views_count = Utils.findRequiredViewAsType(source, R.id.views_count, "field 'views_count'", TextView.class);
    }
}
