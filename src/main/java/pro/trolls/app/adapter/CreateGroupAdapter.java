package pro.trolls.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.j.a.t;
import c.j.a.x;

import java.util.ArrayList;
import java.util.Calendar;

import data.model.app.entity.Author;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform;

/**
 * Lists authors with a name and a circular avatar for group creation.
 */
public class CreateGroupAdapter
        extends RecyclerView.Adapter<CreateGroupAdapter.CreateGroupViewHolder> {

    private ArrayList<Author> groups;
    private Context context;

    public CreateGroupAdapter(Context context, ArrayList<Author> groups) {
        this.context = context;
        this.groups = groups;
        // The result is discarded, so this call has no effect.
        String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void onBindViewHolder(CreateGroupViewHolder holder, int position) {
        Author group = groups.get(position);
        holder.nameView.setText(group.getName());
        // Throws if getImageUrl returns null; only an empty string uses the launcher icon.
        if (!group.getImageUrl().equals("")) {
            x img_req = t.a(context).
                    a(group.getImageUrl());
            img_req.a(R.drawable.ic_launcher);
            // Avatars are decoded at 120x120 and rounded by CircleTransform.
            img_req.a(120, 120);
            img_req.a();
            img_req.a(new CircleTransform());
            img_req.a(holder.avatarView);
        } else {
            x img_req = t.a(context).
                    a(R.drawable.ic_launcher);
            img_req.a(R.drawable.ic_launcher);
            img_req.a(120, 120);
            img_req.a();
            img_req.a(new CircleTransform());
            img_req.a(holder.avatarView);
        }
    }

    @Override
    public CreateGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.create_group_list_row, parent, false);
        return new CreateGroupViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class CreateGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        ImageView avatarView;

        public CreateGroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (ImageView) itemView.findViewById(R.id.profilePic);
        }
    }

}
