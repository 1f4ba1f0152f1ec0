/*
 * ButterKnife binding for BaseActivity: the constructor assigns toolbar and ivLogo, leaving either
 * one null when the layout lacks its id, and unbind clears both fields.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pro.trolls.app.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Both lookups use findOptionalViewAsType(), whereas the About binding uses findRequiredViewAsType() for its view.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivLogo = Utils.findOptionalViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so a second unbind call throws instead of passing
    // silently.
    this.target = null;
    target.toolbar = null;
    target.ivLogo = null;
  }
}
