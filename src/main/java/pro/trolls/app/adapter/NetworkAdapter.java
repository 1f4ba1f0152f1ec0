/*
 * Shows a list of Author records in a RecyclerView, one row each, with a name, three counts, an
 * avatar and a connecting line image. The list given to the constructor is kept by reference, so a
 * caller changes that list and calls refresh to redraw every row. onCreateViewHolder builds a
 * CellFeedViewHolder and wires its card tap, which reads the holder's current position and passes
 * that author's id and name to the OnCellClickListener. onBindViewHolder hands the author and the
 * list size to bindNetwork, which fills the texts and loads the avatar through Glide.
 */
package pro.trolls.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.CacheManager;

import java.util.ArrayList;

import social.feed.data.model.Author;

import pro.trolls.app.R;
import pro.trolls.app.utils.SessionManager;

public class NetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private Context context;

    private OnCellClickListener listener;
    /**
     * The empty list here is replaced by the constructor argument, so the adapter works on the
     * caller's own list.
     */
    private ArrayList<Author> networkItems = new ArrayList<Author>();


    public NetworkAdapter(Context context, ArrayList<Author> networkItems, OnCellClickListener listener) {
        this.context=context;
        this.networkItems=networkItems;
        this.listener=listener;
    }


    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * The Author object at the position serves as the key; a position outside the list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    @Override
    public Object getKeyForOrder(int position) {
        return getNetworkItem(position);
    }

    public Author getNetworkItem(int position) {
        return networkItems.get(position);
    }

    private void setCardClickListener(final View view, final CellFeedViewHolder holder) {
        holder.card_view.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder being removed or waiting for a layout has no position; its tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The view passed on is the whole row inflated in onCreateViewHolder, not the
                // tapped card v.
                listener.onCellClick( view,networkItems.get(position).getId(),networkItems.get(position).getName());
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SessionManager sessionManager = new SessionManager(context);

        // getItemViewType returns 1 for every position, so this branch builds every row; any other
        // type would get null back.
        if(viewType == 1){
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_network, parent, false);
            CellFeedViewHolder cf = new CellFeedViewHolder(view);
            setCardClickListener(view,cf);
            return cf;
        }


        return null;
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int itemViewType = getItemViewType(position);
        // The list size goes in as bindNetwork's width argument so the holder can tell whether it
        // is the last row.
        if (itemViewType == 1) {
            ((CellFeedViewHolder) viewHolder).bindNetwork(networkItems.get(position),context,networkItems.size());

        }
    }

    @Override
    public int getItemCount() {
        return networkItems.size();
    }


    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.profilePic)
        CircleImageView profilePic;
        @BindView(R.id.card_view)
        LinearLayout card_view;

        @BindView(R.id.network_line)
        ImageView network_line;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.views_count)
        TextView views_count;
        @BindView(R.id.likes_count)
        TextView likes_count;
        @BindView(R.id.plugs_count)
        TextView plugs_count;

        public CellFeedViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * width is the item count: with 5 authors, the holder at adapter position 4 gets the
         * network_line_last background. getAdapterPosition gives the position the holder holds at
         * this moment.
         */
        public void bindNetwork(Author networkItem, Context context,int width) {
            int position= getAdapterPosition();

            name.setText(networkItem.getName());
            plugs_count.setText(networkItem.getPlugsCount());
            likes_count.setText(networkItem.getLikesCount());
            views_count.setText(networkItem.getViewsCount());
            if(position==width-1){
                network_line.setBackground(context.getResources().getDrawable(R.drawable.network_line_last));
            }

            // An empty image string loads the launcher icon resource in place of a URL, with the
            // same options as a real image.
            if(!networkItem.getImage().equals("")) {

                RequestBuilder<Drawable> builder = Glide.with(context).load(networkItem.getImage());
                builder.thumbnail(0.25f);
                // override decodes the image at 50 by 100 pixels. DiskCacheStrategy.ALL keeps both
                // the source and the resized image on disk. disallowHardwareConfig keeps the
                // bitmap in ordinary memory so its pixels can still be read.
                builder.centerCrop().dontAnimate().apply(new RequestOptions().placeholder(R.drawable.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(50, 100).disallowHardwareConfig()).into(profilePic);

            }else {
                RequestBuilder<Drawable> builder = Glide.with(context).load(Integer.valueOf(R.drawable.ic_launcher));
                builder.thumbnail(0.25f);
                builder.centerCrop().dontAnimate().apply(new RequestOptions().placeholder(R.drawable.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(50, 100).disallowHardwareConfig()).into(profilePic);
            }
        }
    }
    /**
     * data carries the author's id and name the author's name, both taken from the tapped row.
     */
    public interface OnCellClickListener {
        void onCellClick(View v,String data,String name );
    }

}
