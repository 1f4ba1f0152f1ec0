/*
 * Shows the edit actions for one selected clip and forwards them to the hosting activity through
 * MediaEditSession. The rotate, trim, replace and close clicks only call the matching session
 * method. The volume seek bar writes straight into the MediaObject given by setMediaObject.
 * setMediaObject may arrive before or after the view exists, so both it and onViewCreated call
 * refreshVisibility, which does nothing until the clip and the views are both present.
 * onDestroyView drops the clip and the volume layout, so a setMediaObject call made before a new
 * view exists skips the refresh.
 */
package com.rd.veuisdk.fragment.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.utils.MediaEditSession;

/**
 * @description item编辑页面
 */
public class SpliceEditItemFragment extends BaseFragment {

    /**
     * The clip being edited. It is null until setMediaObject runs and again after onDestroyView,
     * and every use checks for null.
     */
    private MediaObject mediaObject;
    private MediaEditSession editCallback;

    private SeekBar factorSeekBar;
    private View trimButton;
    private View volumeLayout;
    private View replaceButton;
    private View rotateButton;

    public static SpliceEditItemFragment newInstance() {
        Bundle args = new Bundle();
        SpliceEditItemFragment fragment = new SpliceEditItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing volumeLayout makes refreshVisibility do nothing until onCreateView looks it up
        // again.
        mediaObject = null;
        volumeLayout = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editCallback = (MediaEditSession) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splice_edit_item_layout, container, false);
        //音量布局
        volumeLayout = findView(R.id.volumeLayout);
        rotateButton = findView(R.id.edit_rotate);
        trimButton = findView(R.id.edit_trim);
        replaceButton = findView(R.id.edit_replace);
        //音量设置
        factorSeekBar = (SeekBar) findView(R.id.sbFactor);
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is applied live while dragging, but only for user changes and only when a
                // clip is set. The setProgress call in refreshVisibility is not a user change, so
                // loading the saved volume does not write it back.
                if (fromUser && mediaObject != null) {
                    mediaObject.setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaObject != null) {
                    // Writes the final position once more when the touch ends, whether or not a
                    // progress change was reported for it.
                    mediaObject.setVolume(seekBar.getProgress());
                }
            }
        });
        return rootView;
    }

    /**
     * May be called before the view exists; in that case the refresh below does nothing and
     * onViewCreated refreshes later.
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        refreshVisibility();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshVisibility();
        //旋转
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.rotateItem();
            }
        });
        //剪切
        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.trimItem();

            }
        });
        //替换
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.replaceItem();

            }
        });
        //关闭
        findView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.closeItem();
            }
        });
    }

    /**
     * volumeLayout serves as the check that the view exists, because onCreateView sets it and
     * onDestroyView clears it. Nothing changes while either the clip or the layout is null.
     */
    private void refreshVisibility() {
        if (this.mediaObject != null && volumeLayout != null) {
            // Video clips show trim and volume, and the clip's saved volume is loaded into the
            // seek bar. Any other media type hides both, and the rotate and replace buttons stay
            // as they are.
            if (mediaObject.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                trimButton.setVisibility(View.VISIBLE);
                factorSeekBar.setProgress(this.mediaObject.getVolume());
                volumeLayout.setVisibility(View.VISIBLE);
            } else {
                trimButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
            }

        }
    }

}
