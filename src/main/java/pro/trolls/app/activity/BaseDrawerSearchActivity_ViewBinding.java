/*
 * Fills the drawer activity's bound fields after the parent binding runs. It looks up the drawer
 * layout and the navigation view by id, and these lookups throw if a view is missing or of the
 * wrong type. It then reads the avatar size and the profile photo string from resources.
 */
package pro.trolls.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import pro.trolls.app.R;

public class BaseDrawerSearchActivity_ViewBinding extends BaseSearchActivity_ViewBinding {
  private BaseDrawerSearchActivity target;

  public BaseDrawerSearchActivity_ViewBinding(BaseDrawerSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.vNavigation = Utils.findRequiredViewAsType(source, R.id.vNavigation, "field 'vNavigation'", NavigationView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension into a whole number of pixels.
    target.avatarSize = res.getDimensionPixelSize(R.dimen.global_menu_avatar_size);
    target.profilePhoto = res.getString(R.string.user_profile_photo);
  }
}
