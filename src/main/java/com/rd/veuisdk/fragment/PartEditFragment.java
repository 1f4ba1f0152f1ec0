/*
 * Manages the scenes being edited. It shows them in a draggable grid, lets the user select,
 * delete, reorder and add them, and seeks the host's player to the chosen scene. The scenes list
 * and the adapter are kept in step by hand: each change touches both, then refreshGrid redraws the
 * grid and refreshPreview asks EditPlayer to reload. Adding goes out to SelectMediaActivity and
 * sorting to SortMediaActivity, and both come back through onActivityResult. setScenes and
 * setConfig must be called before the fragment is created, since onCreate and remainingSlots read
 * them.
 */
package com.rd.veuisdk.fragment;

import com.rd.vecore.ae.MediaUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.SortMediaActivity;
import com.rd.veuisdk.adapter.SceneAdapter;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.DraggableAddGridView;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 片段管理。
 *
 */
public class PartEditFragment extends BaseFragment {


    private ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * 场景管理
     */
    private DraggableAddGridView sceneGrid;
    private SceneAdapter sceneAdapter;
    private EditPlayer callback;
    private UIConfiguration config;

    /**
     * Stores the given list itself. Call before onCreate, which fills the adapter from it.
     */
    public void setScenes(ArrayList<Scene> list) {
        scenes = list;
    }

    /**
     * 监听场景选择
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        private long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Taps within 1000 ms of the last accepted one are dropped. suppressClick skips the
            // selection for one tap and is then reset, but the player still seeks to the start of
            // scene i.
            if (SystemClock.uptimeMillis() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.uptimeMillis();
            if (!suppressClick)
                selectScene(i);
            suppressClick = false;


            seekToScene(i, false);//移动点
        }
    };

    private boolean suppressClick;
    private int selectedIndex = 0;
    private Scene currentScene;
    /**
     * Grid position of the highlighted add slot, or -1 when a scene is selected instead;
     * selectScene clears it.
     */
    private int pendingIndex = -1;

    private SceneAdapter.SceneListener sceneAdapterListener = new SceneAdapter.SceneListener() {

        @Override
        public void onDeleteClick(int i) {
            // The last scene can't be deleted: the toast text comes from its first media's type
            // (video, image or generic), and any lookup error falls back to the generic text.
            // Otherwise a confirm dialog removes the selected scene, which is selectedIndex rather
            // than i.
            if (sceneAdapter.getCount() == 1) {
                int resId = R.string.just_only_one_scene;
                try {
                    Scene scene = sceneAdapter.getItem(0);
                    if (scene != null) {
                        List<MediaObject> list = scene.getMediaObjects();
                        if (list != null && list.size() >= 1) {
                            MaskType type = list.get(0).getMediaType();
                            if (type == MaskType.MEDIA_VIDEO_TYPE) {
                                resId = R.string.just_only_one_video;
                            } else if (type == MaskType.MEDIA_IMAGE_TYPE) {
                                resId = R.string.just_only_one_image;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showToastRes(resId);
            } else {
                createDialog(3).show();
            }

        }

        @Override
        public boolean isSpecialScene(int i) {
            // Indexes past the list are not special. Otherwise the first media's VideoOb user data
            // decides: type 1 is special, and no data means not special.
            if (i >= scenes.size())
                return false;
            MediaObject m = scenes.get(i).getMediaObjects().get(0);
            VideoOb vll = (VideoOb) m.getUserData();
            if (vll == null)
                return false;
            return vll.type == 1;
        }
    };

    /**
     * 场景是否可加转场
     *
     * @param left_index 右边场景下标
     * @return 可加转场返回true
     */
    private boolean canTransition(int left_index) {
        // The transition counted here sits between left_index - 1 and left_index, and only when
        // both scenes last at least 0.5 s. Example: with three scenes only left_index 1 or 2 can
        // qualify; 0 and 3 never do.
        if (left_index < 1 || left_index > scenes.size() - 1)
            return false;
        Scene left, right;
        left = scenes.get(left_index - 1);
        right = scenes.get(left_index);
        return !(left.computeDuration() < 0.5f) && !(right.computeDuration() < 0.5f);
    }

    private DraggableAddGridView.AddItemListener gridListener = new DraggableAddGridView.AddItemListener() {

        @Override
        public void onAddItemClick(int i) {
            // Slot 1 adds media with the remaining count, or shows a toast at zero; -1 means no
            // limit is set. Slot 2 opens the sort screen with the current scenes under request 13.
            if (i == 1) {
                // 添加场景
                pendingIndex = -1;
                int count = remainingSlots();
                if (count == 0) {
                    showToast(getString(R.string.media_un_exceed_num, config.mediaCountLimit));
                } else
                    SelectMediaActivity.startForResult(getContext(), true, true, count, 2);

            } else if (i == 2) {
                // 场景管理
                Intent intent = new Intent();
                intent.setClass(getContext(), SortMediaActivity.class);
                intent.putExtra("intent_extra_scene", scenes);

                startActivityForResult(intent, 13);
            }
        }

        @Override
        public void onAddItemSelected(int position) {
            // Highlighting the add slot after scene position stores position + 1, clears the scene
            // highlight and seeks near the end of that scene.
            pendingIndex = position + 1;
            sceneAdapter.setSelected(-1);
            seekToScene(position, true);
        }

        @Override
        public void onSorted(ArrayList<Scene> scenes, int i) {
            // The grid's reordered list becomes the scenes list; then i is selected and the player
            // reloads.
            PartEditFragment.this.scenes = scenes;

            selectScene(i);
            refreshPreview();
        }

    };

    /**
     * Rebinds the adapter, then either keeps an add slot highlighted or selects newIndex.
     * pendingIndex is clamped to the last scene, and -1 or 0 mean no add slot. Example:
     * pendingIndex 3 with two scenes becomes 1, so add slot 0 stays highlighted.
     */
    private void refreshGrid(int newIndex) {
        sceneGrid.setAdapter(sceneAdapter);
        currentScene = sceneAdapter.getItem(selectedIndex);
        int pos = pendingIndex;
        int count = scenes.size();
        if (pos >= count)
            pendingIndex = pos = count - 1;
        if (pos != -1 && pos != 0) {
            sceneGrid.setAddItemSelect(pos - 1);
            sceneAdapter.setSelected(-1);
        } else {
            selectScene(newIndex);
        }
    }

    /**
     * Selecting a scene always clears any add-slot highlight.
     */
    private void selectScene(int newIndex) {
        selectedIndex = newIndex;
        pendingIndex = -1;
        sceneGrid.resetAddItemSelect();
        sceneAdapter.setSelected(selectedIndex);
        updateCurrentScene();
    }

    /**
     * 移除选中场景
     */
    private void removeCurrentScene() {
        // Removes the scene from the adapter and from scenes, then pulls selectedIndex back if it
        // ran past the end; deleting the last of three leaves index 1.
        Scene old = sceneAdapter.getItem(selectedIndex);
        sceneAdapter.removeScene(old);
        scenes.remove(selectedIndex);
        int count = scenes.size();
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        refreshGrid(selectedIndex);
        refreshPreview();
    }

    /**
     * 剩余可选择的场景
     */
    private int remainingSlots() {
        // Limit minus the current count when mediaCountLimit is positive, otherwise -1.
        int maxCount = config.mediaCountLimit;
        int count = -1;
        if (maxCount > 0) {
            count = maxCount - scenes.size();
        }
        return count;
    }


    /**
     * 初始化控件
     */
    private void bindViews() {
        sceneGrid = (DraggableAddGridView) findView(R.id.gridVideosDstArray);
        sceneGrid.setOnItemClickListener(itemClickListener);
        sceneGrid.setAddItemListener(gridListener);
        sceneGrid.setItemSize(R.dimen.priview_item_width_plus, R.dimen.priview_item_height_plus);
        sceneGrid.setHideAddItemWithoutSort(true);
    }

    private void updateCurrentScene() {
        currentScene = sceneAdapter.getItem(selectedIndex);
        if (currentScene == null) {
            Log.e(tagName, "onListViewItemSelected:  mCurrentScene is null");
        }
    }

    private void refreshPreview() {
        callback.reload(false);//场景改变，需要上层告诉界面
    }

    /**
     * Only id 3 builds a dialog, which confirms removal of the selected scene; any other id
     * returns null.
     */
    protected Dialog createDialog(int id) {
        Dialog dialog = null;
        if (id == 3) {
            String msg = getString(R.string.remove_item);
            dialog = DialogToastUtils.showConfirmDialog(getContext(), "", msg, getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeCurrentScene();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Fills the adapter from the list given to setScenes; callback is already set because
        // onAttach runs before onCreate.
        sceneAdapter = new SceneAdapter(getContext(), onGetLayoutInflater(b));
        sceneAdapter.setListener(sceneAdapterListener);
        for (Scene scene : scenes) {
            sceneAdapter.appendScene(scene);
        }

        refreshPreview();
    }


    /**
     * Finds the start of scene index, or with display a point just before the end of scene index,
     * by summing the durations of earlier scenes. The null and blink transition kinds change only
     * the last boundary, subtracting for display and adding otherwise. Other kinds subtract their
     * duration at every boundary except the last one when display is off. A 0.1 s nudge moves the
     * point inside the target, and the result is clamped at 0. Example: scenes of 3 s and 4 s,
     * with a 1 s transition of another kind on the first: index 1 gives 3 - 1 + 1 + 0.1 = 3.1;
     * display on index 0 gives 3 - 1 - 0.1 = 1.9.
     */
    private void seekToScene(int index, boolean display) {
        if (display) {
            index++;
        }

        Scene scene;
        Transition transition;
        float time = 0.0F;
        float allDuration = 0;

        for (int i = 0; i < index; i++) {
            scene = scenes.get(i);
            transition = scene.getTransition();
            time += scene.computeDuration();
            if ((transition != null) && (canTransition(i + 1))) {
                if ((transition.getKind() == TransitionType.TRANSITION_NULL) ||
                        (transition.getKind() == TransitionType.TRANSITION_BLINK_BLACK) ||
                        (transition.getKind() == TransitionType.TRANSITION_BLINK_WHITE)) {

                    if (i == index - 1) {
                        if (display) {
                            time -= transition.getDuration();
                        } else {
                            time += transition.getDuration();
                        }
                    }
                } else {
                    time -= transition.getDuration();
                    if ((!display) && (i == index - 1)) {
                        time += transition.getDuration();
                    }
                }
            }
        }


        if (display) {
            allDuration = time - 0.1f;
        } else {
            allDuration = time + 0.1f;
        }

        if (index == 0) {
            allDuration = 0;
        }
        if (allDuration < 0) {
            allDuration = 0;
        }

        seekPreview(allDuration);

    }

    /**
     * 跳转
     */
    private void seekPreview(float f) {
        // No seek happens when the host has no video view; seconds are converted to milliseconds.
        if (callback.getVideoView() != null) {
            callback.seekTo(MediaUtils.toMillis(f));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_part_edit, container, false);
        bindViews();
        sceneGrid.setAddItemInfo(scenes);
        sceneGrid.setAddItemEnabled(true);
        refreshGrid(selectedIndex);
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 13) {
            // the sort screen's scenes, in their new order, in place of the ones it was given
            ArrayList<Scene> sorted = data.getParcelableArrayListExtra("intent_extra_scene");
            // The adapter and the list are both emptied and refilled in the returned order, and
            // the selection goes back to the first scene.
            for (Scene old : scenes) {
                sceneAdapter.removeScene(old);
            }
            scenes.clear();
            for (Scene s : sorted) {
                sceneAdapter.appendScene(s);
            }
            scenes.addAll(sorted);
            selectedIndex = 0;
            refreshGrid(selectedIndex);
            refreshPreview();
            return;
        }
        // Any other request is treated as a media pick. Each returned media object becomes its own
        // new scene, appended to both the adapter and the list.
        final ArrayList<MediaObject> mediaList = data.getParcelableArrayListExtra("extra_media_list");
        int len = mediaList.size();
        for (int i = 0; i < len; i++) {
            MediaObject picOb = mediaList.get(i);
            int index = scenes.size();
            Scene s = VirtualVideo.createScene();
            s.appendMedia(picOb);
            sceneAdapter.insertScene(index, s);
            scenes.add(index, s);
        }
        callback.reload(false);// 场景改变，需要上层告诉界面
        //wait for GridView ready.
        sceneGrid.post(new Runnable() {
            @Override
            public void run() {
                refreshGrid(selectedIndex);
            }
        });
    }

    public void setConfig(UIConfiguration config) {
        this.config = config;
    }


}
