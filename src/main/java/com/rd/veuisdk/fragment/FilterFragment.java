/*
 * Lets the user pick a filter category from a radio group (types 0 to 6) and a filter within it
 * from a horizontal list. Every click reports a type and strength to the host's FilterEditCallback
 * through updateFilterParam. A FilterGroupBuilder supplies the items for each type and takes the
 * clicked value. In edit mode, the radio row is hidden and only group 0 is listed. A clicked
 * item's list position is then used as the type. Otherwise the checked radio button gives the
 * type, and switching buttons reloads the list.
 */
package com.rd.veuisdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DensityUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.fragment.y0.FilterEditCallback;
import com.rd.veuisdk.fragment.y0.FilterGroupBuilder;
import com.rd.veuisdk.ui.ExtCircleSimpleDraweeView;
import com.rd.veuisdk.utils.EditConfigProvider;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.utils.VisualFilterSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜
 */
@SuppressLint("ValidFragment")
public class FilterFragment extends BaseFragment  {

    private FilterEditCallback filterCallback;
    private FilterGroupBuilder filterDataManager;
    private VisualFilterSettings filterParams;
    private int selectedType = 0;
    private FilterTypeAdapter filterAdapter;
    private int selectedStrength = 0;
    private RadioGroup filterGroup;
    private RecyclerView filterList;
    private HorizontalScrollView filterScroll;
    /**
     * Read in onAttach to build the FilterGroupBuilder, so setFromEdit must be called before the
     * fragment is attached for the builder to see it.
     */
    private boolean fromEdit;

    public void setFromEdit(boolean fromEdit) {
        this.fromEdit = fromEdit;
    }

    public int getSelectedStrength() {
        return selectedStrength;
    }
    public int getSelectedTypeValue(){
        return  selectedType;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.filter);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * The saved index becomes the selected type and the saved mode becomes the selected strength.
     * The params must be non-null, since they are dereferenced right away.
     */
    public void setFilterParams(VisualFilterSettings params) {
        filterParams = params;
        selectedType = filterParams.getFilterIndex();
        selectedStrength = filterParams.getFilterMode();
    }

    /**
     * The inverse of getSelectedType. Any type outside 1 to 6, including 0, checks the first
     * button. In edit mode the hidden radio group is left untouched.
     */
    private void checkType(int type) {
        if (fromEdit) {
            return;
        }
        if (type == 1) {
            filterGroup.check(R.id.rbFliterGeTe);
        } else if (type == 2) {
            filterGroup.check(R.id.rbFliterLemo);
        } else if (type == 3) {
            filterGroup.check(R.id.rbFliterLengdiao);
        } else if (type == 4) {
            filterGroup.check(R.id.rbFliterBomo);
        } else if (type == 5) {
            filterGroup.check(R.id.rbFliterYese);
        } else if (type == 6) {
            filterGroup.check(R.id.rbFliterHuaijiu);
        } else {
            filterGroup.check(R.id.rbFliterWuCha);
        }
    }

    /**
     * Unknown or missing checked ids fall back to type 0, the same as the first button.
     */
    private int getSelectedType() {
        int checkedId = filterGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rbFliterWuCha) {
            return 0;
        }
        if (checkedId == R.id.rbFliterGeTe) {
            return 1;
        }
        if (checkedId == R.id.rbFliterLemo) {
            return 2;
        }
        if (checkedId == R.id.rbFliterLengdiao) {
            return 3;
        }
        if (checkedId == R.id.rbFliterBomo) {
            return 4;
        }
        if (checkedId == R.id.rbFliterYese) {
            return 5;
        }
        if (checkedId == R.id.rbFliterHuaijiu) {
            return 6;
        }
        return 0;
    }

    /**
     * Item values 40 and 41 are stored and reported as strengths 1 and 2. Any other value passes
     * through unchanged, so 7 stays 7. The stored pair is what the two getters return.
     */
    private void applyFilter( int type, int value) {
        int strength = value;
        if (value == 40) {
            strength = 1;
        } else if (value == 41) {
            strength = 2;
        }
        selectedType = type;  //滤镜类型
        selectedStrength = strength;  //滤镜强度
        filterCallback.updateFilterParam(type, strength);
    }

    /**
     * 滤镜类型适配器
     */
    class FilterTypeAdapter extends BaseRecyclerAdapter<FilterTypeAdapter.FilterItemHolder> {

        // 滤镜项数据集合
        private List<FilterItem> items;

        // 未选中项的文字颜色
        private int borderColor;

        // 选中项的文字颜色
        private int selectedColor;

        // 选中项显示的进度值
        private int defaultSize = 100;

        public FilterTypeAdapter(Context context) {
            super();
            Resources resources = context.getResources();
            borderColor = resources.getColor(R.color.borderline_color);
            selectedColor = resources.getColor(R.color.main_orange);
            items = new ArrayList<FilterItem>();
        }

        /**
         * Copies the given entries into the adapter's own list. A null or empty argument leaves
         * the list empty.
         */
        public void setItems(List<FilterItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0)
                this.items.addAll(items);
            defaultSize = 100;
            notifyDataSetChanged();
        }

        /**
         * 获取对应滤镜项，越界时返回null
         */
        public FilterItem getItem(int position) {
            // Valid positions run from 0 to size minus 1; anything else, including -1 or any
            // position in an empty list, returns null.
            if (position >= 0 && position <= getItemCount() - 1) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = getInflater(viewGroup.getContext()).inflate(R.layout.fresco_list_item, viewGroup, false);
            // One listener is created per item view and kept in its tag, so a recycled view reuses
            // it and only its position is updated on bind.
            FilterItemClickListener filterListener = new FilterItemClickListener();
            view.setOnClickListener(filterListener);
            view.setTag(filterListener);
            return new FilterItemHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final FilterItemHolder holder, int position) {
            FilterItemClickListener filterListener = (FilterItemClickListener) holder.itemView.getTag();
            // The position must be refreshed on every bind, because recycled views would otherwise
            // report the item they showed before.
            filterListener.setPosition(position);
            FilterItem item = items.get(position);
            // Selected items get full progress, a checked icon and the highlight text color; all
            // others are reset. The else branch is needed so recycled views don't keep an old
            // highlight.
            if (item.selected) {
                holder.iconView.setProgress(defaultSize);
                holder.iconView.setChecked(true);
                holder.captionView.setTextColor(selectedColor);
            } else {
                holder.iconView.setProgress(0);
                holder.iconView.setChecked(false);
                holder.captionView.setTextColor(borderColor);
            }
            holder.iconView.setImageResource(item.iconRes);
            holder.captionView.setText(item.caption);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FilterItemHolder extends RecyclerView.ViewHolder {

            ExtCircleSimpleDraweeView iconView;

            TextView captionView;

            FilterItemHolder(View view) {
                super(view);
                captionView = (TextView) ViewUtils.findViewById(view, R.id.tvItemCaption);
                iconView = (ExtCircleSimpleDraweeView) ViewUtils.findViewById(view, R.id.ivItemImage);
            }
        }

        /**
         * 滤镜项单击监听
         *
         */
        class FilterItemClickListener extends BaseItemClickListener {
            @Override
            public void onClick(View v) {
                int filterValue = getItem(position).value;
                filterDataManager.checkItem(filterValue);
                // In normal mode the type comes from the checked radio button. In edit mode the
                // item's list position serves as the type.
                if (!fromEdit) {
                    applyFilter(getSelectedType(), filterValue);
                } else {
                    applyFilter(position, filterValue);
                }
                // Every row is rebound so each holder redraws from its item's current selected
                // flag.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 滤镜项
     */
    public static class FilterItem {
        boolean selected = false;
        int iconRes;
        String caption;
        int value;

        public FilterItem(int iconRes, String caption, int value) {
            this.iconRes = iconRes;
            this.caption = caption;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
        // The builder is created here with the fromEdit value set at that moment.
        filterDataManager = new FilterGroupBuilder(context, fromEdit);
        filterCallback = (FilterEditCallback) context;
        // Only the EditConfigProvider branch copies the saved index and mode into the selection; a
        // VisualFilterSettings host just keeps the reference.
        if (context instanceof VisualFilterSettings) {
            filterParams = (VisualFilterSettings) context;
        } else if (context instanceof EditConfigProvider) {
            filterParams = ((EditConfigProvider) context).getEditConfig();
            selectedType = filterParams.getFilterIndex();
            selectedStrength = filterParams.getFilterMode();
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_filter, container, false);
        filterList = (RecyclerView) findViewById(R.id.recyclerViewFilter);
        if (!fromEdit) {
            // The extra 15 dp top padding applies only in normal mode, where the type row sits
            // above the list.
            filterList.setPadding(0, DensityUtils.dpToPx(15.0f), 0, 0);
        }
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setItemAnimator(new DefaultItemAnimator());
        filterAdapter = new FilterTypeAdapter(getContext());
        filterList.setAdapter(filterAdapter);
        initViews();
        return rootView;
    }

    private void initViews() {
        filterScroll = (HorizontalScrollView) findViewById(R.id.hsvFilterType);
        filterGroup = (RadioGroup) findViewById(R.id.rgFliter);
        // The stored strength is passed to the builder before any items are loaded into the
        // adapter.
        filterDataManager.checkItem(selectedStrength);
        // Edit mode hides the type row and disables the group, then loads group 0 whatever the
        // saved type is.
        if (fromEdit) {
            filterScroll.setVisibility(View.GONE);
            filterGroup.setEnabled(false);
            setViewShown(R.id.viewMidLine,false);
            filterAdapter.setItems(filterDataManager.getGroup(0));  //将滤镜资源添加至适配器
        } else {
            // In the lite case the type row is hidden as well, but the saved type's group is still
            // loaded and the listener is still attached.
            if (SdkEntry.isLite(getContext())) {
                filterScroll.setVisibility(View.GONE);
                filterGroup.setEnabled(false);
                setViewShown(R.id.viewMidLine,false);
            } else {
                filterScroll.setVisibility(View.VISIBLE);
            }
            // The check runs before the listener is attached, so it does not trigger a reload; the
            // matching group is loaded explicitly on the next line.
            checkType(selectedType);  //设置选择滤镜
            filterAdapter.setItems(filterDataManager.getGroup(selectedType)); //将对应类型滤镜资源添加至适配器
            filterGroup.setOnCheckedChangeListener(checkedChangeListener);
        }

    }
    /**
     * 切换滤镜类型
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Uses the same id-to-type mapping as getSelectedType, falling back to 0 for unknown
            // ids.
            int filterType = 0;   //滤镜类型
            if (checkedId == R.id.rbFliterWuCha) {
                filterType = 0;
            } else if (checkedId == R.id.rbFliterGeTe) {
                filterType = 1;
            } else if (checkedId == R.id.rbFliterLemo) {
                filterType = 2;
            } else if (checkedId == R.id.rbFliterLengdiao) {
                filterType = 3;
            } else if (checkedId == R.id.rbFliterBomo) {
                filterType = 4;
            } else if (checkedId == R.id.rbFliterYese) {
                filterType = 5;
            } else if (checkedId == R.id.rbFliterHuaijiu) {
                filterType = 6;
            }
            // Switching type only reloads the list; no filter is applied until an item is clicked.
            filterAdapter.setItems(filterDataManager.getGroup(filterType));   //将对应滤镜类型资源添加至适配器
        }
    };

}
