/*
 * Keeps all binding and data handling of CreateGroupAdapter and changes only the row layout, which
 * it inflates into each CreateGroupViewHolder.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import social.feed.data.model.Author;

import pro.trolls.app.R;

/**
 * Shows the users picked for a new group as the people list does (circular avatar and name), in
 * the narrow cells of the selection strip and the members grid.
 */
public class SelectedUsersAdapter extends CreateGroupAdapter {

    public SelectedUsersAdapter(Context context, ArrayList<Author> users) {
        super(context, users);
    }

    @Override
    public CreateGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached (false), because
        // RecyclerView attaches each row itself.
        return new CreateGroupViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.selected_users_list_row, parent, false));
    }
}
