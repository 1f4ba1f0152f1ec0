/*
 * Lists contacts (Author objects) in a RecyclerView. Each row shows the name in tvComment and a
 * round avatar, plus an inbox button that hands the contact's id and name to the ContactCallback.
 * Rows slide and fade in the first time each position is bound, until any one animation ends or
 * setAnimationEnded(true) is called.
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

import java.util.ArrayList;

import social.feed.data.model.Author;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.ContactCallback;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; getItemCount and every bind read this list directly.
     */
    ArrayList<Author> contacts;
    ContactCallback callback;
    private Context context;
    private int avatarSize;

    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private int lastPosition = -1;
    private boolean animationEnded = false;
    private boolean useStartDelay = true;

    public ContactAdapter(Context context, ArrayList<Author> contacts, ContactCallback callback) {

        this.context = context;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        this.contacts= contacts;
        this.callback = callback;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);

        return new CommentViewHolder(view);

    }


    /**
     * Example: positions 0, 1 and 2, bound in order with useStartDelay true, start after 0, 20 and
     * 40 ms; once any of them finishes, later binds skip the animation.
     */
    private void animateEntrance(View view, int position) {
        if (animationEnded) return;
        if (position > lastPosition) {
            lastPosition = position;
            view.setTranslationY(100);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(useStartDelay ? (position * 20) : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationEnded = true;
                        }
                    })
                    .start();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        animateEntrance(viewHolder.itemView, position);
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        final Author author = contacts.get(position);
        holder.tvComment.setText(author.getName());

        // Set on every bind, so the callback receives the author at this position now rather than
        // one from an earlier bind of the same holder.
        holder.inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onContactClick(author.getId(),author.getName());
            }
        });

        // An empty image uses the launcher icon; getImage() must not be null here.
        if (author.getImage().isEmpty()) {

            Picasso.with(context)
                    .load(R.drawable.ic_launcher)
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform2())
                    .into(holder.ivUserAvatar);
        }
        else {

            Picasso.with(context)
                    .load(author.getImage())
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform2())
                    .into(holder.ivUserAvatar);

        }
    }



    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * False lets positions past lastPosition animate again; true stops all further entrance
     * animations.
     */
    public void setAnimationEnded(boolean animationEnded) {
        this.animationEnded = animationEnded;
    }


    /**
     * Bound to the item_contact layout; tvComment holds the contact name.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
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
}
