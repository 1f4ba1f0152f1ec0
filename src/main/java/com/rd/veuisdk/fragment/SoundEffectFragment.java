/*
 * Shows a single-choice list of sound effects and preselects the index the host reports. A click
 * stores the position as the filter index in the host's edit config, reloads the preview and asks
 * the host to apply the music filter. The host activity serves as Callback, EditPlayer and
 * EditConfigProvider at once.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.utils.EditConfigProvider;

/**
 * 音效面板：给配乐选一种声音效果(MusicFilterType的下标)
 */
public class SoundEffectFragment extends BaseFragment {

    /**
     * 宿主给面板的操作
     */
    public interface Callback {
        /**
         * 选中的音频滤镜下标
         */
        int getFilterIndex();

        /**
         * 把选中的音频滤镜用到预览
         */
        void applyMusicFilter();

        FrameLayout getStickerLayer();

        boolean isMirrored();

        void applyBackgroundColor(int color);

        void applyVisualFilter(VisualFilterConfig visualFilterConfig, int position);

        void applyMusicVolume(int position, int progress);

        void setKeepAspect(boolean keepAspect);

        void onTemplateSelected(AETemplateInfo aeTemplateInfo);

        void onBlurChanged(int value);

        void onFilterStrength(float value);
    }

    private Callback callback;
    private EditPlayer player;

    public static SoundEffectFragment newInstance() {
        return new SoundEffectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts need the host activity to implement Callback and EditPlayer.
        callback = (Callback) context;
        player = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo_sound_effect, container, false);
        ListView list = findViewById(R.id.lvZishuoSoundEffect);
        // The row position is the filter index, so the string array's order must match the filter
        // order.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.zishuo_sound_effects)));
        // The host's current index is checked, so reopening the panel shows the active effect.
        list.setItemChecked(callback.getFilterIndex(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((EditConfigProvider) getActivity()).getEditConfig().setFilterIndex(position);
                // The index is saved before the reload, and the filter is applied after it.
                player.reload(true);
                callback.applyMusicFilter();
            }
        });
        findViewById(R.id.btnZishuoSoundDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done confirms through the host player.
                player.onSure();
            }
        });
        return rootView;
    }

    @Override
    public int onBackPressed() {
        // The host player handles back first; the base class decides the return value.
        player.onBack();
        return super.onBackPressed();
    }
}
