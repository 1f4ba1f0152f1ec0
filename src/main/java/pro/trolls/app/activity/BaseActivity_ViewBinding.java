package pro.trolls.app.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.b.c_2;

import pro.trolls.app.R;

/**
 * Binds the shared toolbar and logo; subclass bindings call this constructor first.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Both lookups use b(), whereas the About binding uses c() for its view.
    target.toolbar = c_2.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivLogo = c_2.b(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
  }
}
