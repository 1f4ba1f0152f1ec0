/*
 * Shows the style bar of the editing screen. Three radio buttons choose a rotate, horizontal or
 * vertical StyleOption, a horizontal list picks a style item, and six more buttons go to the host
 * through Callback. Style type, selected item and the apply-on-create flag live in the
 * InscriptionManager singleton. onCreateView reads them before radioCheckout binds views, and
 * onViewCreated then runs installListener to build the adapter and the three StyleOption objects
 * that onClick passes on. Each choice is written back to the manager, so a recreated fragment
 * restores it.
 */
package com.rd.veuisdk.demo.zishuo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DensityUtils;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.demo.zishuo.adapter.StyleAdapter;
import com.rd.veuisdk.demo.zishuo.style.HorizontalStyle;
import com.rd.veuisdk.demo.zishuo.style.RotateStyle;
import com.rd.veuisdk.demo.zishuo.style.StyleOption;
import com.rd.veuisdk.demo.zishuo.style.VerticalStyle;
import com.rd.veuisdk.fragment.BaseFragment;

import java.util.ArrayList;

public class TextStyleFragment extends BaseFragment implements View.OnClickListener {
    // 1 rotate, 2 horizontal, 3 vertical
    private int styleType = 1;
    /**
     * Index of the style item highlighted when the list is built, loaded from the manager in
     * onCreateView.
     */
    private int selectedStyle = 0;
    /**
     * When true, installListener reports the rotate style once, and then clears the manager's flag
     * that onCreateView reads on the next creation.
     */
    private boolean applyOnCreate = true;
    private StyleOption rotateOption, horizontalOption, verticalOption;
    private StyleAdapter styleAdapter;
    private RecyclerView styleList;

    /**
     * Runs from onViewCreated, after radioCheckout has bound styleList. If callback is still null
     * here, the initial style is not reported, but the flag is still cleared.
     */
    private void installListener() {
        styleAdapter = new StyleAdapter(styles, getContext());
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
        styleList.setAdapter(styleAdapter);

        styleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // A position of -1 is ignored. The item is cast to TextStyleItem, its style is
                // reported with null text, and then the current type and position are stored in
                // the manager.
                if (position != -1) {
                    styleAdapter.setSelectedPosition(position);
                    if (callback != null) {
                        callback.onStyleSelected(((TextStyleItem) item).getStyle(), null);
                    }
                    selectedStyle = position;
                    InscriptionManager.getInstance().setStyleType(styleType);
                    InscriptionManager.getInstance().setSelectedStyle(position);
                }
            }
        });

        rotateOption = new RotateStyle(getContext());
        horizontalOption = new HorizontalStyle(getContext());
        verticalOption = new VerticalStyle(getContext());

        if (applyOnCreate) {
            if (callback != null) {
                callback.onStyleSelected(rotateOption, null);
            }
            InscriptionManager.getInstance().setApplyOnCreate(false);
        }

        // Restores the highlight loaded from the manager.
        styleAdapter.setSelectedPosition(selectedStyle);
    }

    /**
     * Binds the style list and click handlers and checks the radio button for styleType. Any value
     * other than 2 or 3 checks rotate. checkedId records the checked button.
     */
    private void radioCheckout() {
        styleList = (RecyclerView) findViewById(R.id.rv_style);
        findViewById(R.id.rb_rotate_text).setOnClickListener(this);
        findViewById(R.id.rb_horizontal_text).setOnClickListener(this);
        findViewById(R.id.rb_vertical_text).setOnClickListener(this);

        findViewById(R.id.rb_style).setOnClickListener(this);
        findViewById(R.id.rb_word).setOnClickListener(this);
        findViewById(R.id.rb_sticker).setOnClickListener(this);
        findViewById(R.id.rb_music).setOnClickListener(this);
        findViewById(R.id.rb_sound_effect).setOnClickListener(this);
        findViewById(R.id.rb_background).setOnClickListener(this);

        if (styleType == 2) {
            RadioButton rb = (RadioButton) findViewById(R.id.rb_horizontal_text);
            rb.setChecked(true);
            checkedId = R.id.rb_horizontal_text;
        } else if (styleType == 3) {
            RadioButton rb = (RadioButton) findViewById(R.id.rb_vertical_text);
            rb.setChecked(true);
            checkedId = R.id.rb_vertical_text;
        } else {
            RadioButton rb = (RadioButton) findViewById(R.id.rb_rotate_text);
            rb.setChecked(true);
            checkedId = R.id.rb_rotate_text;
        }

        // Measured without constraints to get its natural width, which the formula below uses for
        // all six bar buttons.
        findViewById(R.id.rb_word).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = findViewById(R.id.rb_word).getMeasuredWidth();
        // Shares the leftover width among seven gaps. For example, a screen 1080 px wide, w = 120
        // and 15 dp = 45 px give (1080 - 720 - 315) / 7 = 6 px of left padding each; a negative
        // result becomes 0.
        int pau = Math.max(0, (DensityUtils.getDisplayMetrics().widthPixels - 6 * w - DensityUtils.dpToPx(15f) * 7) / 7);
        findViewById(R.id.rb_style).setPadding(pau, 0, 0, 0);
        findViewById(R.id.rb_word).setPadding(pau, 0, 0, 0);
        findViewById(R.id.rb_sticker).setPadding(pau, 0, 0, 0);
        findViewById(R.id.rb_music).setPadding(pau, 0, 0, 0);
        findViewById(R.id.rb_sound_effect).setPadding(pau, 0, 0, 0);
        findViewById(R.id.rb_background).setPadding(pau, 0, 0, 0);
    }

    public static TextStyleFragment newInstance() {
        TextStyleFragment fragment = new TextStyleFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every clicked id is recorded, including the six bar buttons, which are forwarded to
        // Callback below.
        checkedId = v.getId();
        if (v.getId() == R.id.rb_rotate_text) {
            applyStyle(rotateOption, 1, null);
        } else if (v.getId() == R.id.rb_horizontal_text) {
            applyStyle(horizontalOption, 2, null);
        } else if (v.getId() == R.id.rb_vertical_text) {
            applyStyle(verticalOption, 3, null);
        } else if (v.getId() == R.id.rb_style) {
            callback.onTextStyleSelected();
        } else if (v.getId() == R.id.rb_word) {
            callback.onWordSelected();
        } else if (v.getId() == R.id.rb_sticker) {
            callback.onStickerSelected();
        } else if (v.getId() == R.id.rb_sound_effect) {
            callback.onSoundEffectSelected();
        } else if (v.getId() == R.id.rb_music) {
            callback.onMusicSelected();
        } else if (v.getId() == R.id.rb_background) {
            callback.onBackgroundSelected();
        }
    }

    /**
     * -1 means no button is recorded; the host can read it with getCheckedId and reset it with
     * clearChecked.
     */
    private int checkedId = -1;

    public int getCheckedId() {
        return checkedId;
    }

    public void clearChecked() {
        checkedId = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EditPlayer player = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo, container, false);
        styleType = InscriptionManager.getInstance().getStyleType();
        selectedStyle = InscriptionManager.getInstance().getSelectedStyle();
        applyOnCreate = InscriptionManager.getInstance().isApplyOnCreate();
        radioCheckout();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        installListener();
    }

    /**
     * Reports the new style with the given text, stores the type and resets the manager's selected
     * style index to 0.
     */
    private void applyStyle(StyleOption style, int type, String text) {
        styleType = type;
        if (callback != null) {
            callback.onStyleSelected(style, text);
        }
        InscriptionManager.getInstance().setStyleType(styleType);
        InscriptionManager.getInstance().setSelectedStyle(0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private Callback callback;

    /**
     * Implemented by the host. The six no-argument methods signal bar-button taps, and
     * onStyleSelected carries a chosen StyleOption.
     */
    public interface Callback {
        /**
         * 选中识别
         */
        void onWordSelected();

        /**
         * 选中贴纸
         */
        void onStickerSelected();

        /**
         * 选中样式
         */
        void onTextStyleSelected();

        /**
         * 选中音效
         */
        void onSoundEffectSelected();

        /**
         * 选中音乐
         */
        void onMusicSelected();

        /**
         * 选择了背景
         */
        void onBackgroundSelected();

        /**
         * Every call from this fragment passes null for text.
         */
        void onStyleSelected(StyleOption style, String text);
    }

    //样式
    private ArrayList<TextStyleItem> styles = new ArrayList<>();
}
