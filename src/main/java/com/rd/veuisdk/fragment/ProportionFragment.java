/*
 * Aspect-ratio picker whose two radio groups act as one selection. Checking a button in either
 * group clears the other group, sends the ratio to the host EditPlayer at once, and disables both
 * groups for 800 ms. The confirm button stores the checked id and calls onProportionSure. Cancel
 * re-checks the stored id through the same group listeners and calls onProportionCancel. The host
 * context must implement EditPlayer.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;

/**
 * 自选比例
 */
public class ProportionFragment extends BaseFragment {
    private EditPlayer editorHost;
    private RadioGroup proportionLine1Group, proportionLine2Group;
    /**
     * Swallows one check event. It is set during setupViews so the default check of the original
     * ratio does not reach applyProportion, and it is cleared by the first event the listeners
     * skip.
     */
    private boolean ignoreCheckChange;
    /**
     * Last confirmed button id; -1 until setupViews defaults it to the original-ratio button.
     */
    private int checkedProportionId = -1;

    /**
     * Maps a button id to width over height: 1x1 gives 1, 16:9 gives 1.7777778, 9:16 gives 0.5625,
     * 3:4 gives 0.75 and 4:3 about 1.333. The original ratio and any unknown id give 0.
     */
    private void applyProportion(int proportionId) {
        float proportion = 0;
        if (proportionId == R.id.rbProportionOri) {
            proportion = 0;
        } else if (proportionId == R.id.rbProportion1x1) {
            proportion = 1;
        } else if (proportionId == R.id.rbProportion169) {
            proportion = 1.7777778f;
        } else if (proportionId == R.id.rbProportion916) {
            proportion = 0.5625f;
        } else if (proportionId == R.id.rbProportion34) {
            proportion = 3.0f / 4.0f;
        } else if (proportionId == R.id.rbProportion43) {
            proportion = 4.0f / 3.0f;
        }
        editorHost.onProportionChanged(proportion);
    }

    private void setupViews() {
        ignoreCheckChange = true;
        proportionLine1Group = findView(R.id.rgProportionLine1);
        proportionLine2Group = findView(R.id.rgProportionLine2);

        TextView tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.more_orientation);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the checked button from whichever group has one; the listeners clear the
                // other group on each change, so normally only one is checked.
                if (proportionLine1Group.getCheckedRadioButtonId() != -1) {
                    checkedProportionId = proportionLine1Group.getCheckedRadioButtonId();
                } else {
                    checkedProportionId = proportionLine2Group.getCheckedRadioButtonId();

                }
                editorHost.onProportionSure();
            }
        });

        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreSelection();
            }
        });

        proportionLine1Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A -1 id comes from clearCheck on this group when the other group is chosen;
                // skipping it keeps that clear from applying a ratio.
                if (ignoreCheckChange || checkedId == -1) {
                    ignoreCheckChange = false;
                    return;
                }
                disableGroups();
                RadioButton btn = findView(checkedId);
                if (btn.isChecked()) {
                    proportionLine2Group.clearCheck();
                    applyProportion(checkedId);
                }
                proportionLine1Group.postDelayed(restoreGroupsRunnable, 800);
            }
        });
        proportionLine2Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignoreCheckChange || checkedId == -1) {
                    ignoreCheckChange = false;
                    return;
                }
                disableGroups();
                RadioButton btn = findView(checkedId);
                if (btn.isChecked()) {
                    proportionLine1Group.clearCheck();
                    applyProportion(checkedId);
                }
                proportionLine2Group.postDelayed(restoreGroupsRunnable, 800);
            }
        });

        // First setup only: defaults to the original ratio, and ignoreCheckChange swallows the
        // event this check fires.
        if (checkedProportionId == -1) {
            checkedProportionId = R.id.rbProportionOri;
            RadioButton btn = findView(checkedProportionId);
            btn.setChecked(true);
        }
    }

    private Runnable restoreGroupsRunnable = new Runnable() {
        @Override
        public void run() {
            proportionLine1Group.setEnabled(true);
            proportionLine2Group.setEnabled(true);
        }
    };

    private void disableGroups() {
        proportionLine1Group.setEnabled(false);
        proportionLine2Group.setEnabled(false);
    }

    /**
     * Re-checks the last confirmed button through the group listeners, then tells the host the
     * change is cancelled.
     */
    public void restoreSelection() {
        RadioButton btn = findView(checkedProportionId);
        btn.setChecked(true);
        editorHost.onProportionCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_proportion, container, false);
        setupViews();
        return rootView;
    }

}
