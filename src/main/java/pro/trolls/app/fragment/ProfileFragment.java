/*
 * Shows an image full screen in a dialog that closes itself after a given time, or 300 ms after a
 * tap on the close button. newInstance stores the image URL and the delay as arguments;
 * onCreateView reads them, schedules the timed close, and loads the image with Picasso while a
 * progress bar is shown. Both delayed closes go through one handler, which onDestroyView clears.
 */
package pro.trolls.app.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pro.trolls.app.R;

public class ProfileFragment extends DialogFragment {

    Context context;
    PhotoView photoView;
    ProgressBar loadingBar;

    View rootView;

    /**
     * Runs the delayed closes; what is still pending when the view goes is dropped.
     */
    private final Handler handler = new Handler();

    /**
     * duration must be whole milliseconds written as decimal text, such as "3000" for three
     * seconds; String.valueOf turns a null into the text "null", which Integer.valueOf in
     * dismissAfter rejects with NumberFormatException.
     */
    public static ProfileFragment newInstance(String imageUrl, String duration) {
        ProfileFragment frag = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        args.putString("duration", String.valueOf(duration));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String imageUrl = getArguments().getString("imageUrl");
        String duration = getArguments().getString("duration");

        // The timer starts when the view is created, not when the image arrives, so a slow load
        // can be cut off; each new view schedules its own close.
        dismissAfter(duration);

        rootView = inflater.inflate(R.layout.popup_photo_full, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.image);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        ImageButton close = (ImageButton) rootView.findViewById(R.id.ib_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });
        RequestCreator creator =  Picasso.with(getActivity()).load(imageUrl);
        // resize with centerInside scales the picture to fit within 720 by 720 pixels and keeps
        // its aspect ratio.
        creator.resize(720, 720);
        creator.centerInside();
        creator.into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // On failure the bar stops animating and becomes INVISIBLE, so it keeps its space,
                // while success removes it with GONE.
                loadingBar.setIndeterminate(false);
                loadingBar.setVisibility(View.INVISIBLE);
            }
        });
        return rootView;
    }

    /**
     * The close may come after the activity saved its state (the app went to the background), so
     * it does not need the state to be kept.
     */
    public void dismissAfter(String duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, Integer.valueOf(duration));
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
