/*
 * Builds eleven FilterInfo entries when the object is constructed. Id 0 has no local path, while
 * ids 1 to 10 each copy a PNG from the assets to a temp file and use that file as the entry's
 * local path.
 */
package com.rd.veuisdk.fragment.y0;

import android.content.Context;

import app.device.DensityUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.FilterInfo;
import com.rd.vecore.utils.file.PathUtils;

import java.util.ArrayList;

/**
 * lookup 滤镜列表
 */
public class LookupFilterLoader {
    public ArrayList<FilterInfo> filters = new ArrayList<>();
    private Context context;

    public LookupFilterLoader(Context context) {
        loadFilters(context);
    }

    private void loadFilters(Context context) {
        // Must be assigned before the addFilter calls, because addFilter reads context.
        this.context = context;
        filters.clear();
        addFilter(0, R.drawable.camare_filter_0, R.string.none);
        addFilter(1, R.drawable.lookup1, R.string.lookup1);
        addFilter(2, R.drawable.lookup2, R.string.lookup2);
        addFilter(3, R.drawable.lookup3, R.string.lookup3);
        addFilter(4, R.drawable.lookup4, R.string.lookup4);
        addFilter(5, R.drawable.lookup5, R.string.lookup5);
        addFilter(6, R.drawable.lookup6, R.string.lookup6);
        addFilter(7, R.drawable.lookup7, R.string.lookup7);
        addFilter(8, R.drawable.lookup8, R.string.lookup8);
        addFilter(9, R.drawable.lookup9, R.string.lookup9);
        addFilter(10, R.drawable.lookup10, R.string.lookup10);
    }


    private void addFilter(int id, int image, int name) {
        String srcPath = null;
        // Only ids above 0 get an asset. Example: id 3 copies filter/lookup/lookup3.png to the
        // temp path built from lookup3 and png.
        if (id > 0) {
            String assetName = "lookup" + id;
            srcPath = PathUtils.getTempFilePath(assetName, "png");
            DensityUtils.copyAsset(context.getAssets(), "filter/lookup/" + assetName + ".png", srcPath);
        }
        FilterInfo filterInfo = new FilterInfo(id, image, context.getString(name));
        filterInfo.setLocalPath(srcPath);
        filters.add(filterInfo);
    }

    /**
     * Returns the same list as the public field, so changes a caller makes are shared with this
     * object.
     */
    public ArrayList<FilterInfo> getFilters() {
        return filters;
    }
}
