/*
 * Common base for the media-picking fragments: once the host activity is created, it stores that
 * activity as context, and it offers a typed view lookup into rootView, which each subclass
 * assigns in onCreateView.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseMediaFragment extends Fragment {
    protected Context context;
    protected View rootView;

    public BaseMediaFragment() {
        toString();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keep the host activity as the fragment's context
        context = getActivity();
    }

    /**
     * The generic return type lets callers skip casts; rootView must already be inflated, or this
     * throws.
     */
    public <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
    }

}
