/*
 * Connects the fragment's annotated fields to views, and unbind clears both fields and forgets the
 * fragment.
 */
package pro.trolls.app.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pro.trolls.app.R;

public class UserFeedFragment_ViewBinding implements Unbinder {
    private UserFeedFragment target;


    public UserFeedFragment_ViewBinding(UserFeedFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type, naming the field in the message.
        target.fabCreate = Utils.findRequiredViewAsType(source, R.id.btnCreate, "field 'fabCreate'", FloatingActionButton.class);
        target.clContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'clContent'", CoordinatorLayout.class);
    }

    @Override
    public void unbind() {
        UserFeedFragment target = this.target;
        // Clearing target below makes a second unbind fail here with IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.fabCreate = null;
        target.clContent = null;
    }
}
