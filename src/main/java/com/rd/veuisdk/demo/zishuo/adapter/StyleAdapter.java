/*
 * Shows text styles as Fresco images. Each item's text is loaded as an image Uri at 120 x 120 with
 * auto-rotation. The row at selectedPosition gets the main_orange border and the other rows get
 * the transparent_white one. setSelectedPosition moves the highlight; clicks only go to
 * itemClickListener, so the caller decides whether to select.
 */
package com.rd.veuisdk.demo.zishuo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.demo.zishuo.TextStyleItem;

import java.util.ArrayList;

public class StyleAdapter extends BaseRecyclerAdapter<StyleAdapter.StyleHolder> {
    /**
     * Must not be null, since getItemCount calls size on it directly.
     */
    private ArrayList<TextStyleItem> items;
    /**
     * -1 only until the constructor loads the real colors.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    /**
     * Built once with 120, 120 and reused for every bind.
     */
    private final com.facebook.imagepipeline.common.ResizeOptions resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(120, 120);

    /**
     * The two border colors are read once from the context's resources and reused for every row.
     */
    public StyleAdapter(ArrayList<TextStyleItem> items, Context context) {
        this.items = items;
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
        normalColor = ContextCompat.getColor(context, R.color.transparent_white);
    }

    /**
     * A full refresh is used so that both the old and the new selected rows are redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(StyleHolder h, final int position) {
        final TextStyleItem item = items.get(position);
        // The item's text is parsed as the image Uri.
        com.facebook.imagepipeline.request.ImageRequestBuilder requestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getText()));
        // autoRotate turns each image by the orientation stored with it, so it displays upright.
        requestBuilder.setRotationOptions(com.facebook.imagepipeline.common.RotationOptions.autoRotate());
        // Lets Fresco show a local file's thumbnail before the full image is decoded.
        requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        // The image is decoded at about 120 x 120 instead of its full size, which keeps memory per
        // row small.
        requestBuilder.setResizeOptions(resizeOptions);
        final com.facebook.imagepipeline.request.ImageRequest imageRequest = requestBuilder.build();

        com.facebook.drawee.controller.AbstractDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
        // The view's current controller is passed to the new builder before the new one replaces
        // it.
        controllerBuilder.setOldController(h.iconView.getController());
        // The casts rely on Fresco.newDraweeControllerBuilder returning a
        // PipelineDraweeControllerBuilder; a different builder type would throw ClassCastException
        // here.
        com.facebook.drawee.controller.AbstractDraweeControllerBuilder pipelineBuilder = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) controllerBuilder;
        pipelineBuilder.setImageRequest(imageRequest);
        final com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) pipelineBuilder).build();
        h.iconView.setController(controller);
        // Each bind sets a new listener, which replaces the old one and captures this bind's
        // position and item.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });

        // Both branches write a color back, so a recycled view never keeps the previous row's
        // highlight.
        com.facebook.drawee.generic.RoundingParams params = h.iconView.getHierarchy().getRoundingParams();
        if (selectedPosition == position) {
            params.setBorderColor(selectedColor);
        } else {
            params.setBorderColor(normalColor);
        }
        // Writing the params back is what applies the changed border color to the drawee's
        // hierarchy.
        h.iconView.getHierarchy().setRoundingParams(params);}

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows come from recycler_zishuo_style; the holder looks up its drawee there under
        // sdv_icon.
        return new StyleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_zishuo_style, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StyleHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iconView;

        public StyleHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sdv_icon);
        }
    }
}
