package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base for the media picker fragments; subclasses must assign rootView in onCreateView before
 * calling findView.
 */
public class BaseMediaFragment extends Fragment {
    protected Context context;
    protected View rootView;

    public BaseMediaFragment() {
        toString();
    }

    @Override
    public void X() {
        super.X();
    }

    @Override
    public void Y() {
        super.Y();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Keep the host activity as the fragment's context
        context = d();
    }

    /**
     * Generic return lets callers assign without a cast; throws if called before rootView is set.
     */
    public <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
    }

}
