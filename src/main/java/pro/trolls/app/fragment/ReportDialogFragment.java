/*
 * Shows one image full screen in a dialog with a close button, using the same layout and image
 * loading as the timed photo dialog but with no automatic close. newInstance puts the URL in the
 * arguments and onCreateView reads it back, so the fragment must be built through newInstance, or
 * getArguments returns null.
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

public class ReportDialogFragment extends DialogFragment {

    Context context;
    PhotoView photoView;
    ProgressBar loadingBar;

    View rootView;

    public static ReportDialogFragment newInstance(String imageUrl) {
        ReportDialogFragment frag = new ReportDialogFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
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

        rootView = inflater.inflate(R.layout.popup_photo_full, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.image);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        ImageButton close = (ImageButton) rootView.findViewById(R.id.ib_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts a dismiss 300 ms later on a Handler created for that tap and
                // bound to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });
        RequestCreator creator =  Picasso.with(getActivity()).load(imageUrl);
        // Picasso scales the image to fit inside 720 by 720 pixels and keeps its aspect ratio; the
        // callback then hides the progress bar, with GONE on success and with INVISIBLE and the
        // animation stopped on failure.
        creator.resize(720, 720);
        creator.centerInside();
        creator.into(photoView, new Callback() {
            @Override
            public void onSuccess() {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                loadingBar.setIndeterminate(false);
                loadingBar.setVisibility(View.INVISIBLE);
            }
        });
        return rootView;
    }

}
