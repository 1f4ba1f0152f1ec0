/*
 * Shows posts as a grid of thumbnails. Each cell asks Glide for a small image, and if that fails
 * it loads a frame of the full post media into a second image view. Tapping the first image opens
 * FullscreenActivity with the post's ids, counts, url and flags as extras. Holders are marked not
 * recyclable both at creation and at bind, so RecyclerView does not return them to its pool for
 * reuse.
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

import com.bumptech.glide.Glide;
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

public class GridLayoutExploreAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Context context;
    /**
     * Held by reference; binds and getItemCount read this list directly.
     */
    public ArrayList<Post> items;

    public GridLayoutExploreAdapter(Context context, ArrayList<Post> items) {

        this.context = context;
        this.items = items;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        holder.setIsRecyclable(false);
        MyViewHolder model = (MyViewHolder) holder;
        model.bind(items.get(position), context);

    }

    public void setListener(GridItemListener listener) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent's context rather than the adapter's context field.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        holder.setIsRecyclable(false);
        setupItemView(view, holder);
        return holder;
    }


    private void setupItemView(View view, MyViewHolder holder) {

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumbnail1)
        ImageView thumbnail1;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;

        public MyViewHolder(View view) {

            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final Post post, final Context context) {

            try {

                // Used by the thumbnail request: a grey placeholder while loading, both the source
                // and the resized result cached on disk, and no hardware bitmaps.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.light_grey)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .disallowHardwareConfig();

                // Load the thumbnail first; fall back to the full image if it fails
                Glide.with(context)
                        .load(post.getUrl().trim() + "_thumb")
                        .override(200, 300)
                        .thumbnail(.1f)
                        .centerCrop()
                        .dontAnimate()
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {

                            // Example: for a url " x ", the first request loaded "x_thumb", while
                            // this fallback loads " x " untrimmed into thumbnail1. It asks for the
                            // frame at 1000 microseconds, which Glide uses when the source is a
                            // video. Returning false leaves Glide to finish the failed request on
                            // thumbnail as usual.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


                                RequestOptions options = new RequestOptions()
                                        .frame(1000L)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(200, 300)
                                        .disallowHardwareConfig();

                                Glide.with(context)
                                        .load(post.getUrl())

                                        .apply(options)
                                        .into(thumbnail1);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // false lets Glide put the drawable into thumbnail itself.
                                return false;
                            }
                        })

                        .into(thumbnail);

            } catch (Exception e) {

            }


            // This line is reached even when building the load threw, because the catch above
            // swallows the exception. Only thumbnail opens the post, not thumbnail1.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SessionManager session = new SessionManager(context);
                    // post.getUser() must not be null here.
                    intent.putExtra("post_user_id", post.getUser().getId());
                    intent.putExtra("post_id", post.getId());
                    intent.putExtra("url", post.getUrl());
                    intent.putExtra("seen", post.getSeenCount());
                    intent.putExtra("like_count", post.getLikeCount());
                    intent.putExtra("comment", post.getCommentCount());
                    intent.putExtra("profile", session.getProfileImage());
                    intent.putExtra("name", String.valueOf(post.getComments()));
                    intent.putExtra("ratio", post.getRatio());
                    // isLiked() must not be null, since toString is called on its result.
                    intent.putExtra("liked", post.isLiked().toString());
                    intent.putExtra("isUserProfile", true);
                    intent.putExtra("key", post.getKey());
                    context.startActivity(intent);
                }
            });

        }

    }

    public interface GridItemListener {

    }
}
