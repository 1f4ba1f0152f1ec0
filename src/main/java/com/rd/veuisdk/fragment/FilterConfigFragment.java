/*
 * Lets six image adjustments (brightness, contrast, saturation, sharpness, temperature and
 * vignette) be set with a check box and a seek bar each, and mirrors them into the host activity's
 * media parameter object. Each value is a float where NaN means not set. updateViews maps the
 * fields onto bar positions and check states, and the bar listeners map positions back onto the
 * fields. During a drag, every user-driven change writes all fields to the host through pushValue,
 * and releasing the bar commits them with host.reset(). backupParams and restoreParams keep a
 * clone of the host parameters, so a caller can clear the adjustments and later bring them back.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.ExtFilterSeekBar;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.IMediaParamImp;
import com.rd.veuisdk.utils.MediaParamController;

/**
 * 用来设置亮度，对比度，饱和度，锐化，温度，晕影（四个角）
 */
public class FilterConfigFragment extends BaseFragment {

    private CheckBox brightnessCheck;
    private ExtFilterSeekBar brightnessBar;
    /**
     * NaN means unset; values produced by the bar lie in -1..1.
     */
    private float brightness = Float.NaN;

    private CheckBox contrastCheck;
    private ExtFilterSeekBar contrastBar;
    /**
     * NaN means unset; values produced by the bar lie in 0..4.
     */
    private float contrast = Float.NaN;

    private CheckBox saturationCheck;
    private ExtFilterSeekBar saturationBar;
    /**
     * NaN means unset; values produced by the bar lie in 0..2.
     */
    private float saturation = Float.NaN;

    private CheckBox sharpenCheck;
    private ExtFilterSeekBar sharpenBar;
    /**
     * NaN means unset; values produced by the bar lie in 0..1.
     */
    private float sharpness = Float.NaN;

    private CheckBox temperatureCheck;
    private ExtFilterSeekBar temperatureBar;
    /**
     * NaN means unset; values produced by the bar lie in 0..1.
     */
    private float temperature = Float.NaN;

    private CheckBox vignetteCheck;
    private ExtFilterSeekBar vignetteBar;//四个角
    private float vignette = Float.NaN;
    /**
     * updateViews reads only this field, not vignette, to decide whether the vignette row is shown
     * as checked.
     */
    private int vignetteMode = -1;//vignetteBar不为零则为65553,否则为-1

    private CheckBox toningAllCheck;

    /**
     * Set in onAttach; every other method dereferences it without a null check.
     */
    private MediaParamController host;

    public static FilterConfigFragment newInstance() {
        return new FilterConfigFragment();
    }

    /**
     * Read only in initViews, so the setter below takes effect only if it is called before the
     * view is created.
     */
    private boolean toningAllVisible = true;

    public void setToningAllVisible(boolean toningAllVisible) {
        this.toningAllVisible = toningAllVisible;
    }

    public boolean isToningAllChecked() {
        // toningAllCheck is assigned in initViews, so this must not run before onCreateView.
        pushParamsToHost();//在取得值前，先写入
        return toningAllCheck.isChecked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement
        // MediaParamController.
        host = ((MediaParamController) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fiter_config_layout, container, false);
        initViews();
        return rootView;
    }

    private void updateViews() {
        { //亮度
            brightnessBar.setDefaultValue(50);
            // Maps -1..1 onto 0..max: with max 100 and brightness 0.5, v = 100 * 1.5 / 2 = 75. A
            // NaN brightness makes v NaN, which selects the centred, unchecked branch.
            float v = brightnessBar.getMax() * (brightness - (-1f)) / 2f;
            if (Float.isNaN(v)) {
                v = brightnessBar.getMax() / 2f;
                brightnessCheck.setChecked(false);
                brightnessBar.setChangedByHand(false);
            } else {
                brightnessCheck.setChecked(true);
                brightnessBar.setChangedByHand(true);
            }
            brightnessBar.setProgress((int) v);
        }

        { //对比度
            contrastBar.setDefaultValue(25);
            if (Float.isNaN(contrast)) {
                // An unset contrast sits at a quarter of the bar, which the listener maps back to
                // 1.0 (progress * 4 / max).
                contrastBar.setProgress((int) (contrastBar.getMax() * 1 / 4f));
                contrastCheck.setChecked(false);
                contrastBar.setChangedByHand(false);
            } else {
                contrastBar.setChangedByHand(true);
                contrastCheck.setChecked(true);
                // With max 100 and contrast 2, progress is 100 * 2 / 4 = 50.
                contrastBar.setProgress((int) (contrastBar.getMax() * contrast / 4f));
            }

        }

        { //饱和度
            saturationBar.setDefaultValue(50);
            if (Float.isNaN(saturation)) {
                saturationCheck.setChecked(false);
                saturationBar.setChangedByHand(false);
                // The half-way position maps back to 1.0 through progress * 2 / max.
                saturationBar.setProgress((int) (saturationBar.getMax() * 1 / 2f));
            } else {
                saturationCheck.setChecked(true);
                saturationBar.setChangedByHand(true);
                saturationBar.setProgress((int) (saturationBar.getMax() * saturation / 2f));
            }
        }
        { //锐化
            if (Float.isNaN(sharpness)) {
                sharpenCheck.setChecked(false);
                sharpenBar.setChangedByHand(false);
            } else {
                sharpenCheck.setChecked(true);
                sharpenBar.setChangedByHand(true);
            }
            // For a NaN sharpness the product is NaN, and the int cast turns NaN into 0, so an
            // unset value shows as an empty bar; temperature and vignette below behave the same.
            sharpenBar.setProgress((int) (sharpenBar.getMax() * sharpness));
        }

        {
            { //色温
                if (Float.isNaN(temperature)) {
                    temperatureCheck.setChecked(false);
                    temperatureBar.setChangedByHand(false);
                } else {
                    temperatureBar.setChangedByHand(true);
                    temperatureCheck.setChecked(true);
                }
                temperatureBar.setProgress((int) (temperatureBar.getMax() * temperature));
            }
            // A vignette value with mode -1 is still drawn at its position but left unchecked.
            if (-1 != vignetteMode) {//渐晕
                vignetteBar.setChangedByHand(true);
                vignetteCheck.setChecked(true);
            } else {
                vignetteBar.setChangedByHand(false);
                vignetteCheck.setChecked(false);
            }
            vignetteBar.setProgress((int) (vignetteBar.getMax() * vignette));
        }
    }

    /**
     * Null until backupParams runs; restoreParams reads it.
     */
    private IMediaParamImp savedParams = null;


    /**
     * Unlike commitParams, this does not call host.reset(); pushValue(0) writes the NaN fields to
     * the host and passes 0 to setSpeed.
     */
    private void resetValues() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpness = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        vignetteMode = -1;
        updateViews();
        pushValue(0);//只写默认值
    }

    /**
     * The clone is taken before resetValues clears the host parameters, so restoreParams can bring
     * the old values back.
     */
    public void backupParams() {
        savedParams = host.getMediaParam().clone();
        resetValues();
    }

    public void restoreParams() {
        // Without a backup, the current field values are redrawn and committed unchanged.
        if (null != savedParams) {
            brightness = savedParams.getBrightness();
            contrast = savedParams.getContrast();
            saturation = savedParams.getSaturation();
            sharpness = savedParams.getSharpen();
            vignette = savedParams.getVignette();
            temperature = savedParams.getWhite();
            vignetteMode = savedParams.getVignetteId();

        }
        updateViews();
        commitParams();
    }

    /**
     * Called when a drag ends and by restoreParams; the fields are written before host.reset()
     * runs.
     */
    private void commitParams() {
        pushParamsToHost();
        host.reset();
    }

    private void pushParamsToHost() {
        IMediaParamImp param = host.getMediaParam();
        // If the host has no parameter object, nothing is written.
        if (param != null) {
            param.setBrightness(brightness);
            param.setContrast(contrast);
            param.setSaturation(saturation);
            param.setSharpen(sharpness);
            param.setWhite(temperature);
            param.setVignette(vignette);
            param.setVignetteId(vignetteMode);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IMediaParamImp param = host.getMediaParam();

        // When the host has no parameters, the fields keep their NaN defaults and updateViews is
        // not called, so the bars keep their layout state.
        if (param != null) {
            brightness = param.getBrightness();
            contrast = param.getContrast();
            saturation = param.getSaturation();
            sharpness = param.getSharpen();
            vignette = param.getVignette();
            temperature = param.getWhite();
            vignetteMode = param.getVignetteId();
            updateViews();
        }

    }

    private void initViews() {
        toningAllCheck = (CheckBox) findViewById(R.id.cbToningAll);
        // Visibility is decided once, here, from the flag set before view creation.
        if (!toningAllVisible)
            toningAllCheck.setVisibility(View.GONE);
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toning-all box is cleared as soon as reset is tapped, even if the dialog is
                // then cancelled.
                toningAllCheck.setChecked(false);
                showResetDialog();
            }
        });

        brightnessCheck = (CheckBox) findView(R.id.tvFilterBrightness);
        contrastCheck = (CheckBox) findView(R.id.tvFilterContrast);
        saturationCheck = (CheckBox) findView(R.id.tvFilterSaturation);
        sharpenCheck = (CheckBox) findView(R.id.tvFilterSharpen);
        temperatureCheck = (CheckBox) findView(R.id.tvFilterTemperature);
        vignetteCheck = (CheckBox) findView(R.id.tvFiltervignette);

        brightnessBar = (ExtFilterSeekBar) findView(R.id.sbar_brightness);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            void updateValue(int progress, int max) {
                // Inverse of the mapping in updateViews: progress 75 of 100 gives 0.5, and
                // progress 0 gives -1.
                brightness = (progress * 2f / max - 1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags push values; setProgress calls from updateViews report fromUser
                // false, so they do not write back to the host.
                if (fromUser) {
                    updateValue(progress, seekBar.getMax());
                    pushValue(brightness);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brightnessCheck.setChecked(true);
                // Passes the value held before the bar moves, which is NaN if brightness was never
                // set.
                host.applyParam(R.string.filter_config_brightness, brightness);
                brightnessBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputed from the final position so the committed value matches where the bar
                // stopped.
                updateValue(seekBar.getProgress(), seekBar.getMax());
                commitParams();
            }
        });
        contrastBar = (ExtFilterSeekBar) findView(R.id.sbar_contrast);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            void updateValue(int progress, int max) {
                // Progress 25 of 100 gives 1.0, the value an unset contrast is drawn at.
                contrast = (progress * 4f / max);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateValue(progress, seekBar.getMax());
                    pushValue(contrast);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                contrastBar.setChangedByHand(true);
                contrastCheck.setChecked(true);
                host.applyParam(R.string.filter_config_contrast, contrast);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateValue(seekBar.getProgress(), seekBar.getMax());
                commitParams();
            }
        });
        saturationBar = (ExtFilterSeekBar) findView(R.id.sbar_saturation);
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 50 of 100 gives 1.0, the value an unset saturation is drawn at.
                    saturation = (progress * 2f / seekBar.getMax());
                    pushValue(saturation);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saturationCheck.setChecked(true);
                saturationBar.setChangedByHand(true);
                host.applyParam(R.string.filter_config_saturation, saturation);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputed from the final position before committing, as in the other listeners.
                saturation = (seekBar.getProgress() * 2f / seekBar.getMax());
                commitParams();
            }
        });
        sharpenBar = (ExtFilterSeekBar) findView(R.id.sbar_sharpen);
        sharpenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Linear 0..1: progress 30 of 100 gives 0.3.
                    sharpness = (progress * 1f / seekBar.getMax());
                    pushValue(sharpness);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sharpenCheck.setChecked(true);
                sharpenBar.setChangedByHand(true);
                host.applyParam(R.string.filter_config_sharpness, sharpness);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sharpness = (seekBar.getProgress() * 1f / seekBar.getMax());
                commitParams();
            }
        });

        temperatureBar = (ExtFilterSeekBar) findView(R.id.sbar_temperature);
        temperatureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Linear 0..1, the same mapping as sharpness.
                    temperature = (progress * 1f / seekBar.getMax());
                    pushValue(temperature);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                temperatureCheck.setChecked(true);
                temperatureBar.setChangedByHand(true);
                host.applyParam(R.string.filter_config_white_balance, temperature);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                temperature = (seekBar.getProgress() * 1f / seekBar.getMax());
                commitParams();
            }
        });

        vignetteBar = (ExtFilterSeekBar) findView(R.id.sbar_vignette);
        vignetteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private void updateValue(int progress, int max) {
                vignette = (progress * 1f / max);
                // Any position past 0 turns the mode on; dragging back to 0 sets -1, so the next
                // updateViews shows vignette unchecked.
                if (vignette > 0 && vignette <= 1)
                    vignetteMode = 65553;
                else
                    vignetteMode = -1;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Reads the bar's current progress instead of the progress argument; both
                    // carry the same position here.
                    updateValue(seekBar.getProgress(), seekBar.getMax());
                    pushValue(vignette);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                vignetteCheck.setChecked(true);
                vignetteBar.setChangedByHand(true);
                // Like the other bars, this hands the host the value held before the drag begins.
                host.applyParam(R.string.filter_config_vignette, vignette);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateValue(seekBar.getProgress(), seekBar.getMax());
                commitParams();
            }
        });
    }

    /**
     * Every live change rewrites all six fields and the vignette mode, not only the one that
     * moved, then forwards the given value to host.setSpeed.
     */
    private void pushValue(float value) {
        pushParamsToHost();
        host.setSpeed(value);
    }

    private void showResetDialog() {
        String message = getString(R.string.toning_reset_msg);
        // The dialog has an empty title; the cancel listener does nothing.
        DialogToastUtils.showConfirmDialog(getContext(),
                "",
                (message),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button clears the values; it does not restore
                        // toningAllCheck.
                        resetValues();
                    }
                });
    }

}
