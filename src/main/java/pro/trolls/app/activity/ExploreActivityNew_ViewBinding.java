/*
 * Assigns the explore activity's view fields from a source view after the drawer-search parent
 * binding has done its own lookups. Each findRequiredView call throws an exception naming the
 * field when the id is absent, and the AsType variant also throws when the view has another class,
 * so the layout has to hold every id listed here with a matching view type.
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

public class ExploreActivityNew_ViewBinding extends BaseDrawerSearchActivity_ViewBinding {
    private ExploreActivityNew target4;

    /**
     * The source view has to be the one the activity's layout was inflated into, since every field
     * below is read from it.
     */
    public ExploreActivityNew_ViewBinding(ExploreActivityNew target, View source) {
        super(target, source);
        this.target4 = target;
        target.ivUserProfilePhoto = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'", CircleImageView.class);
        target.rvUserProfile = Utils.findRequiredViewAsType(source, R.id.rvUserProfile, "field 'rvUserProfile'", RecyclerView.class);
        target.tlUserProfileTabs = Utils.findRequiredViewAsType(source, R.id.tlUserProfileTabs, "field 'tlUserProfileTabs'", TabLayout.class);
        target.tabFrameLayout = Utils.findRequiredViewAsType(source, R.id.tabFrameLayout, "field 'tabFrameLayout'", FrameLayout.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
        // View-typed fields such as vUserDetails use findRequiredView without a class check,
        // because any view fits them.
        target.vUserDetails = Utils.findRequiredView(source, R.id.vUserDetails, "field 'vUserDetails'");
        target.btnPrivate = Utils.findRequiredViewAsType(source, R.id.btnPrivate, "field 'btnPrivate'", Button.class);

        target.vUserStats = Utils.findRequiredView(source, R.id.vUserStats, "field 'vUserStats'");
        target.vUserProfileRoot = Utils.findRequiredView(source, R.id.vUserProfileRoot, "field 'vUserProfileRoot'");
        target.views_count = Utils.findRequiredViewAsType(source, R.id.views_count, "field 'views_count'", TextView.class);
        target.plugs_count = Utils.findRequiredViewAsType(source, R.id.plugs_count, "field 'plugs_count'", TextView.class);
        target.like_count = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'like_count'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    }
}
