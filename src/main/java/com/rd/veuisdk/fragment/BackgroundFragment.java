/*
 * Lets the user pick a background for the edit preview: a local photo or video, or a solid color.
 * Each choice goes to the host through Listener. The host first calls setup with the original
 * path, color and height. The add button replaces the color menu with a MediaPagerFragment child,
 * and picks from that child or from a full picker all end in applyMedia. The click handlers share
 * currentPath, currentColor and showingVideo to decide whether a tap changes the background or
 * only flips the preview. The left button or back key reverts the host to the originals, asking
 * first when something changed, while the right button hands off to EditPlayer.onSure.
 */
package com.rd.veuisdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.demo.zishuo.adapter.TextColorAdapter;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.ScrollLayout;
import com.rd.veuisdk.utils.DialogToastUtils;

/**
 * 背景选择：本地图片/视频或纯色
 */
public class BackgroundFragment extends BaseFragment {
    /**
     * Host activity cast in onAttach; the panel is left through its onSure or onBack.
     */
    private EditPlayer editPlayer;
    protected ScrollLayout scrollLayout;
    private MediaPagerFragment mediaPagerFragment;
    private RadioGroup rgFormat;
    private RadioButton rbVideo;
    private RadioButton rbPhoto;
    private LinearLayout menuLayout;
    private Button btnAddLocal;
    private RecyclerView colorRecyclerView;
    private TextColorAdapter colorAdapter;
    private SimpleDraweeView ivBackground;
    /**
     * Height handed back to the listener on cancel or on an unchanged exit; setup replaces the
     * default of 100.
     */
    private int originalHeight = 100;
    /**
     * Handles picks from the video tab. A null item opens SelectMediaActivity2 for video with
     * request code 400, and onActivityResult applies the returned path. Any other item leaves
     * full-parent mode and its data path is applied at once.
     */
    private MediaPagerFragment.OnMediaSelectListener onPickVideo = new MediaPagerFragment.OnMediaSelectListener() {

        @Override
        public void onMediaClicked(MediaItem mediaItem) {
            if (mediaItem == null) {
                SelectMediaActivity2.startForResult(getContext(), true, 400);
            } else {
                scrollLayout.setEnableFullParent(false);
                applyMedia(mediaItem.media.getDataPath());
            }
        }
    };
    /**
     * Same as onPickVideo, except the full picker is opened with false instead of true.
     */
    private MediaPagerFragment.OnMediaSelectListener onPickPhoto = new MediaPagerFragment.OnMediaSelectListener() {
        @Override
        public void onMediaClicked(MediaItem mediaItem) {
            if (mediaItem == null) {
                SelectMediaActivity2.startForResult(getContext(), false, 400);
            } else {
                scrollLayout.setEnableFullParent(false);
                applyMedia(mediaItem.media.getDataPath());
            }
        }
    };

    private String currentPath = null;
    private String currentColor = null;
    /**
     * Flipped by a repeat tap on the current color or on the preview image, and forced back to
     * true whenever a new color or a return from color to path is reported.
     */
    private boolean showingVideo = true;//说明当前展示的是视频   点击预览从hidden到show显示
    private Listener listener;
    /**
     * Read only in onCreateView to size the scroll layout, so setHeight must be called before the
     * view is created to take effect.
     */
    private int height = 500;

    /**
     * Every change reaches the host here: onPathChanged gets either a media path or a color with
     * the other null, or the two originals on revert.
     */
    public interface Listener {
        void onPathChanged(String str, String str1);

        void onHeightChanged(int i);

        void onShowingVideoChanged(boolean z);

    }


    /**
     * Set by setup; bindViews shows it as the first preview and revert paths restore it, so setup
     * must run before the view is created.
     */
    private String originalPath;//原始路径
    private String originalColor;
    /**
     * Wires the media pager, the radio tabs and the color list; runs from onViewCreated, after
     * bindViews has found every view used here.
     */
    private void initListeners() {


        mediaPagerFragment = MediaPagerFragment.newInstance();

        rbVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPagerFragment != null) {
                    mediaPagerFragment.selectVideoTab();
                }
            }
        });

        rbPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPagerFragment != null) {
                    mediaPagerFragment.selectPhotoTab();
                }
            }
        });

        if (mediaPagerFragment == null) {
            mediaPagerFragment = MediaPagerFragment.newInstance();
        }
        MediaPagerFragment pager = mediaPagerFragment;
        // The pager starts on the tab matching whichever radio button is checked at this moment.
        final boolean videoFirst = (rgFormat.getCheckedRadioButtonId() == R.id.rbVideo);
        pager.setVideoFirst(videoFirst);
        mediaPagerFragment.setChangeSizeListener(new MediaPagerFragment.OnChangeSizeListener() {
            @Override
            public void onChangeSizeClicked() {
                // Each size-button tap flips the scroll layout between full-parent mode and its
                // default height.
                scrollLayout.setEnableFullParent(!scrollLayout.isFullParent());
            }
        });
        mediaPagerFragment.setMediaActionListener(new MediaPagerFragment.OnMediaActionListener() {

            @Override
            public void onVideoSelected(MediaItem mediaItem) {
                onPickVideo.onMediaClicked(mediaItem);
            }

            @Override
            public void onPhotoSelected(MediaItem mediaItem) {
                onPickPhoto.onMediaClicked(mediaItem);
            }

            @Override
            public void onTabSwitched(boolean isVideo) {
                // Keeps the radio group in step when the pager switches tabs itself.
                rgFormat.check(isVideo ? R.id.rbVideo : R.id.rbPhoto);
            }

        });
        // The pager lives in fragmentParent, which stays hidden until the add button shows it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentParent, mediaPagerFragment);
        transaction.commit();

        colorAdapter = new TextColorAdapter(getContext(), 1);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(manager);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i, Object object) {
                // A first or different color sets height 100, reports the color with a null path
                // and shows the video. Tapping the color already current only flips showingVideo.
                // Example: tap red, then red again → onPathChanged(null, red) once, then
                // onShowingVideoChanged(true) followed by (false). Nothing is tracked while no
                // listener is set.
                if (i != RecyclerView.NO_POSITION) {
                    colorAdapter.setSelectedPosition(i);
                    if (listener != null) {

                        if (TextUtils.isEmpty(currentColor) || !currentColor.equals((String) object)) {
                            listener.onHeightChanged(100);

                            currentColor = (String) object;
                            listener.onPathChanged(null, currentColor);
                            showingVideo = true;
                        } else {
                            showingVideo = !showingVideo;
                        }
                        listener.onShowingVideoChanged(showingVideo);//如果是点的上一级的颜色，只需要更改视频缩略图片展示  预览区域不需要更改
                    }
                }

            }
        });
    }

    /**
     * Finds the views, hides the tab group, list parent and title, and shows the media type bar;
     * the preview starts from originalPath, so setup must already have run.
     */
    private void bindViews() {

        scrollLayout = (ScrollLayout) findView(R.id.collageScrollLayout);
        rgFormat = (RadioGroup) findView(R.id.rgFormat);
        rbVideo = (RadioButton) findView(R.id.rbVideo);
        rbPhoto = (RadioButton) findView(R.id.rbPhoto);
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        btnAddLocal = (Button) findView(R.id.btn_add_local);
        colorRecyclerView = (RecyclerView) findView(R.id.rv_color);
        ivBackground = (SimpleDraweeView) findView(R.id.iv_bg);
        showPreview(originalPath);
        rgFormat.setVisibility(View.GONE);

        findView(R.id.recycleParent).setVisibility(View.GONE);
        findView(R.id.tvTitle).setVisibility(View.GONE);


        findView(R.id.mediaTypeLayout).setVisibility(View.VISIBLE);


        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftButton();
            }
        });

        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the picker open (menu hidden) the right button only returns to the menu;
                // with the menu shown it confirms through onSure.
                if (menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                    findView(R.id.fragmentParent).setVisibility(View.GONE);
                    scrollLayout.setEnableFullParent(false);
                    rgFormat.setVisibility(View.GONE);
                } else {
                    editPlayer.onSure();  //保存并退出  只是控制退出当前fragment框  没有操作对应的预览区域的UI界面
                }

            }
        });
        btnAddLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker clears the color highlight, so a later preview tap takes the
                // path branch below.
                findView(R.id.fragmentParent).setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                rgFormat.setVisibility(View.VISIBLE);
                colorAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
            }
        });
        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once a media path exists. With no color highlighted the tap flips the
                // preview. With a color highlighted it drops the color and re-reports currentPath,
                // restoring height 100 and the video preview.
                if (currentPath != null) {
                    if (colorAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
                        showingVideo = !showingVideo;
                        listener.onShowingVideoChanged(showingVideo);//此处是说如果没有选择颜色或者我们之前就选择了图片/视频，预览图是IV  再单击  预览图展示缩略图
                    } else {//选过颜色后，此处单击

                        showingVideo = true;
                        listener.onHeightChanged(100);
                        listener.onShowingVideoChanged(showingVideo);
                        colorAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                        currentColor = null;
                        listener.onPathChanged(currentPath, null);
                    }
                } else {
                    // Without a path a tap only clears the color highlight; currentColor keeps its
                    // value.
                    colorAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                }
            }
        });


    }


    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }


    /**
     * Confirming restores the original height, path and color on the listener and leaves through
     * onBack; the cancel handler takes no action.
     */
    private void showCancelDialog() {
        //取消改变?
        DialogToastUtils.createConfirmDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        listener.onHeightChanged(originalHeight);
                        if (listener != null) {
                            listener.onPathChanged(originalPath, originalColor);
                        }

                        editPlayer.onBack();
                    }
                }, false, null).show();
    }

    @Override
    public int onBackPressed() {
        // Runs the same steps as the left button, then returns the base class result.
        handleLeftButton();
        return super.onBackPressed();
    }

    /**
     * Works in two levels. With the picker open it returns to the menu, reverts the host to the
     * originals and clears currentPath. From the menu it leaves the panel, asking first if either
     * current value differs from its original. Example: originalPath a and currentPath b → confirm
     * dialog; currentPath a with no color → onBack right away with originalHeight.
     */
    private void handleLeftButton() {
        if (menuLayout.getVisibility() == View.GONE) {
            findView(R.id.fragmentParent).setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            scrollLayout.setEnableFullParent(false);
            rgFormat.setVisibility(View.GONE);
            if (listener != null) {
                listener.onPathChanged(originalPath, originalColor);
                currentPath = null;
            }

        } else {

            if ((currentPath != null && !currentPath.equals(originalPath)) || (currentColor != null && !currentColor.equals(originalColor))) {
                showCancelDialog();
            } else {
                listener.onHeightChanged(originalHeight);
                editPlayer.onBack();
            }

        }
    }


    /**
     * 应用
     */
    private void applyMedia(String path) {
        // The choice is recorded only when a listener is set, and a path choice always clears the
        // color.
        showPreview(path);
        if (listener != null) {
            listener.onPathChanged(path, null);
            currentPath = path;
            currentColor = null;
        }
    }

    /**
     * 显示预览图
     */
    private void showPreview(String path) {
        // A null or empty path hides the preview; otherwise the path is prefixed with the file
        // scheme for the image view.
        if (TextUtils.isEmpty(path)) {
            ivBackground.setVisibility(View.GONE);
        } else {
            ivBackground.setVisibility(View.VISIBLE);
            ivBackground.setImageURI("file:///" + path);
        }
    }


    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditPlayer, or this cast throws.
        this.editPlayer = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zishuo_background, container, false);
        bindViews();
        // Sizes the scroll layout as a fraction: height divided by the visible height of the
        // container's parent, in float because the divisor is float. Example: height 500 and a
        // parent showing 1250 pixels give 0.4.
        Rect visibleRect = new Rect();
        container.getGlobalVisibleRect(visibleRect);

        Rect screenRect = new Rect();
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(screenRect);

        float offset = 0 + 0.0f;

        float scale = height / (screenRect.height() + offset);
        scrollLayout.setDefaultHeight(scale);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners need the views bound in onCreateView and the child fragment manager, so they
        // are set up here.
        initListeners();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 400:

                    // Request 400 comes from the full pickers opened by onPickVideo and
                    // onPickPhoto; the result carries one path string, and an empty one is
                    // ignored.
                    String stringExtra = data.getStringExtra("extra_media_list");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        applyMedia(stringExtra);
                    }
                    break;

            }

        }
    }

    /**
     * Must be called before the view is created. currentPath starts equal to the original, so an
     * untouched panel counts as unchanged; currentColor is left as it was.
     */
    public void setup(Listener listener, String path, String str, int height) {
        this.listener = listener;
        this.originalPath = path;
        this.originalColor = str;
        this.currentPath = path;
        this.originalHeight = height;
    }
}
