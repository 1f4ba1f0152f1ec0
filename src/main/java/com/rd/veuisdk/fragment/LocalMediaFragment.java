/*
 * Shows local music and local video as two child pages in a view pager, with a radio group that
 * mirrors the current page. onCreateView inflates the layout, then initRadioGroup finds both views
 * and makes a checked button select its page. initViewPager then attaches the pages and makes a
 * page swipe check the matching button. initRadioGroup must run first because it is what assigns
 * viewPager.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.ExtViewPager;

import java.util.ArrayList;

/**
 * 本地音乐/视频页
 */
public class LocalMediaFragment extends BaseMediaFragment {
    private LocalMusicFragment musicFragment;

    private MainPagerAdapter pagerAdapter;
    /**
     * Kept as a field so that a later onCreateView reuses the same two page fragments instead of
     * building new ones.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ExtViewPager viewPager;
    private RadioGroup radioGroup;
    private View rootView2;

    /**
     * Serves pages straight from the list it is given, so position n is list item n and the page
     * count is the list size.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            // Replaces the empty default list with the caller's list, so the adapter and the outer
            // fragment share one list.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.rdveuisdk_local_layout, container, false);
        // This call must come before initViewPager, since it assigns viewPager, which
        // initViewPager uses.
        initRadioGroup();
        initViewPager();
        return rootView2;
    }

    /**
     * Skipping the call when the page is already shown stops a check made by onPageSelected from
     * setting the same page again.
     */
    private void selectPage(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    private void initViewPager() {
        // Pages are created only the first time, so recreating the view keeps the existing
        // fragments.
        if (fragments.isEmpty()) {
            musicFragment = new LocalMusicFragment();
            LocalVideoFragment videoFragment = new LocalVideoFragment();

            // One page each: music, then video, in the order of the radio buttons.
            fragments.add(musicFragment);
            fragments.add(videoFragment);
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both pages alive, so neither is torn down when
        // the user switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Position 0 is music and 1 is video; any other position leaves the radio group
                // unchanged.
                if (position == 0) {
                    radioGroup.check(R.id.rbLocalMusic);
                } else if (position == 1) {
                    radioGroup.check(R.id.rbLocalVideo);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRadioGroup() {
        viewPager = (ExtViewPager) rootView2.findViewById(R.id.vpMusicMain);
        radioGroup = (RadioGroup) rootView2.findViewById(R.id.rgMusicGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // An id from another button is ignored, so the page stays where it is.
                if (checkedId == R.id.rbLocalMusic) {
                    selectPage(0);
                } else if (checkedId == R.id.rbLocalVideo) {
                    selectPage(1);
                }
            }
        });
    }
}
