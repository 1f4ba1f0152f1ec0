/*
 * An abstract RecyclerView adapter base that leaves item count, holder creation and binding to
 * subclasses. It declares a photo cell holder whose image and frame fields are filled by id
 * through a separate binding class.
 */
package pro.trolls.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import pro.trolls.app.R;

public abstract class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();


    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPhoto)
        ImageView ivPhoto;
        @BindView(R.id.flRoot)
        FrameLayout flRoot;

        protected PhotoViewHolder(View view) {
            super(view);
        }
    }


    public void setLoading(boolean isLoading) {
        throw null;
    }
}
