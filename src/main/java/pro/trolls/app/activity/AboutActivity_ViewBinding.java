package pro.trolls.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.b.c_2;

import pro.trolls.app.R;

/**
 * Binds AboutActivity's own view on top of the toolbar and logo bound by the parent binding.
 */
public class AboutActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    // The super call binds the base fields first; this adds the about text view.
    target.aboutText = c_2.c(source, R.id.about_text, "field 'aboutText'", TextView.class);
  }
}
