package com.rd.veuisdk.demo.zishuo.h;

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
    private ArrayList<TextStyleItem> items;
    /**
     * -1 only until the constructor loads the real colors.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    /**
     * Built once with 120, 120 and reused for every bind.
     */
    private final c.f.h.d.d_2 resizeOptions = new c.f.h.d.d_2(120, 120);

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
        c.f.h.m.c_2 requestBuilder = c.f.h.m.c_2.b(Uri.parse(item.getText()));
        requestBuilder.a(c.f.h.d.e_2.e());
        requestBuilder.a(true);
        requestBuilder.a(resizeOptions);
        final c.f.h.m.b_2 imageRequest = requestBuilder.a();

        c.f.f.d.b_2 controllerBuilder = c.f.f.b.a.c_2.c();
        // The view's current controller is passed to the new builder before the new one replaces
        // it.
        controllerBuilder.a_7(h.iconView.getController());
        c.f.f.d.b_2 pipelineBuilder = (c.f.f.b.a.e_2) controllerBuilder;
        pipelineBuilder.c(imageRequest);
        final c.f.f.d.a_2 controller = ((c.f.f.b.a.e_2) pipelineBuilder).build();
        h.iconView.setController(controller);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemAction(position, item);
                }
            }
        });

        // Both branches write a color back, so a recycled view never keeps the previous row's
        // highlight.
        c.f.f.g.e_2 params = h.iconView.getHierarchy().b();
        if (selectedPosition == position) {
            params.a(selectedColor);
        } else {
            params.a(normalColor);
        }
        h.iconView.getHierarchy().a(params);}

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
