/*
 * Lists authors as rows showing a name and a round avatar. onCreateViewHolder inflates a row whose
 * holder caches the name and avatar views. onBindViewHolder fills them from the Author at that
 * position. The avatar is loaded with Picasso, which sets the image on the view once loading
 * finishes, with the launcher icon shown until then.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Calendar;

import social.feed.data.model.Author;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;

public class CreateGroupAdapter
        extends RecyclerView.Adapter<CreateGroupAdapter.CreateGroupViewHolder> {

    private ArrayList<Author> groups;
    private Context context;

    public CreateGroupAdapter(Context context, ArrayList<Author> groups) {
        this.context = context;
        this.groups = groups;
        String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void onBindViewHolder(CreateGroupViewHolder holder, int position) {
        Author group = groups.get(position);
        holder.nameView.setText(group.getName());
        // An empty image string loads the launcher icon instead, through the same placeholder,
        // 120x120 center-crop and circle transform, so every row gets an avatar of the same shape.
        if (!group.getImage().equals("")) {
            RequestCreator img_req = Picasso.with(context).
                    load(group.getImage());
            img_req.placeholder(R.drawable.ic_launcher);
            // Avatars are decoded at 120x120 and rounded by CircleTransform2.
            img_req.resize(120, 120);
            // centerCrop after resize scales the image to cover 120x120 and trims the overflow, so
            // the circle transform always receives a square.
            img_req.centerCrop();
            img_req.transform(new CircleTransform2());
            img_req.into(holder.avatarView);
        } else {
            RequestCreator img_req = Picasso.with(context).
                    load(R.drawable.ic_launcher);
            img_req.placeholder(R.drawable.ic_launcher);
            img_req.resize(120, 120);
            img_req.centerCrop();
            img_req.transform(new CircleTransform2());
            img_req.into(holder.avatarView);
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

    /**
     * Caches the row's name and avatar views so binding does not search the layout again.
     */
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
