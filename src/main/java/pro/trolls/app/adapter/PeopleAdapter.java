/*
 * Shows Author records as people rows, each with a round avatar, a name and an inbox button, and
 * reports taps to a PeopleClickListener. A tap on the name or the avatar calls onProfileClick, and
 * a tap on the inbox calls onChatClick, each with the author's id and name. Rows slide up and fade
 * in as they are first bound, until the first of those animations ends. Avatars load through
 * Picasso at a square size read from resources.
 */
package pro.trolls.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import social.feed.data.model.Author;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.PeopleClickListener;

public class PeopleAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PeopleClickListener listener;
    ArrayList<Author> comments;
    /**
     * Highest position that has started an animation; -1 means none yet.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Set by the end of the first row animation, which then stops all later row animations.
     */
    private boolean animationFinished = false;


    public PeopleAdapter(Context context, ArrayList<Author> comments, PeopleClickListener listener) {
        this.context = context;
        // Read once here, so both avatar loads resize to the same square edge in pixels.
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_people, parent, false);

        // Return a new holder instance
        CommentViewHolder viewHolder = new CommentViewHolder(itemView);
        return viewHolder;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Only a position above every earlier one animates, so scrolling back up never replays a row.
     * When the first screen binds rows 0 to 7 in one pass, they start 0, 20 … 140 ms apart. Row 0
     * ends at 300 ms, and from then on rows bound by scrolling appear with no animation.
     */
    private void animateItem(View view, int position) {
        if (animationFinished) { return; }
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            // The row starts 100 pixels lower and fully transparent, then moves to its place over
            // 300 ms.
            view.setTranslationY(100);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(staggerEnabled ? (position * 20) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Any row's end sets this, so the first animation to finish turns
                            // animation off.
                            animationFinished = true;
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Runs on every bind, including a recycled view; the position check inside keeps old rows
        // still.
        animateItem(viewHolder.itemView, position);

        CommentViewHolder holder = (CommentViewHolder) viewHolder;

        // The listeners are set again on every bind and capture this author, so a recycled holder
        // reports the author it shows now and not an earlier one.
        final Author author = comments.get(position);
        holder.tvComment
                .setText(author.getName());
        holder.inbox
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChatClick(author.getId(),author.getName());
                    }
                });
        holder.tvComment.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClick(author.getId(),author.getName());
            }
        });
        holder.ivUserAvatar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClick(author.getId(),author.getName());
            }
        });

        // An empty image string loads the launcher icon instead. Both branches set resize before
        // into, which Picasso's centerCrop needs, and then cut the result to a circle.
        if(author.getImage().isEmpty()) {
            RequestCreator builder = Picasso.with(context).load(R.drawable.ic_launcher);
            builder.centerCrop();
            builder.resize(avatarSize, avatarSize);
            builder.transform(new CircleTransform2());
            builder.into(holder.ivUserAvatar);
        }else{

                RequestCreator builder = Picasso.with(context).load(author.getImage());
                builder.centerCrop();
                builder.resize(avatarSize, avatarSize);
                builder.transform(new CircleTransform2());
                builder.into(holder.ivUserAvatar);

        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.ivUserAvatar)
        ImageView ivUserAvatar;
        @BindView(R.id.tvComment)
        TextView tvComment;
        @BindView(R.id.inbox)
        ImageButton inbox;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    private int avatarSize;
    private Context context;
    /**
     * Passing false lets rows animate again, but lastAnimatedPosition is not reset, so only
     * positions above the highest one animated so far will move.
     */
    public void setAnimationFinished(boolean animationFinished) {
        this.animationFinished = animationFinished;
    }
    /**
     * While true, each row's start delay grows by 20 ms per position, so row 5 waits 100 ms.
     */
    private boolean staggerEnabled = true;
}
