/*
 * Binds the adapter's own playerView to the player_view id under the given root view, and nulls it
 * on unbind. A missing or wrongly typed view throws during construction, and a second unbind
 * throws IllegalStateException.
 */
package pro.trolls.app.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import pro.trolls.app.R;

public class PublicAdapter_ViewBinding implements Unbinder {
    private PublicAdapter target;

    public PublicAdapter_ViewBinding(PublicAdapter publicAdapter, View view) {
        this.target = publicAdapter;
        publicAdapter.playerView = (PlayerView) Utils.findRequiredViewAsType(view, R.id.player_view, "field 'playerView'", PlayerView.class);
    }

    @Override
    public void unbind() {
        PublicAdapter target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.playerView = null;
    }
}
