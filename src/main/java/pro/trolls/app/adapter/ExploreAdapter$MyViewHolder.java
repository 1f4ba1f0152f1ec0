/*
 * Holder for an explore grid cell with two image views. Its constructor does not bind them, so the
 * fields stay null unless the matching ViewBinding fills them.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import pro.trolls.app.R;

public class ExploreAdapter$MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.thumbnail1)
        ImageView thumbnail1;
        @BindView(R.id.thumbnail)
        ImageView thumbnail;

        protected ExploreAdapter$MyViewHolder(View view) {
            super(view);
        }
    }
