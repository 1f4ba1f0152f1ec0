/*
 * Hosts a horizontal filter picker with a strength slider and builds the VisualFilterConfig that
 * is sent to the host's FilterEditCallback. onAttach takes the callback, an optional activity
 * listener and the saved settings from the host context. onCreateView restores the saved index and
 * config and wires the list, the cancel and confirm buttons and the apply-to-all checkbox.
 * onViewCreated sets the slider from the config's intensity. Subclasses supply the layout and
 * handle item clicks through onItemSelected, while applyFilterType and the slider both push the
 * config back through callback.applyFilter.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.FilterActivityListener;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.FilterAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.fragment.y0.FilterEditCallback;
import com.rd.veuisdk.model.ApiInfo;
import com.rd.veuisdk.utils.EditConfigProvider;
import com.rd.veuisdk.utils.VisualFilterSettings;

/**
 * Subclasses must give a layout containing every view id looked up in onCreateView, or the casts
 * and calls there fail.
 */
public abstract class BaseFilterFragment extends BaseFragment {

    protected FilterEditCallback callback;

    protected FilterActivityListener activityListener;
    private RecyclerView filterRecycler;
    private CheckBox applyAllCheck;
    private TextView titleView;
    private TextView valueView;
    private SeekBar strengthBar;
    protected FilterAdapter filterAdapter;
    protected int filterType = 0;
    private VisualFilterSettings filterParams;
    protected int defaultType = 0;
    private int strengthLevel = 0;
    protected boolean applyToAll = false;
    /**
     * Stays NaN until the user drags the slider, so a config built before that carries a NaN
     * intensity, which onViewCreated shows as 100%.
     */
    protected float strength = Float.NaN;
    protected VisualFilterConfig filterConfig = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is set in onAttach, which Android runs before onCreate, so it is already
        // available here.
        filterType = callback.getCurrentFilterId();
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }


    /**
     * Level 0 means no filter; a positive level looks up the adapter item. For example, level 3
     * with an item present builds a config from that item's local path with the current strength,
     * then applies it as level 3.
     */
    void applyFilterType(int level) {
        strengthLevel = level;
        if (level > 0) {
            ApiInfo api_info = filterAdapter.getItem(level);
            if(api_info!=null) {
                filterConfig = new VisualFilterConfig(api_info.getLocalPath());
                filterConfig.setIntensity(strength);
                callback.applyFilter(filterConfig, level);
            }else {
                //找不到对应滤镜项，恢复为无滤镜
                strengthLevel = 0;
                // The missing item is treated as level 0, so both the stored level and the applied
                // level are 0.
                filterConfig = new VisualFilterConfig(strengthLevel);
                callback.applyFilter(filterConfig, strengthLevel);
            }
        } else {
            filterConfig = new VisualFilterConfig(0);
            callback.applyFilter(filterConfig, level);
        }
    }

    @Override
    public int onBackPressed() {
        // While the base fragment's attached flag is set, this returns 1 without calling the base
        // handler.
        if (attached) {
            return 1;
        }
    return super.onBackPressed();
    }


    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    /**
     * Before returning the checkbox state, this writes the current level and config back into the
     * shared settings and sets the mode to 0. It reads the checkbox, so it needs the view to have
     * been created.
     */
    public boolean shouldApplyToAll() {
        if (filterParams != null) {
            filterParams.setFilterIndex(strengthLevel);
            filterParams.setFilterConfig(filterConfig);
            filterParams.setFilterMode(0);
        }
        return applyAllCheck.isChecked();
    }

    public void setFilterParams(VisualFilterSettings params) {
        filterParams = params;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
        // Unchecked cast: the host must implement FilterEditCallback, or a ClassCastException is
        // thrown here.
        callback = (FilterEditCallback) context;

        if (context instanceof FilterActivityListener) {
            activityListener = (FilterActivityListener) context;
        }
        // If the host is itself a VisualFilterSettings, that object takes precedence over the one
        // an EditConfigProvider returns.
        if (context instanceof VisualFilterSettings) {
            filterParams = (VisualFilterSettings) context;
        } else if (context instanceof EditConfigProvider) {
            filterParams = ((EditConfigProvider) context).getEditConfig();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each time the view is rebuilt, the saved index is restored as both the type and the
        // level, so the selection and the slider state match what was last stored.
        if (filterParams != null) {
            filterType = filterParams.getFilterIndex();
            strengthLevel = filterParams.getFilterIndex();
            filterConfig = filterParams.getFilterConfig();
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        titleView = (TextView) findViewById(R.id.tvBottomTitle);
        applyAllCheck = (CheckBox) findViewById(R.id.cbApplyToAll);
        filterRecycler = (RecyclerView) findViewById(R.id.recyclerViewFilter);
        valueView = (TextView) findViewById(R.id.tvFilterValue);
        filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setItemAnimator(new DefaultItemAnimator());
        filterAdapter = new FilterAdapter(getContext());
        titleView.setText(R.string.filter);
        filterAdapter.setEnableNone(true);

        filterAdapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(int position, Object bean) {
               onItemSelected( position);
                // Position 0 is the no-filter entry, so the slider is only usable once a real
                // filter is picked.
                strengthBar.setEnabled(position > 0);
            }
        });
        strengthBar = (SeekBar) findViewById(R.id.sbarStrength);
        strengthBar.setEnabled(strengthLevel > 0);
        filterRecycler.setAdapter(filterAdapter);

        // The checkbox shows only if setApplyToAll(true) ran before the view was created.
        applyAllCheck.setVisibility(applyToAll ? View.VISIBLE : View.GONE);

        findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityListener != null) {
                    activityListener.onCancel();
                }
            }
        });

        findViewById(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityListener != null)
                    activityListener.onSure();
            }
        });
        return rootView;
    }

    public abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        float tmpStrength = Float.NaN;
        if (filterConfig !=null) {
            tmpStrength = filterConfig.getIntensity();
        }
        // Intensity 0.6 becomes progress 60 and the label "60%". A missing config or a NaN
        // intensity shows 100.
        int progress = Float.isNaN(tmpStrength) ? 100 : (int) (tmpStrength * 100);
        strengthBar.setProgress(progress);
        valueView.setText(progress + "%");
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; the setProgress call above does not reapply the filter.
                if (fromUser) {
                    strength = (float) progress / 100.0f;
                    valueView.setText(progress + "%");
                    // Without a config, the drag only updates the label and the stored strength,
                    // which the next applyFilterType uses as its intensity.
                    if (filterConfig !=null) {
                        filterConfig.setIntensity(strength);
                        callback.applyFilter( filterConfig, strengthLevel);
                    }
                }
            }
        });
    }
    /**
     * Called from the list's click listener before the slider's enabled state is updated for that
     * position.
     */
    public abstract void onItemSelected(int position);
}
