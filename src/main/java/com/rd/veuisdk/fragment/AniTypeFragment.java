/*
 * Lets the user switch a zoom-out animation on or off for every media object in the given scenes,
 * previews the result at once, and then either stores or reverts the choice. The host context must
 * be both the player and the config provider, because onAttach casts it to each. setScenes must be
 * called before the switch is toggled, because the change listener walks that list. Confirm writes
 * the switch state into the edit config and calls onSure. Cancel puts the switch back to the
 * stored value and then calls onBack.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.EditConfigProvider;

import java.util.List;

/**
 * 动画类型
 * Media animation type
 */

public class AniTypeFragment extends BaseFragment  {
    private EditPlayer editor;
    private List<Scene> scenes;
    private EditConfigProvider settingsProvider;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor=(EditPlayer)context;
        settingsProvider=(EditConfigProvider)context;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ani_type, container, false);
        setupControls();
        return rootView;
    }

    private void setupControls() {
        final Switch swOut = findView(R.id.swAniTypeZoomOut);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.ani_type_zoom_out);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsProvider.getEditConfig().setZoomOut(swOut.isChecked());
                editor.onSure();
            }
        });
        // The switch is set before its change listener is attached further down, so showing the
        // stored value does not reload the player.
        swOut.setChecked(settingsProvider.getEditConfig().isZoomOut());
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the switch back fires the change listener, which rewrites every media's
                // default animation to match the stored setting before leaving.
                if (settingsProvider.getEditConfig().isZoomOut() != swOut.isChecked()) {
                    swOut.setChecked(settingsProvider.getEditConfig().isZoomOut());
                }
                editor.onBack();
            }
        });

        swOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch stays disabled until 800 ms after the reload starts, so another
                // toggle cannot start a second reload during that time.
                swOut.setEnabled(false);
                editor.pause();
                for (Scene scene : scenes) {
                    List<MediaObject> medias = scene.getMediaObjects();
                    for (MediaObject object : medias) {
                        // A checked switch means zoom-out is on, so the default animation is
                        // turned off; unchecking turns the default animation back on.
                        if (isChecked) {
                            object.setDefaultAnimation(false);
                        } else {
                            object.setDefaultAnimation(true);
                        }
                    }
                }
                editor.reload(false);
                editor.start();
                swOut.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swOut.setEnabled(true);
                    }
                }, 800);
            }
        });
    }

}
