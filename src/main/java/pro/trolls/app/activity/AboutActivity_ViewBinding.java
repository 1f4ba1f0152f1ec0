/*
 * ButterKnife binding that runs the base binding first, then looks up aboutText by
 * R.id.about_text, requiring that view to exist with that type.
 */
package pro.trolls.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import pro.trolls.app.R;

public class AboutActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    target.aboutText = Utils.findRequiredViewAsType(source, R.id.about_text, "field 'aboutText'", TextView.class);
  }
}
