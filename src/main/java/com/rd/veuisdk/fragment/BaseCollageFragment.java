/*
 * Base for collage sub-screens: once the view exists it shows the fragment tag as the title and
 * sends the left and right header buttons to the subclass hooks. It also gives subclasses helpers
 * that add or remove a child fragment, each in its own committed transaction.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rd.veuisdk.R;

abstract class BaseCollageFragment extends BaseFragment {

    protected TextView titleText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleText is assigned only here, so subclasses can use it only after onViewCreated has
        // run.
        titleText = (TextView) getView(R.id.tvTitle);
        titleText.setText(tag);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClicked();
            }
        });
        getView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClicked();
            }
        });
    }


    abstract void onLeftClicked();

    abstract void onRightClicked();

    /**
     * A null argument does nothing. Otherwise the removal is committed through the fragment
     * manager, which runs it later rather than right away.
     */
    void removeFragment(Fragment theFragment) {

        if (theFragment != null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(theFragment);
            transaction.commit();

        }
    }

    /**
     * The add is skipped when the container id is 0 or the fragment is null, so bad input never
     * starts a transaction.
     */
    void addFragment(int containerViewId, Fragment fragment) {

        if (containerViewId != 0 && fragment != null) {

            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(containerViewId, fragment);
            transaction.commit();

        }
    }
}
