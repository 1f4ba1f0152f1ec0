/*
 * Shows a user's posts as a grid of thumbnails in a RecyclerView and opens a fullscreen view of a
 * post when its thumbnail is tapped. onCreateViewHolder inflates a cell whose two image views
 * ButterKnife binds into MyViewHolder. onBindViewHolder passes the post at that position to
 * MyViewHolder.bind, which starts the image loads and sets the tap handler. The list given to the
 * constructor is kept by reference, so items, getItemCount and every bind read the caller's list.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;

import social.feed.data.model.Post;

import pro.trolls.app.R;
import pro.trolls.app.activity.FullscreenActivity;
import pro.trolls.app.utils.SessionManager;

public class GridLayoutUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public ArrayList<Post> items;
    public Context context;

    public GridLayoutUserAdapter(Context c, ArrayList<Post> feeds) {
        this.context = c;
        items = feeds;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are marked non-recyclable both here and at creation, so RecyclerView does not
        // give a bound holder to another position. bind therefore sets each cell up from scratch
        // and does not reset earlier loads or listeners.
        holder.setIsRecyclable(false);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.bind(items.get(position), context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        holder.setIsRecyclable(false);
        bindExtras(itemView,holder);
        return holder;
    }

    private void bindExtras(View rootView,MyViewHolder holder) {


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two image views of a grid cell; ButterKnife.bind in the constructor fills them
     * through GridLayoutUserAdapter$MyViewHolder_ViewBinding.
     */
    public  static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.thumbnail1)
        ImageView thumbnail1;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final Post post, final Context context) {
            try {
                // The first request loads the post URL with surrounding whitespace trimmed and
                // "_thumb" appended, so "abc " becomes "abc_thumb". It decodes at 200 by 300,
                // center-crops, skips the fade, shows a grey placeholder and caches on disk with
                // DiskCacheStrategy.ALL.
                com.bumptech.glide.request.RequestOptions mOptionsThumb = new com.bumptech.glide.request.RequestOptions().placeholder(R.color.light_grey).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).disallowHardwareConfig();
                com.bumptech.glide.RequestBuilder thumbRequest = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).load(post.getUrl().trim()+"_thumb").override(200, 300);
                thumbRequest.thumbnail(0.1f);
                com.bumptech.glide.RequestBuilder requestThumb = ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) thumbRequest.centerCrop()).dontAnimate()).apply(mOptionsThumb);
                // Both callbacks return false, which leaves Glide's normal handling of the first
                // target in place.
                requestThumb.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    // When the thumbnail cannot be loaded, the full image is loaded into the second view
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // frame(1000L) asks Glide's video decoder for the frame at 1000
                        // microseconds, so this fallback also yields a still image when the
                        // untrimmed URL points to a video. The fallback is decoded at 200 by 200.
                        com.bumptech.glide.request.RequestOptions mOptionsThumb2 = new com.bumptech.glide.request.RequestOptions().frame(1000L).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(200, 200).disallowHardwareConfig();
                        com.bumptech.glide.RequestBuilder thumbRequest2 = com.bumptech.glide.Glide.with(context).load(post.getUrl());
                        thumbRequest2.thumbnail(0.1f);
                        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) thumbRequest2.centerCrop()).dontAnimate()).apply(mOptionsThumb2).into(thumbnail1);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });

                // An exception thrown while building or starting these requests is caught and
                // dropped, and the tap handler below is still installed.
                requestThumb.into(thumbnail);
            }catch (Exception e){


            }
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SessionManager userPrefs = new SessionManager(context);
                    intent.putExtra("post_user_id", post.getUser().getId());
                    intent.putExtra("post_id", post.getId());
                    intent.putExtra("url", post.getUrl());
                    intent.putExtra("seen", post.getSeenCount());
                    intent.putExtra("like_count", post.getLikeCount());
                    intent.putExtra("comment", post.getCommentCount());
                    // The profile image comes from the signed-in session, not from the post.
                    // "name" carries the comments value as text, and "liked" carries the text of a
                    // Boolean object, so isLiked() must not be null here.
                    intent.putExtra("profile", userPrefs.getProfileImage());
                    intent.putExtra("name", String.valueOf(post.getComments()));
                    intent.putExtra("ratio", String.valueOf(post.getRatio()));
                    intent.putExtra("liked", post.isLiked().toString());
                    intent.putExtra("isUserProfile", true);
                    intent.putExtra("key", post.getKey());
                    context.startActivity(intent);
                }
            });
        }
    }

    public void setItemClickListener(GridLayoutUserAdapter.ItemClickListener itemClickListener) {
    }

    public interface ItemClickListener {


    }
}
