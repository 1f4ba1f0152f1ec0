/*
 * ButterKnife binding for the drawer activity. After the base binding runs, it finds the drawer
 * layout and navigation view by id, failing with the quoted field name if a view is missing or of
 * another type. It then reads the avatar size in pixels and the profile-photo string from
 * resources.
 */
package pro.trolls.app.activity;

import android.content.res.Resources;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import pro.trolls.app.R;

public class BaseDrawerActivity_ViewBinding extends BaseActivity_ViewBinding {
    private BaseDrawerActivity target;

    public BaseDrawerActivity_ViewBinding(BaseDrawerActivity target, View source) {
        super(target, source);
        this.target = target;
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        target.vNavigation = Utils.findRequiredViewAsType(source, R.id.vNavigation, "field 'vNavigation'", NavigationView.class);
        Resources resources = source.getContext().getResources();
        target.avatarSize = resources.getDimensionPixelSize(R.dimen.global_menu_avatar_size);
        target.profilePhoto = resources.getString(R.string.user_profile_photo);
    }
}
