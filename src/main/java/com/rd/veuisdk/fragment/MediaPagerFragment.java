/*
 * Hosts a two-page ViewPager whose page 0 is the video grid (GridMediaFragment) and page 1 is
 * PhotoFragment, and funnels their events into one OnMediaActionListener. onInitView creates both
 * child fragments and the pager adapter. onViewCreated then connects each child's selection
 * callback to onVideoSelected or onPhotoSelected and attaches a page listener that reports
 * onTabSwitched. selectVideoTab and selectPhotoTab switch pages in code without that report.
 * setVideoFirst picks the starting page and only takes effect if called before onViewCreated, and
 * onDestroyView detaches the page listener and drops all view and child references.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.veuisdk.R;
import com.rd.veuisdk.base.BaseFragment;
import com.rd.veuisdk.model.MediaItem;

import java.util.ArrayList;

/**
 * 视频、图片Pager
 */
public class MediaPagerFragment extends BaseFragment {

    /**
     * Chooses the page shown first: true for page 0 (video), false for page 1 (photo). It is read
     * once, in onViewCreated.
     */
    private boolean videoFirst = true;
    private ViewPager viewPager;

    private MediaPagerAdapter pagerAdapter;
    private GridMediaFragment videoFragment;
    private PhotoFragment photoFragment;
    private OnChangeSizeListener changeSizeListener;
    private OnMediaActionListener mediaActionListener;
    private PageChangeListener pageChangeListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery_layout;
    }

    public static MediaPagerFragment newInstance() {

        Bundle args = new Bundle();

        MediaPagerFragment fragment = new MediaPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public interface OnMediaActionListener {
        void onVideoSelected(MediaItem item);
        void onTabSwitched(boolean isVideoTab);
        void onPhotoSelected(MediaItem item);
    }

    /**
     * The page list is built in the constructor from the current videoFragment and photoFragment
     * fields, so both must exist before the adapter is created. Reassigning those fields later
     * does not change the pages.
     */
    private class MediaPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(videoFragment);
            fragments.add(photoFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes the list directly: 0 returns the video fragment and 1 the photo
            // fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public interface OnChangeSizeListener {
        void onChangeSizeClicked();
    }

    void setVideoFirst(boolean videoFirst) {
        this.videoFirst = videoFirst;
    }


    /**
     * The page listener is removed around setCurrentItem so that this code-driven switch does not
     * produce an onTabSwitched callback, then added back. Nothing happens if the view is not
     * built.
     */
    void selectPhotoTab() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(1, true);
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Same steps as selectPhotoTab, but moves to page 0.
     */
    void selectVideoTab() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(0, true);
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

    }

    public void setChangeSizeListener(OnChangeSizeListener changeSizeListener) {
        this.changeSizeListener = changeSizeListener;
    }

    @Override
    public void onInitView(View view) {
        findViewById(R.id.ivChangeSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (changeSizeListener != null) {
                    changeSizeListener.onChangeSizeClicked();
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.mediaViewPager);

        // Both children are created before the adapter because its constructor copies these two
        // fields into its page list.
        videoFragment = GridMediaFragment.newInstance();
        photoFragment = PhotoFragment.newInstance();
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on videoFragment and photoFragment having been set by onInitView. If
        // mediaActionListener is null when an item is clicked, the event is dropped.
        videoFragment.setMediaClickListener(new OnMediaSelectListener() {
            @Override
            public void onMediaClicked(MediaItem item) {
                if (mediaActionListener != null) {
                    mediaActionListener.onVideoSelected(item);

                }
            }
        });
        photoFragment.setPickListener(new OnMediaSelectListener() {
            @Override
            public void onMediaClicked(MediaItem item) {
                if (mediaActionListener != null) {
                    mediaActionListener.onPhotoSelected(item);

                }
            }
        });

        pageChangeListener = new PageChangeListener();
        // The listener is attached before the start page is set, so when videoFirst is false the
        // move to page 1 can reach onTabSwitched(false). When videoFirst is true the pager is
        // already on page 0.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(videoFirst ? 0 : 1);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * 页面切换：第0页为视频
         */
        @Override
        public void onPageSelected(int position) {
            if (mediaActionListener != null) {
                // For example, position 0 reports true (video tab) and position 1 reports false.
                mediaActionListener.onTabSwitched(position == 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    ;




    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listener first, then clears the adapter's page list and nulls the fields.
        // selectVideoTab and selectPhotoTab check viewPager for null, so they do nothing after
        // this.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
        rootView = null;
        viewPager = null;
        pagerAdapter.fragments.clear();
        pagerAdapter = null;
        videoFragment = null;
        photoFragment = null;
    }

    /**
     * Shared by both child fragments to report a chosen item. This class wraps each child's
     * callback in a listener that calls the matching OnMediaActionListener method.
     */
    public interface OnMediaSelectListener {
        void onMediaClicked(MediaItem item);
    }

    public void setMediaActionListener(OnMediaActionListener listener) {
        this.mediaActionListener = listener;
    }
}
