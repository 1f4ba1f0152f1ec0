/*
 * Provides a text-styling screen over the shared edit player. It shows an editable list of text
 * nodes copied from InscriptionManager, panels for font, stroke and shadow, and a timeline seek
 * bar with a play button. onAttach captures the host context as EditPlayer. onCreateView then runs
 * initView, which binds views and wires playback, and installListener, which builds the color,
 * font and text adapters on those views. The integer panelMode decides which controls are visible
 * and whether color and slider input goes to the TextListAdapter. onDestroy undoes the player
 * listener and broadcast receiver registrations made in installListener.
 */
package com.rd.veuisdk.demo.zishuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.ExtTextView;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.FontListController;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.demo.zishuo.adapter.TextColorAdapter;
import com.rd.veuisdk.demo.zishuo.adapter.TextListAdapter;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.ui.RdSeekBar;
import com.rd.veuisdk.utils.TimeFormatter;

import java.util.ArrayList;

public class TextEditFragment extends BaseFragment implements View.OnClickListener {
    private ExtButton rightButton, leftButton, cancelButton, chooseAllButton;
    private ExtTextView fontTab, strokeTab, shadowTab;

    private RecyclerView colorList;

    private TextView alphaThicknessLabel, valueText;
    private LinearLayout seekBarLayout;
    private RdSeekBar alphaThicknessSeekBar;
    private GridView fontGrid;

    private RecyclerView textList;
    private TextColorAdapter colorAdapter;
    private FontListController fontManager;
    private TextListAdapter textAdapter;
    /**
     * Working copies of the manager's nodes, handed to TextListAdapter as its data; cleared again
     * in onDestroy.
     */
    private ArrayList<TextNode> textNodes = new ArrayList<>();

    /**
     * 0 base view, 1 font grid, 2 stroke, 3 shadow, 4 while text items are selected; setPanelMode
     * writes it, apart from the reset in onDestroy.
     */
    private int panelMode = 0;
    /**
     * Shadow slider position, 0 to 100; the radius sent to the adapter is alpha / 100, so 60 gives
     * 0.6.
     */
    private int alpha = 0;
    /**
     * Stroke slider position, 0 to 100, with width = thickness / 100; it and alpha are kept so
     * that reopening a panel restores its slider.
     */
    private int thickness = 0;

    private TextView timeText;
    private RdSeekBar editorSeekBar;
    private ImageView playButton;
    private EditPlayer player;
    /**
     * Formatted once in initView from the player's duration and reused on every position update.
     */
    private String durationText;
    private EditPlayer.PlayerListener playerListener;
    private FontListController.FontSelectListener fontListener;
    private BroadcastReceiver ttfReceiver;
    private IntentFilter ttfFilter;

    /**
     * 获取格式化的时间
     */
    private String getformatedTime(int i) {
        // Input is in milliseconds, the unit used by the player callbacks and the editor seek bar.
        return TimeFormatter.format(i, true, true);
    }


    /**
     * Must run after initView, because it uses colorList, fontGrid and textList, and after
     * onAttach, because it registers on player.
     */
    private void installListener() {
        playerListener = new EditPlayer.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPositionChanged(int currentms, int totalms) {
                // Keeps the label and the seek bar in step with playback; the seek bar's own
                // listener ignores this update because fromUser is false.
                timeText.setText(getformatedTime(currentms) + "/" + durationText);
                editorSeekBar.setProgress(currentms);
            }

            @Override
            public void onPlayerCompletion() {
                // At the end of playback the icon goes back to play, so the next tap restarts
                // playback.
                pausePlayback();
            }
        };
        // Removed again in onDestroy(); if it were not, the player would keep calling into a destroyed
        // view.
        player.addPlayerListener(playerListener);

        // 文字颜色
        colorAdapter = new TextColorAdapter(getContext(), 0);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // A position of -1 is ignored. The item's string form is passed on: in mode 4 it
                // goes to the selected texts, in mode 2 to the stroke color, and in other modes
                // only the highlight moves.
                if (position != -1) {
                    colorAdapter.setSelectedPosition(position);
                    if (panelMode == 4) {
                        textAdapter.setTextForSelected(String.valueOf(item));
                    } else if (panelMode == 2) {
                        textAdapter.setStrokeColor(String.valueOf(item));
                    }
                }

            }
        });

        // 字体列表
        fontListener = new FontListController.FontSelectListener() {
            @Override
            public void onFontSelected(String font, int position) {
                // Choosing the default font entry clears the font path to null instead of passing
                // the entry's name as a path.
                if (font.equals(getString(R.string.default_ttf))) {
                    textAdapter.setFontPath(null);
                } else {
                    textAdapter.setFontPath(font);
                }
            }
        };

        ttfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null or empty "ttf_item" extra is skipped, so only a real font path reaches
                // the adapter.
                String fonts = intent.getStringExtra("ttf_item");
                if (!TextUtils.isEmpty(fonts)) {
                    textAdapter.setFontPath(fonts);
                }
            }
        };
        ttfFilter = new IntentFilter("action_ttf");
        // Registered on the host context, so it must be unregistered in onDestroy() or it outlives the
        // fragment.
        getContext().registerReceiver(ttfReceiver, ttfFilter);


        // With no UI config the font URL is null.
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        fontManager = new FontListController(fontGrid, fontListener, false, config != null ? config.fontUrl : null);

        // 文字列表
        ArrayList<TextNode> list = InscriptionManager.getInstance().getTextNodes();
        // Cleared first so the list holds exactly one copy of each manager node.
        textNodes.clear();

        for (TextNode textNode : list) {
            // The adapter edits clone() results, not the node objects held by the manager's list.
            textNodes.add(textNode.clone());
        }

        textAdapter = new TextListAdapter(getContext(), textNodes);
        textAdapter.setListener(new TextListAdapter.OnTextSelectListener() {
            @Override
            public void onItemAction(int index) {
                // The adapter can switch panels itself by supplying a mode index.
                setPanelMode(index);
            }
        });

        // The sliders and adapter defaults are seeded from the first node only. With an empty
        // list, thickness and alpha stay 0. For example, a stroke width of 0.25 gives thickness
        // 25. A shadow radius of 0 is treated as 1.0, which gives alpha 100 and a radius of 1.0
        // sent to the adapter.
        if (textNodes.size() > 0) {
            thickness = (int) (textNodes.get(0).getStrokeWidth() * 100f);
            float plider = textNodes.get(0).getShadowRadius();
            if (plider == 0) {
                plider = 1.0f;
            }

            alpha = (int) (100 * plider);

            textAdapter.setShadowRadius(plider);
            textAdapter.setFontPath(textNodes.get(0).getFontPath());
            textAdapter.setStrokeWidth(textNodes.get(0).getStrokeWidth());
            textAdapter.setStrokeColor(textNodes.get(0).getStrokeColor());
        }

        textList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        textList.setAdapter(textAdapter);
        textAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {

                // Any selection opens the multi-selection panel. An empty selection returns to
                // mode 0, whose branch in setPanelMode also clears the selection.
                if (textAdapter.getSelectedPositions().size() > 0) {
                    setPanelMode(4);
                } else {
                    setPanelMode(0);
                }
            }
        });

    }

    /**
     * 初始视图
     */
    private void initView() {
        // Reads player's duration at the end, so onAttach must already have set player.
        rightButton = (ExtButton) findViewById(R.id.btnRight);
        leftButton = (ExtButton) findViewById(R.id.btnLeft);
        cancelButton = (ExtButton) findViewById(R.id.btn_choose_cancel);
        chooseAllButton = (ExtButton) findViewById(R.id.btn_choose_all);

        fontTab = (ExtTextView) findViewById(R.id.rb_font);
        strokeTab = (ExtTextView) findViewById(R.id.rb_strok);
        shadowTab = (ExtTextView) findViewById(R.id.rb_shadow);

        colorList = (RecyclerView) findViewById(R.id.rv_color);

        alphaThicknessLabel = (TextView) findViewById(R.id.tv_alpha_thickness);
        valueText = (TextView) findViewById(R.id.tv_value);
        seekBarLayout = (LinearLayout) findViewById(R.id.ll_seekbar);
        alphaThicknessSeekBar = (RdSeekBar) findViewById(R.id.sb_alpha_thickness);

        fontGrid = (GridView) findViewById(R.id.gridview_font);
        textList = (RecyclerView) findViewById(R.id.rv_text);
        timeText = (TextView) findViewById(R.id.tv_time);
        editorSeekBar = (RdSeekBar) findViewById(R.id.sb_editor);
        playButton = (ImageView) findViewById(R.id.btn_play);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        chooseAllButton.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        strokeTab.setOnClickListener(this);
        shadowTab.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Slider values are percentages, shown with a "%" suffix in valueText.
        alphaThicknessSeekBar.setMax(100);

        alphaThicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply values. setPanelMode's setProgress calls arrive with
                // fromUser false, so restoring a slider does not re-send it to the adapter.
                if (fromUser) {
                    valueText.setText(progress + "%");

                    // The same slider serves two panels. For example, progress 40 in mode 2 gives
                    // a stroke width of 0.4, and in mode 3 a shadow radius of 0.4. In other modes
                    // only the label changes.
                    if (panelMode == 2) {
                        thickness = progress;
                        textAdapter.setStrokeWidth((thickness + 0f) / 100f);
                    } else if (panelMode == 3) {
                        alpha = progress;
                        textAdapter.setShadowRadius((alpha + 0f) / 100f);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The max is the duration, so progress values are millisecond positions that go straight
        // to seekTo.
        editorSeekBar.setMax(player.getDuration());
        durationText = getformatedTime(player.getDuration());
        timeText.setText(getformatedTime(0) + "/" + durationText);
        editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard stops the setProgress calls from onPositionChanged from
                // turning into seeks.
                if (fromUser) {
                    player.seekTo(progress);
                    timeText.setText(getformatedTime(progress) + "/" + durationText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback, and releasing the bar does not resume it.
                if (player.isPlaying()) {
                    pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * @功能 暂停播放
     */
    private void pausePlayback() {
        player.pause();
        // The icon shows the action the next tap will perform, and onClick toggles on
        // player.isPlaying().
        playButton.setBackgroundResource(R.drawable.btn_edit_play);
    }

    /**
     * @功能 开始播放
     */
    private void startPlayback() {
        player.start();
        playButton.setBackgroundResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reverses installListener's registrations and releases the font controller; panelMode
        // goes back to 0.
        player.removePlayerListener(playerListener);
        getContext().unregisterReceiver(ttfReceiver);
        fontManager.release();
        textNodes.clear();
        panelMode = 0;
    }

    /**
     * setMode is forwarded even when the mode is unchanged. Only an actual change re-lays out the
     * panel. Every mode except 4 clears the text selection, and modes 2 and 3 reload their slider
     * from the stored value.
     */
    public void setPanelMode(int mode) {
        textAdapter.setMode(mode);

        if (mode == panelMode) return;

        panelMode = mode;

        if (panelMode == 1) {
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.VISIBLE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        } else if (panelMode == 2) {
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // Stroke panel: the color list picks the stroke color and the slider edits thickness.
            alphaThicknessSeekBar.setProgress(thickness);
            valueText.setText(thickness + "%");
            alphaThicknessLabel.setText(getString(R.string.subtitle_thin));

            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        } else if (panelMode == 3) {
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.VISIBLE);
            alphaThicknessSeekBar.setProgress(alpha);
            valueText.setText(alpha + "%");
            alphaThicknessLabel.setText(getString(R.string.subtitle_alpha));

            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        } else if (panelMode == 4) {

            // Mode 4 keeps the current selection, because it is entered when items become
            // selected. Back and confirm are replaced by choose-all and cancel.
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            chooseAllButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            textAdapter.clearSelection();
            fontGrid.setVisibility(View.GONE);
            colorList.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            chooseAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            // Confirm saves the adapter's nodes first, then tells the player.
            textAdapter.saveNodes();
            player.onSure();
        } else if (v.getId() == R.id.btn_choose_cancel) {
            setPanelMode(0);
        } else if (v.getId() == R.id.btn_choose_all) {
            // The panel stays in mode 4, so color taps then apply to every item.
            textAdapter.selectAll();
        } else if (v.getId() == R.id.rb_font) {
            setPanelMode(1);
        } else if (v.getId() == R.id.rb_strok) {
            setPanelMode(2);
        } else if (v.getId() == R.id.rb_shadow) {
            setPanelMode(3);
        } else if (v.getId() == R.id.btn_play) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open panel. Only from mode 0 is the player asked to go back. Either
        // way, super's result is returned.
        if (panelMode != 0) {
            setPanelMode(0);
        } else {
            player.onBack();
        }

        return super.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EditPlayer; any other context makes this cast throw
        // ClassCastException.
        player = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must come before installListener, which uses the views it binds.
        rootView = inflater.inflate(R.layout.fragment_text, container, false);
        initView();
        installListener();
        return rootView;
    }
}
