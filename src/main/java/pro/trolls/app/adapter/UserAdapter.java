/*
 * Shows a list of posts, each row with a thumbnail image and a detail view that opens
 * FullscreenActivity for that post. onCreateViewHolder inflates item_useradapter and binds its
 * views, and onBindViewHolder hands the post at that position, with the adapter's context, to
 * MyViewHolder.bind. bind starts a Glide image load and sets the click handler. Holders are marked
 * not recyclable both on creation and on each bind.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.activity.FullscreenActivity;
import pro.trolls.app.utils.SessionManager;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used both for the image loads and to start the fullscreen screen, which is why the intent
     * adds FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    /**
     * Read directly for the item count and for each position, so it must be non-null and must not
     * change without the adapter being told.
     */
    public ArrayList<Post> items;

    /**
     * Holds the four views of one row; they are filled by ButterKnife.bind in the constructor,
     * before bind can be called.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.close)
        ImageView close;
        @BindView(R.id.detail)
        TextView detail;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.name)
        TextView name;

        public MyViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final Post post, final Context context) {
            // Any exception while building or starting the image request is swallowed, so the row
            // keeps its current image and the click handler below is still set.
            try {
                RequestOptions options = new RequestOptions().placeholder(R.color.light_grey).diskCacheStrategy(DiskCacheStrategy.ALL).disallowHardwareConfig();
                // The thumbnail URL is the post URL trimmed, with "_thumb" appended, e.g. " p1 "
                // gives "p1_thumb". The image is requested at 200 by 200.
                RequestBuilder create = (RequestBuilder) Glide.with(context).load(post.getUrl().trim() + "_thumb").override(200, 200);
                create.thumbnail(0.1f);
                create = (RequestBuilder) ((RequestBuilder) create.centerCrop()).dontAnimate();
                // The options add a light grey placeholder, caching of all data on disk and no
                // hardware bitmaps.
                create = create.apply(options);
                // Both callbacks return false, so Glide carries on with its normal handling of the
                // target on success and on failure.
                create.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        RequestOptions options = new RequestOptions().frame(1000L).override(200, 200).disallowHardwareConfig();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                create.into(image);
            } catch (Exception e) {
            }
            // The handler captures this row's post and context, so each bind sets a listener for
            // the post now shown.
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting from a context that is not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SessionManager sessionManager = new SessionManager(context);
                    // The extras pass the post's ids, URL, counts, key and ratio, so the
                    // fullscreen screen can show the post without reloading it first.
                    intent.putExtra("post_user_id", post.getUser().getId());
                    intent.putExtra("post_id", post.getId());
                    intent.putExtra("url", post.getUrl());
                    intent.putExtra("seen", post.getSeenCount());
                    intent.putExtra("like_count", post.getLikeCount());
                    intent.putExtra("comment", post.getCommentCount());
                    intent.putExtra("profile", sessionManager.getProfileImage());
                    intent.putExtra("name", String.valueOf(post.getComments()));
                    // liked goes as the Boolean's string form, e.g. "true"; isUserProfile is
                    // always true from this adapter.
                    intent.putExtra("liked", post.isLiked().toString());
                    intent.putExtra("isUserProfile", true);
                    intent.putExtra("key", post.getKey());
                    intent.putExtra("ratio", post.getRatio());
                    context.startActivity(intent);
                }
            });
        }
    }

    public UserAdapter(Context context, ArrayList<Post> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Recycling is switched off again on every bind, so a bound row never goes back to the
        // pool while it shows a post.
        holder.setIsRecyclable(false);
        ((MyViewHolder) holder).bind((Post) this.items.get(i), this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_useradapter, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        // Kept out of the recycle pool from creation, so each row keeps the image request and
        // listener set in bind.
        myViewHolder.setIsRecyclable(false);
        attachHolder(inflate, myViewHolder);
        return myViewHolder;
    }

    private void attachHolder(View view, MyViewHolder myViewHolder) {
    }

    @Override
    public int getItemCount() {
        // One row per post in items; an empty list gives an empty list view.
        return this.items.size();
    }
}
