/*
 * Lets the user reorder, add and delete the scenes passed in under "intent_extra_scene", and
 * returns the edited list as the result. The list is mirrored in a SceneAdapter that carries one
 * extra trailing null scene, shown as the add tile, so adapter positions match scenes indices
 * except for that last slot. New media arrive either through onActivityResult from the media
 * picker or through the "album_customize" broadcast, and both paths insert new scenes right after
 * the selected one. Long-pressing a tile starts a drag with a scaled snapshot, and the trash
 * listener restores touch and layout when the drag ends.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.adapter.SceneAdapter;
import com.rd.veuisdk.model.ExtPicInfo;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.DraggableGridView;
import com.rd.veuisdk.ui.DraggedTrashLayout;
import com.rd.veuisdk.ui.DraggedView;
import com.rd.veuisdk.ui.ExtListItemView;
import com.rd.veuisdk.ui.PriviewLayout;
import com.rd.veuisdk.ui.PriviewLinearLayout;
import app.device.BitmapUtils;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SortMediaActivity extends BaseActivity {
    /**
     * Position of the highlighted scene. New scenes are inserted at selectedIndex + 1, and
     * deleteVideo removes the scene at this position.
     */
    private int selectedIndex;

    /**
     * A tap on the last position, which is the add tile, opens a media picker; a tap anywhere else
     * only moves the selection.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == adapter.getCount() - 1) {
                if (SdkEntry.getSdkService().getUIConfig().useCustomAlbum) {
                    SdkEntryHandler.getInstance().openCustomAlbum(SortMediaActivity.this);
                } else {
                    // With a positive limit the picker gets the remaining room: limit 10 with 7
                    // scenes gives 3, and 10 of 10 shows a toast instead of opening the picker. A
                    // limit of 0 or less passes -1.
                    int limit = SdkEntry.getSdkService().getUIConfig().mediaCountLimit;
                    int maxCount = -1;
                    if (limit > 0) {
                        maxCount = limit - scenes.size();
                    }
                    if (maxCount == 0) {
                        onToast(getString(R.string.media_un_exceed_num, limit));
                    } else
                        SelectMediaActivity.start(SortMediaActivity.this, false, maxCount, 1);
                }
            } else {
                selectedIndex = position;
                adapter.setSelected(position);
            }
        }
    };

    private SceneAdapter adapter;
    /**
     * Callbacks from the adapter's delete control. onDelete refuses to remove the last real scene:
     * a count of 2 means one scene plus the add tile, so a toast is shown instead, worded for a
     * video when that scene's first media is a video. Otherwise deleteVideo removes the scene at
     * selectedIndex.
     */
    private SceneAdapter.OnSceneActionListener adapterListener = new SceneAdapter.OnSceneActionListener() {
        @Override
        public void onDelete(int index) {
            if (adapter.getCount() == 2) {
                Scene scene = adapter.getItem(selectedIndex);
                int textRes = R.string.just_only_one_image;
                List<MediaObject> mediaObjects = scene.getMediaObjects();
                if (mediaObjects != null && mediaObjects.size() >= 0) {
                    MediaObject oMedia = mediaObjects.get(0);
                    if (oMedia.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                        textRes = R.string.just_only_one_video;
                    }
                }
                DialogToastUtils.showToast(SortMediaActivity.this, null, getString(textRes), 0);
            } else
                deleteVideo();
        }

        // Deletion is allowed only when the scene's first media carries a VideoOb user data with a
        // non-zero extType; a null VideoOb also blocks it.
        @Override
        public boolean canDelete(int index) {
            boolean result = true;
            VideoOb videoOb = (VideoOb) adapter.getItem(index).getMediaObjects().get(0).getUserData();
            if (videoOb == null || videoOb.extType == 0) result = false;
            return result;
        }
    };

    /**
     * Scenes in display order, kept parallel to the adapter's items minus the trailing add tile;
     * every insert and delete here updates both.
     */
    private ArrayList<Scene> scenes;

    private DraggableGridView gridView;
    private DraggedView draggedView;
    private DraggedTrashLayout trashLayout;
    private PriviewLinearLayout contentLayout;
    private PriviewLayout previewLayout;

    private DraggableGridView.OnLongPressListener dragListener = new DraggableGridView.OnLongPressListener() {

        @Override
        public void onLongPress(final int position, View view) {
            // The add tile cannot be dragged.
            if (position == adapter.getCount() - 1)
                return;
            draggedView.setTrashListener(null);
            draggedView.setScollListener(null);
            ExtListItemView containerView = view.findViewById(R.id.ivItemExt);
            if (containerView != null) {
                // The drag image is the item's cached bitmap scaled 16 px wider and 9 px taller.
                // When no bitmap results, no drag starts, but the item is still selected.
                final Bitmap bitmap = BitmapUtils.scaleBitmap(containerView.getBmpCache(),
                        containerView.getWidth() + 16,
                        containerView.getHeight() + 9);
                if (bitmap != null) {
                    // While a drag runs, the content layout ignores touch and the trash area is
                    // shown; onDragFinished undoes both.
                    contentLayout.setEnableTouch(false);
                    previewLayout.setForceToTarget(true);
                    draggedView.setTrashListener(trashListener);
                    trashLayout.setVisibility(View.VISIBLE);
                    final int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int[] parentLoc = new int[2];
                    previewLayout.getLocationOnScreen(parentLoc);

                    // The tile's y is made relative to previewLayout so the drag starts where the
                    // tile is drawn; x is used as the raw screen x.
                    final int y = location[1] - parentLoc[1];
                    // The drag itself begins 50 ms later on draggedView's queue, after the
                    // listener and trash setup above.
                    draggedView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            draggedView.setOffset(0);
                            draggedView.startDrag(bitmap, location[0], y, location[0] + bitmap.getWidth(), y + bitmap.getHeight());
                        }
                    }, 50);
                    // Scroll distances reported by the dragged view are passed to the grid so the
                    // list scrolls along with the drag.
                    draggedView.setScollListener(new DraggedView.ScrollListener() {

                        @Override
                        public void onScroll(int distX, int distY) {
                            gridView.scrollWithDrag(distX, distY);
                        }
                    });
                }
                adapter.setSelected(position);
            }
        }

        @Override
        public void onLongPressEnd() {
            draggedView.cancelDrag();
        }
    };
    /**
     * Drag lifecycle hooks; only the finish callback does any work.
     */
    private DraggedView.TrashListener trashListener = new DraggedView.TrashListener() {
        @Override
        public void onDragStarted() {

        }

        @Override
        public void onDragFinished() {
            if (trashLayout.getVisibility() == View.VISIBLE)
                trashLayout.setVisibility(View.GONE);
            previewLayout.setForceToTarget(false);
            contentLayout.setEnableTouch(true);
            // The grid's relayout is posted so it runs after the visibility and touch changes
            // above.
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    gridView.relayout();
                }
            });
        }
    };


    /**
     * Binds views and wires the grid. It calls setAdapter, so it must run after onCreate has built
     * the adapter.
     */
    private void initViews() {
        gridView = findViewById(R.id.gridSceneDstArray);
        draggedView = findViewById(R.id.draggedView);
        trashLayout = findViewById(R.id.thelinearDraggedLayout);
        contentLayout = findViewById(R.id.priviewLayoutContent);
        previewLayout = findViewById(R.id.rootPriviewLayout);

        findViewById(R.id.titlebar_layout).setBackgroundResource(R.color.sub_menu_bgcolor);
        findViewById(R.id.btnLeft).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(mStrActivityPageName);

        gridView.setLongLisenter(dragListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setItemSize(R.dimen.priview_item_height_plus, R.dimen.priview_item_height_plus);
        gridView.setAdapter(adapter);
        gridView.setOrientation(LinearLayout.VERTICAL);
        gridView.setAddItem(true);
    }


    /**
     * Cancel returns RESULT_CANCELED; confirm returns the adapter's scenes under
     * "intent_extra_scene" with RESULT_OK.
     */
    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.public_menu_cancel) {
            //取消
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else if (v.getId() == R.id.public_menu_sure) {
            //确认
            Intent data = new Intent();
            ArrayList<Scene> list = adapter.getScenes();
            // The last element is the null add-tile placeholder, so it is dropped before the list
            // is returned.
            list.remove(list.size() - 1);
            data.putExtra("intent_extra_scene", list);
            setResult(Activity.RESULT_OK, data);
            onBackPressed();
        }
    }

    /**
     * For request code 0x01 with RESULT_OK, each picked media becomes its own scene, inserted
     * after the selection in the picker's order. For example, selectedIndex 2 and three items
     * places them at 3, 4 and 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0x01) {
            ArrayList<MediaObject> medias = data.getParcelableArrayListExtra("extra_media_list");
            int isExt = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            int size = medias.size();
            for (int i = 0; i < size; i++) {
                MediaObject media = medias.get(i);
                Scene scene = VirtualVideo.createScene();
                scene.appendMedia(media);
                scenes.add(selectedIndex + 1 + i, scene);
                adapter.insertScene(selectedIndex + 1 + i, scene);
                // The ExtPicInfo extra is read only when the ext flag is 1; otherwise the VideoOb
                // gets null.
                if (isExt == 1)
                    attachVideoInfo(media, isExt, (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"));
                else
                    attachVideoInfo(media, isExt, null);
            }
            // The adapter is set again and the selection reapplied on the grid's queue so the grid
            // rebuilds with the inserted items, while the selection stays on the original scene.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setAdapter(adapter);
                    adapter.setSelected(selectedIndex);
                }
            });
        }
    }

    /**
     * Finishing is posted through a Handler rather than done inline, and the exit transition is
     * set to no animation.
     */
    @Override
    public void onBackPressed() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SortMediaActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Order matters here: scenes are loaded and copied into the adapter, the null add tile is
     * appended last, then the album receiver is registered and the views bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStrActivityPageName = getString(R.string.preview_sort);
        setContentView(R.layout.activity_sort_media);
        scenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        // ArrayList.remove(Object) drops the first null entry, if any, so it does not become a
        // scene.
        scenes.remove(null);
        adapter = new SceneAdapter(this, getLayoutInflater());
        for (Scene scene : scenes) {
            adapter.appendScene(scene);
        }
        adapter.appendScene((Scene) null);
        adapter.setActionListener(adapterListener);
        adapter.setSelected(0);
        adapter.setShowAddItem(true);
        IntentFilter intentFilter = new IntentFilter("album_customize");
        // Registered here and unregistered in onDestroy; it receives media chosen in the custom
        // album.
        registerReceiver(albumReceiver, intentFilter);
        initViews();
        gridView.setAddItemInfo(scenes);
    }


    /**
     * Dialog id 1 asks for delete confirmation: "yes" runs deleteVideo, "no" does nothing, and any
     * other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == 1)
            dialog = DialogToastUtils.showConfirmDialog(this, "", getString(R.string.isdelete),
                    getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }, getString(R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            deleteVideo();
                        }
                    });
        else
            dialog = null;
        return dialog;
    }

    /**
     * Removes the selected scene from the adapter and from scenes, then pulls the selection back
     * onto the last real scene if it now points past it. Example: with 3 scenes plus the add tile
     * and selectedIndex 2, count becomes 3 after removal; since 2 >= 2, selectedIndex becomes 1.
     */
    private void deleteVideo() {
        Scene scene = adapter.getItem(selectedIndex);
        adapter.removeScene(scene);
        scenes.remove(selectedIndex);
        gridView.setAdapter(adapter);
        int count = adapter.getCount();
        if (selectedIndex >= count - 1)
            selectedIndex = count - 2;
        adapter.setSelected(selectedIndex);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(albumReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles paths from the custom album. The work is posted to the grid's queue. Empty paths are
     * skipped, and a path that addMedia rejects with MusicException shows a toast without stopping
     * the loop.
     */
    private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "album_customize")) {
                final ArrayList<String> pathList = intent.getStringArrayListExtra("media_path_list");
                final ArrayList<MediaObject> medias = new ArrayList<>();
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (String path : pathList) {
                            if (TextUtils.isEmpty(path)) continue;
                            Scene scene = VirtualVideo.createScene();
                            try {
                                MediaObject mediaObject = scene.addMedia(path);
                                if (mediaObject != null) {
                                    // Each media gets a VideoOb derived from its path as user
                                    // data.
                                    mediaObject.setUserData(VideoOb.fromPath(mediaObject.getMediaPath()));
                                    medias.add(mediaObject);
                                }
                            } catch (MusicException e) {
                                e.printStackTrace();
                                onToast(getString(R.string.media_exception));
                            }
                        }
                        // Nothing is inserted when no path produced media.
                        if (medias.size() == 0) return;
                        int size = medias.size();
                        // Each media is moved into a fresh scene and inserted after the selection,
                        // in the same way as in onActivityResult.
                        for (int i = 0; i < size; i++) {
                            MediaObject media = medias.get(i);
                            Scene scene = VirtualVideo.createScene();
                            scene.appendMedia(media);
                            scenes.add(selectedIndex + 1 + i, scene);
                            adapter.insertScene(selectedIndex + 1 + i, scene);
                        }
                        gridView.setAdapter(adapter);
                        adapter.setSelected(selectedIndex);
                    }
                });
            }
        }
    };

    // 附加对象
    private void attachVideoInfo(MediaObject mediaObject, int mTmpIsShowExtPic, ExtPicInfo extPicInfo) {
        // Builds the user data from the media's trim range, passed three times, then the ext flag,
        // its ExtPicInfo and the constant 2.
        mediaObject.setUserData(new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                mTmpIsShowExtPic, extPicInfo, 2));
    }
}
