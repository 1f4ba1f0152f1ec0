/*
 * Shows comments in a RecyclerView, one row per Comment with the author name, the text and a round
 * avatar, and slides rows in as they first appear. Each bind compares the comment's user id with
 * the logged-in user id from SessionManager and shows the delete button only for the user's own
 * comments. Tapping that button goes through DeleteClickListener's confirm dialog, whose Yes
 * button calls deleteComment to POST the comment id to the server. lastPosition and animationEnded
 * are shared between animateEntrance and the public setters, so callers decide which rows still
 * animate.
 */
package pro.trolls.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Log;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Comment;

import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.utils.CircleTransform2;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after refresh
     * or another notify call.
     */
    ArrayList<Comment> comments;
    Context context;
    /**
     * Pixel size read once from the comment_avatar_size dimension; every avatar is resized to this
     * square before the circle transform.
     */
    private int avatarSize;

    /**
     * Highest position that has already started its entrance animation; -1 means none, so position
     * 0 animates on the first bind.
     */
    private int lastPosition = -1;
    /**
     * Set once any entrance animation finishes; after that animateEntrance returns at once until
     * setAnimationEnded(false) is called.
     */
    private boolean animationEnded = false;
    /**
     * When true, each row waits 20 ms per position before animating, so the rows enter one after
     * another.
     */
    private boolean useStartDelay = true;

    public CommentsAdapter(Context context, ArrayList<Comment> comments, LikeListener likeListener) {

        this.context = context;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
        this.comments = comments;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        holder.setIsRecyclable(false);
        setupDeleteButton(view,holder);
        return new CommentViewHolder(view);

    }


    public void setUseStartDelay(boolean useStartDelay) {
        this.useStartDelay = useStartDelay;
    }

    /** A comment is being sent: its row, added when the backend answers, animates in at once. */
    public void onCommentSend() {
        // Example: with 5 comments lastPosition becomes 4, so the row at position 5 is the next
        // one past it and animates when bound, while rows 0 to 4 do not.
        lastPosition = comments.size() - 1;
    }

    public void refresh() {

        // Rebinds every row, but rows at or below lastPosition do not animate again.
        notifyDataSetChanged();
    }

    /**
     * The listener set here does nothing; onBindViewHolder replaces it with a DeleteClickListener
     * for the comment actually shown.
     */
    private void setupDeleteButton(View view,CommentViewHolder holder) {

        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

    }


    /**
     * A row animates only when its position is past lastPosition: it starts 100 px lower and fully
     * transparent, then slides up and fades in over 300 ms. Example: binding position 3 with
     * lastPosition 2 and useStartDelay true sets lastPosition to 3 and waits 60 ms before
     * starting.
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
                            // This flag is shared by all rows, so the first row to finish stops
                            // every row bound afterwards from animating.
                            animationEnded = true;
                        }
                    })
                    .start();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Runs on the item view before the holder fields are filled.
        animateEntrance(viewHolder.itemView, position);
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        final Comment comment = comments.get(position);
        holder.tvComment.setText(comment.getText());
        holder.tvName.setText(comment.getUser().getName());

        // A fresh SessionManager is built on every bind to read the logged-in user id.
        SessionManager prefs = new SessionManager(context);
        Log.e("CommentsAdapter", "comment user id " + comment.getUser().getId());
        Log.e("CommentsAdapter", "main user id " + prefs.getUserId());

        // The comment's user id must not be null, since equals is called on it.
        if (!comment.getUser().getId().equals(prefs.getUserId())) {
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind, so it always carries the comment currently
        // shown in this row.
        holder.delete.setOnClickListener(new DeleteClickListener(this, comment));

        // An empty image string falls back to the launcher icon, and getImage() must not be null.
        // Both branches crop and resize to avatarSize and draw the result round.
        if (comment.getUser().getImage().isEmpty()) {

            Picasso.with(context)
                    .load(R.drawable.ic_launcher)
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform2())
                    .into(holder.ivUserAvatar);
        }
        else {

            Picasso.with(context)
                    .load(comment.getUser().getImage())
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform2())
                    .into(holder.ivUserAvatar);

        }
    }

    /**
     * POSTs the comment id as a form parameter to the session's server address plus
     * /delete_comment, with the API key in the Authorization header. The reply is only logged.
     * Neither the comments list nor the rows change here, so the comment stays on screen until the
     * list is changed and refreshed.
     */
    public void deleteComment(final String comment_id) {

        Log.e("DeletePost", "error: false  ");
        SessionManager session = new SessionManager(context);
        String url = session.getServerIp() + "/delete_comment";

        Request<String> strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("CommentActivity", "Delete Comment: " + response);
                try {

                    // Expects a JSON body with a boolean error field; a body that is not such JSON
                    // lands in the catch and is ignored.
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");

                    if (!error) {
                        Log.e("DeletePost", "error: false  ");

                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, for example on a timeout
                // or with no connection; here it is only logged.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("CommentActivity", "Volley error: " + error.getMessage() + ", code: " + networkResponse + "  error:  " + error.toString());
            }

        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                SessionManager session = new SessionManager(context);
                params.put("Authorization", session.getApiKey());
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comment_id", comment_id);


                Log.e("Delete Comment", "Params: " + params.toString());
                return params;
            }
        };


        // Zero is passed as the retry policy's initial timeout in milliseconds, together with the
        // library's default retry count and backoff multiplier.
        int socketTimeout = 0;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


    /**
     * Passing false lets rows past lastPosition animate again; passing true stops all further
     * entrance animations.
     */
    public void setAnimationEnded(boolean animationEnded) {
        this.animationEnded = animationEnded;
    }


    public void release() {

    }


    /**
     * ButterKnife.bind in the constructor fills these fields through the matching ViewBinding
     * class.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivUserAvatar)
        ImageView ivUserAvatar;
        @BindView(R.id.tvComment)
        TextView tvComment;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.delete)
        ImageButton delete;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
