/*
 * Lets the user change the border of the spliced preview through the hosting activity, which it
 * treats as a MediaEditSession. A seek bar maps its progress onto a border scale. A color picker
 * and a default button set the border color. When the view is created, both controls read their
 * current values from the session, and later changes are written back to it. The session reference
 * is taken in onAttach, so onViewCreated and every listener depend on attach having run first.
 */
package com.rd.veuisdk.fragment.splice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.ui.ColorDragScrollView;
import com.rd.veuisdk.ui.ColorPicker;
import com.rd.veuisdk.utils.MediaEditSession;

public class SpliceBorderFragment extends BaseFragment {
    private SeekBar borderSeekBar;
    private MediaEditSession editCallback;
    private ColorDragScrollView mColorDragScrollView;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser) {
                // Only user drags write back, so programmatic setProgress calls are ignored here.
                // Progress 0 gives scale 1.0. Progress 50 gives 1.0 - 50 * 0.14999998 / 100 ≈
                // 0.925. Progress 100 gives about 0.85. A higher progress therefore means a
                // smaller scale.
                editCallback.setBorderScale(1.0f - progress * 0.14999998f / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public static SpliceBorderFragment newInstance() {
        Bundle args = new Bundle();

        SpliceBorderFragment fragment = new SpliceBorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the hosting activity, which throws ClassCastException if the activity does not
        // implement MediaEditSession. Every later use of editCallback relies on this assignment.
        editCallback = (MediaEditSession) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splice_border_layout, container, false);
        borderSeekBar = (SeekBar) findViewById(R.id.sbBorder);
        mColorDragScrollView = (ColorDragScrollView) findViewById(R.id.scrollColorPicker);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the inverse of the seekListener formula to getBorderScale. 0.85 gives 100, 0.925
        // gives 50 and 1.0 gives 0.
        int progress = (int) ((1.0f - (editCallback.getBorderScale() - 0.85f) / 0.14999998f) * 100);
        borderSeekBar.setProgress(progress);
        // The listener is attached after the initial setProgress, so restoring the position never
        // calls setBorderScale.
        borderSeekBar.setOnSeekBarChangeListener(seekListener);

        mColorDragScrollView.setColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int comp, int position) {
                // comp is the picked color and is passed on as is; the position argument is not
                // used.
                editCallback.setBorderColor(comp);
            }
        });

        int curColor = editCallback.getBorderColor();
        // Highlights the session's current border color in the picker, so the selection matches
        // the stored value when the page opens.
        mColorDragScrollView.setChecked(curColor);
        findViewById(R.id.ivColorDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed opaque white default. The same value goes to the picker and to
                // setBorderColor, so the two agree.
                int tempColor = Color.parseColor("#FFFFFF");
                mColorDragScrollView.setChecked(tempColor);
                editCallback.setBorderColor(tempColor);
            }
        });
    }
}
