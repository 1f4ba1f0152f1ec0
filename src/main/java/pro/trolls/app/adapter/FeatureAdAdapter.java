/*
 * Shows featured ads as clickable cards in a RecyclerView and records the id of every ad it binds
 * in a seen list kept by SessionManager. onCreateViewHolder loads the session and the seen list
 * into shared fields. onBindViewHolder fills the card and appends the ad's id to that list,
 * writing it back when it grows. A card tap opens FeatureAdInsideActivity with the ad's id. The
 * adapter also acts as a toro CacheManager, keying each position by its FeatureAd object.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import im.ene.toro.CacheManager;

import common.data.model.ads.FeatureAd;

import pro.trolls.app.R;
import pro.trolls.app.activity.FeatureAdInsideActivity;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.SessionManager;

public class FeatureAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CacheManager {

    /**
     * Held by reference; positions index into this list for binds, clicks and cache keys.
     */
    private ArrayList<FeatureAd> ads;
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before it binds any holder; the
     * constructor leaves it and prefs null.
     */
    ArrayList<String> savedIds;
    SessionManager prefs;
    private Context context;

    public FeatureAdAdapter(Context mContext, ArrayList<FeatureAd> justifiedCaptionedModels, LikeListener likeListener) {

        new ArrayList<>();
        context = mContext;
        ads = justifiedCaptionedModels;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CellFeedViewHolder holder;

        RecyclerView.ViewHolder viewHolder;
        // Replaces savedIds with the stored list each time a holder is created. Binds write back
        // whenever they add an id, so the list in memory and the stored list stay the same.
        prefs = new SessionManager(context);
        savedIds = prefs.getSeenList();
        // getItemViewType returns 1 for every position, so only the card branch runs; any other
        // type would return a null holder.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.item_feature_ad, parent, false);
                holder = new CellFeedViewHolder(view);
                setupCardClick(view, holder);
                viewHolder = holder;
                break;
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    public FeatureAd getAd(int position) {
        return ads.get(position);
    }


    private void setupCardClick(View view, CellFeedViewHolder holder) {


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, and taps are ignored while the holder has no
                // adapter position, for example while it is being removed.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;


                Intent i = new Intent(context, FeatureAdInsideActivity.class);
                // Only the ad id goes into the intent, under the key id.
                i.putExtra("id", ads.get(holder.getAdapterPosition()).getId());
                context.startActivity(i);

            }
        });

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every position yields 1 here, so cases 2 and 3 are never reached.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:
                CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
                cellFeedViewHolder.bind(ads.get(position), context);
                break;

            case 2:
                break;

            case 3:
                break;

        }


        // Each bind appends this ad's id if not already present and writes the whole list back.
        if (!savedIds.contains(ads.get(position).getId())) {
            // Example: with [a, b] stored, binding ad c saves [a, b, c], while binding ad a again
            // saves nothing.
            savedIds.add(ads.get(position).getId());
            prefs.setSeenList(savedIds);
        }

    }

    @Override
    public int getItemCount() {

        return ads.size();
    }

    @Override
    public Object getKeyForOrder(int position) {
        return getAd(position);
    }

    @Override
    public int getItemViewType(int position) {

        // A single view type is used for every position.
        return 1;
    }


    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.profilePic)
        ImageView profilePic;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.budget)
        TextView budget;
        @BindView(R.id.applied_count)
        TextView applied_count;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.card_view)
        CardView cardView;


        public CellFeedViewHolder(View view) {

            super(view);
            ButterKnife.bind(this, view);

        }

        /**
         * Fills the card from the ad; the image loads from Picasso's offline cache first, then the
         * network, with the launcher icon as placeholder.
         */
        public void bind(final FeatureAd ad, Context context) {

            getAdapterPosition();
            name.setText(ad.getCompanyName());
            description.setText(ad.getDescription());
            // The count gets a suffix, so 12 is shown as "12 Applied".
            applied_count.setText(ad.getAppliedCount() + " Applied");
            budget.setText(ad.getBudget());
            // Any non-empty image goes through Picasso; getImage() must not be null, since equals
            // is called on it.
            if (!ad.getImage().equals("")) {
                Picasso.with(context)
                        .load(ad.getImage())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.ic_launcher)
                        .resize(120, 120)
                        .centerCrop()
                        .centerCrop()
                        .into(profilePic, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // This retry drops the offline policy, so only this failure path
                                // fetches over the network; on success the cached image stays as
                                // it is.
                                Picasso.with(context)
                                        .load(ad.getImage())
                                        .placeholder(R.drawable.ic_launcher)
                                        .resize(120, 120)
                                        .centerCrop()
                                        .into(profilePic);
                            }
                        });
            } else {
                Picasso.with(context)
                        .load(R.drawable.ic_launcher)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.ic_launcher)
                        .resize(120, 120)
                        .centerCrop()
                        .centerCrop()
                        .into(profilePic);
            }

            String userName = ad.getCompanyName() + ": ";

        }

    }
}
