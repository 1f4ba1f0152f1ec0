/*
 * Runs video save jobs on the engine's EnhanceVideoEditor: exporting one trimmed media item,
 * joining several video items into one file, and compressing a file with an optional image
 * watermark overlay. Each job creates a new editor, stores it in its own static field, feeds it
 * media through accept and then starts an asynchronous save whose listener forwards start,
 * progress and end to the caller. When a save finishes the listener releases the editor and clears
 * the field, then notifies the caller and releases the media objects it created. Progress
 * callbacks returning false cancel export and fast-save jobs, while cancelCompress cancels a
 * running compression from outside.
 */
package com.rd.vecore.ae;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.device.DensityUtils;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoObject2;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VideoParams;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 视频导出工具
 */
public final class VideoExporter {
    /**
     * Set by each exportVideo call and released and cleared in its onSaveFinish; the field holds
     * one editor, so only the most recently started export is reachable through it.
     */
    private static EnhanceVideoEditor exportEditor;
    /**
     * Set by each compressVideo call, cleared in its onSaveFinish, and used by cancelCompress to
     * stop the running compression.
     */
    private static EnhanceVideoEditor compressEditor;
    /**
     * Set by each fastSaveVideos call and released and cleared in its onSaveFinish.
     */
    private static EnhanceVideoEditor fastSaveEditor;
    
    /**
     * 压缩进度回调接口
     */
    public interface CompressListener {
        /**
         * 压缩开始
         */
        void onCompressStart();
        
        /**
         * 压缩进度
         * @param current 当前进度
         * @param max 最大进度
         */
        void onProgress(int current, int max);
        
        /**
         * 压缩完成
         * @param outputPath 输出路径
         */
        void onCompressComplete(String outputPath);
        
        /**
         * 压缩错误
         * @param errorCode 错误码
         */
        void onCompressError(int errorCode);
    }
    
    /**
     * 压缩选项配置
     */
    public static class ExportOptions {
        // 乘以 1E06 后传给 VideoParams.setBitrate，-1 表示不设置
        public double durationSec = 4.0f;
        // 目标FPS
        public int frameRate = 25;
        // 水印
        public boolean useWatermark = false;
        /**
         * When null and useWatermark is on, compressVideo copies "watermark.png" from assets and
         * uses that file.
         */
        public String watermarkPath;
        // 允许降级
        public boolean allowFallback = true;
        // 水印位置
        public int watermarkPosition = 0; // 0:左下 1:左上 2:右下 3:右上，其他值:左上
        // 目标宽高
        public int outWidth = 0;
        /**
         * When outWidth or outHeight is 0, compressVideo passes ratio 0 to size computation and
         * uses the computed size for that side of the output.
         */
        public int outHeight = 0;
        // 水印区域（比例值）：left/top 为水印在剩余空间中的位置比例，right/bottom 为水印宽高的缩放比例
        public RectF watermarkRegion = null;
        
        /**
         * 默认构造
         */
        public ExportOptions(double durationSec, boolean useWatermark, boolean allowFallback, 
                           int position, int outWidth, int outHeight, RectF watermarkRegion) {
            this.durationSec = durationSec;
            this.useWatermark = useWatermark;
            this.allowFallback = allowFallback;
            this.watermarkPosition = position;
            this.outWidth = outWidth;
            this.outHeight = outHeight;
            // 直接传入比例区域
            this.watermarkRegion = watermarkRegion;
        }
        
        /**
         * 完整构造，可指定帧率
         */
        public ExportOptions(double durationSec, int frameRate, boolean useWatermark, boolean allowFallback, 
                           int position, int outWidth, int outHeight, RectF watermarkRegion) {
            // Delegates all other fields, then overrides the default frame rate of 25 that the
            // shorter constructor leaves in place.
            this(durationSec, useWatermark, allowFallback, position, outWidth, outHeight, watermarkRegion);
            this.frameRate = frameRate;
        }
    }

    /**
     * 导出视频
     * @param context 上下文
     * @param mediaObject 媒体对象
     * @param outputPath 输出路径
     * @param videoObject 视频对象配置
     * @param listener 进度监听回调
     */
    public static void exportMedia(Context context, MediaObject mediaObject,
                                   String outputPath, VideoObject2 videoObject, ExportCallback listener) {
        // 从媒体路径创建媒体对象
        M mediaItem = com.rd.xpk.editor.EnhanceVideoEditor.createMedia(mediaObject.getMediaPath());
        
        // Anything other than a VideoObject, null included, ends at once with code -4 through
        // onExportEnd, without onExportStart.
        if (mediaItem != null && mediaItem instanceof VideoObject) {
            VideoObject videoObj = (VideoObject) mediaItem;
            
            // 应用裁剪范围
            applyTrimRange(videoObj, mediaObject);
            
            // 导出视频
            exportVideo(context, videoObj, outputPath, videoObject, listener);
        } else {
            if (listener != null) {
                listener.onExportEnd(-4);
            }
        }
    }
    
    /**
     * 执行视频导出
     */
    private static void exportVideo(Context context, VideoObject videoObj,
                                    String outputPath, VideoObject2 videoObject, ExportCallback listener) {
        // A new editor per call, released in onSaveFinish below.
        exportEditor = new EnhanceVideoEditor(context);
        exportEditor.accept(videoObj);
        
        // 获取视频参数
        VideoParams videoParams = videoObject != null ? videoObject.getModel() : new VideoParams();
        // Without a VideoObject2 config, fresh parameters are used with compress mode off, and
        // aspect ratio 0 is passed to the save.
        if (videoObject == null) {
            videoParams.setCompressMode(false);
        }
        // Fallback is disabled for every export, overriding whatever the config's model held.
        videoParams.setAllowFallback(false);
        
        // 开始保存
        exportEditor.saveWithParams(outputPath, videoParams, null, new EnhanceVideoEditor.SaveListener() {
            // Once the caller's onExporting returns false, cancelSave is issued once and later
            // progress events are ignored.
            private boolean isCancel = false;
            
            @Override
            public void onSaveStart(EnhanceVideoEditor ep) {
                if (listener != null)
                    listener.onExportStart();
            }
            
            @Override
            public void onSaveProgress(EnhanceVideoEditor ep, int value, int maxValue) {
                if (isCancel) return;
                if (listener != null && !listener.onExporting(value, maxValue)) {
                    isCancel = true;
                    if (exportEditor != null)
                        exportEditor.cancelSave();
                }
            }
            
            @Override
            public void onSaveFinish(EnhanceVideoEditor ep, int errcode) {
                // The editor is released before the caller's onExportEnd, so the caller sees
                // exportEditor cleared already.
                if (exportEditor != null) {
                    exportEditor.release();
                    exportEditor = null;
                }
                
                if (listener != null)
                    listener.onExportEnd(errcode);
                // The VideoObject from exportMedia is released only after the caller has been told
                // the result.
                videoObj.release();
            }
        }, videoObject != null ? videoObject.getAspectRatio() : 0f);
    }
    
    /**
     * 快速保存多个视频
     * @param context 上下文
     * @param mediaList 媒体列表
     * @param outputPath 输出路径
     * @param listener 进度监听回调
     */
    public static void fastSaveVideos(Context context, ArrayList<MediaObject> mediaList,
                                      String outputPath, ExportCallback listener) {
        fastSaveEditor = new EnhanceVideoEditor(context);
        final ArrayList<VideoObject> aeVideos = new ArrayList<>();
        
        // A null or empty list ends at once with VirtualVideo.exportTimeoutCode; listener is
        // called here without a null check, so it must be non-null.
        if (null == mediaList || mediaList.size() == 0) {
            listener.onExportEnd(VirtualVideo.exportTimeoutCode);
            return;
        }
        
        // 创建视频对象
        for (MediaObject media : mediaList) {
            // Only video-type items are added; others are skipped. Source duration in seconds
            // becomes truncated milliseconds, e.g. 12.3456 becomes 12345.
            if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                VideoObject aeVideo = new VideoObject(media.getMediaPath(),
                        (int) (media.getSourceDuration() * 1000),
                        media.getWidth(), media.getHeight(), media.hasAudio());
                fastSaveEditor.accept(aeVideo);
                aeVideos.add(aeVideo);
            }
        }
        
        // The check comes after the videos were accepted into the editor, so an empty path throws
        // with those objects created.
        if (TextUtils.isEmpty(outputPath)) {
            throw new NullPointerException("The file name invalid while call fastSave..");
        }
        
        fastSaveEditor.save(outputPath, new EnhanceVideoEditor.SaveListener() {
            // Same one-shot cancel handling as exportVideo: the first false from onExporting
            // cancels and later progress is ignored.
            private boolean isCancel = false;
            
            @Override
            public void onSaveStart(EnhanceVideoEditor ep) {
                if (listener != null)
                    listener.onExportStart();
            }
            
            @Override
            public void onSaveProgress(EnhanceVideoEditor ep, int value, int maxValue) {
                if (isCancel) return;
                if (listener != null && !listener.onExporting(value, maxValue)) {
                    isCancel = true;
                    if (fastSaveEditor != null)
                        fastSaveEditor.cancelSave();
                }
            }
            
            @Override
            public void onSaveFinish(EnhanceVideoEditor ep, int errcode) {
                // Release order matches exportVideo: editor, then the caller's onExportEnd, then
                // each VideoObject created above.
                if (fastSaveEditor != null) {
                    fastSaveEditor.release();
                    fastSaveEditor = null;
                }
                if (listener != null)
                    listener.onExportEnd(errcode);
                
                for (VideoObject v : aeVideos) {
                    v.release();
                }
            }
        });
    }
    
    /**
     * 应用裁剪范围
     */
    private static void applyTrimRange(VideoObject videoObj, MediaObject mediaObject) {
        // Seconds become truncated milliseconds; trimOffset is the clip start and playEnd the clip
        // end, e.g. 1.5 and 10.25 give 1500 and 10250.
        int trimStart = (int) (mediaObject.getTrimOffset() * 1000);
        int trimEnd = (int) (mediaObject.getPlayEnd() * 1000);
        
        // 设置裁剪范围
        videoObj.setClipRange(trimStart, trimEnd);
    }

    /**
     * 取消压缩
     */
    public static void cancelCompress() {
        // Does nothing when no compression is running, since compressEditor is cleared once a save
        // finishes.
        if (null != compressEditor) {
            compressEditor.cancelSave();
        }
    }

    /**
     * 压缩视频
     * @param context 上下文
     * @param inputPath 输入路径
     * @param outputPath 输出路径
     * @param exportOptions 导出选项
     * @param compressListener 压缩监听回调
     */
    public static void compressVideo(final Context context, String inputPath,
                                     final String outputPath, final ExportOptions exportOptions,
                                     final CompressListener compressListener) {
        compressEditor = new EnhanceVideoEditor(context);
        M media = com.rd.xpk.editor.EnhanceVideoEditor.createMedia(inputPath);
        
        // compressListener is called without a null check here and in the save callbacks, so it
        // must be non-null.
        if (null == media) {
            compressListener.onCompressError(-1);
            return;
        }

        compressEditor.accept(media);
        
        // Ratio stays 0 unless both output sides are set, e.g. 720x1280 gives 0.5625; it drives
        // the size computation and is passed to saveNormal.
        float ratio = 0f;
        if (exportOptions.outWidth != 0 && exportOptions.outHeight != 0) {
            ratio = (float) exportOptions.outWidth / exportOptions.outHeight;
        }
        ArrayList<M> list = new ArrayList<>();
        list.add(media);
        EnhanceVideoEditor.Size videoSize = new EnhanceVideoEditor.Size(0, 0);
        // videoSize is filled from the media list and ratio, and serves both as the canvas for
        // watermark placement and as the default output size.
        EnhanceVideoEditor.computeSizeFromMediaRatio(list, ratio, videoSize);

        // 添加水印
        if (exportOptions.useWatermark) {
            String watermarkPath = exportOptions.watermarkPath;
            
            // 如果没有设置水印路径，使用默认的水印资源（从assets复制）
            if (watermarkPath == null) {
                // A null result from the asset copy means no watermark is added, and compression
                // continues without one.
                watermarkPath = loadWatermarkFile(context, "watermark.png");
            }
            
            if (watermarkPath != null) {
                VisualM iconMedia = (ImageObject) com.rd.xpk.editor.EnhanceVideoEditor.createMedia(watermarkPath);
                
                if (iconMedia != null)
                {
                    // iconMedia is used only for its pixel size.
                    // The engine keeps the width in the high slot (getBaseHeight), the height in the low one.
                    int srcW = iconMedia.getBaseHeight();
                    // These values are swapped on purpose, per the note above, so srcW and srcH
                    // end up as the image width and height.
                    int srcH = iconMedia.getBaseWidth();
                    int screenWidth = videoSize.width;
                    int screenHeight = videoSize.height;
                    
                    // 水印尺寸按目标视频尺寸相对于基准分辨率进行缩放
                    final int templateWidth = 1242;
                    final int templateHeight = 2208;
                    // The icon scales by the tighter of the two ratios to the 1242x2208 base; e.g.
                    // a 720x1280 canvas gives about 0.58, so a 200x100 icon becomes 115x57.
                    float rs = Math.min(screenWidth / (float) templateWidth, screenHeight / (float) templateHeight);
                    int w = (int) (srcW * rs);
                    int h = (int) (srcH * rs);
                    
                    Rect textClipRect = new Rect();
                    if (exportOptions.watermarkRegion != null)
                    {
                        // Example with a 720x1280 canvas, a 115x57 icon and region (0.5, 0.5, 1,
                        // 1): size stays 115x57, left is 605*0.5 = 302 and top is 1223*0.5 = 611.
                        RectF r = exportOptions.watermarkRegion;
                        // 1) 按比例缩放水印宽高
                        w = (int) (w * r.right);
                        h = (int) (h * r.bottom);
                        // 2) 按比例计算左上角，确保完整落在画布内
                        int left = (int) ((screenWidth - w) * r.left);
                        int top = (int) ((screenHeight - h) * r.top);
                        textClipRect.set(left, top, left + w, top + h);
                    }
                    else
                    {
	                    // 在target画布内进行定位
	                    if (exportOptions.watermarkPosition == 0) {
	                        // 左下
                            int left = 0;
	                        // Bottom-left: the icon's bottom edge touches the canvas bottom, e.g.
	                        // top 1223 for a 57-high icon on a 1280-high canvas.
	                        int top = screenHeight - h;
	                        textClipRect.set(left, top, left + w, top + h);
	                    } else if (exportOptions.watermarkPosition == 1) {
	                        // 左上
                            int left = 0;
	                        int top = 0;
	                        textClipRect.set(left, top, left + w, top + h);
	                    } else if (exportOptions.watermarkPosition == 3) {
	                        // 右上
	                        int left = screenWidth - w;
	                        // Top-right: e.g. left 605 for a 115-wide icon on a 720-wide canvas.
	                        int top = 0;
	                        textClipRect.set(left, top, left + w, top + h);
	                    } else if (exportOptions.watermarkPosition == 2) {
	                        // 右下
	                        int left = screenWidth - w;
	                        // Bottom-right corner, e.g. (605, 1223) with the sizes above.
	                        int top = screenHeight - h;
	                        textClipRect.set(left, top, left + w, top + h);
	                    } else {
	                        // 其他值：左上
	                        textClipRect.set(0, 0, w, h);
	                    }
                    }
                    
                    // The overlay is built at the scaled size, and the same rect is passed as both
                    // clip rects.
                    SEO seo = new SEO(watermarkPath, w, h);
                    seo.setClipRects(textClipRect, textClipRect, w, h);
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    seo.setTimeline(-media.getDuration(), 0);
                    seo.setMode(0);
                    // The overlay is accepted after the main media; iconMedia is then released
                    // because only its size was needed.
                    compressEditor.accept(seo);
                    iconMedia.release();
                }
            }
        }

        VideoParams params = new VideoParams();
        // With the default 4.0 the bitrate becomes 4000000; -1 leaves the bitrate unset.
        if (exportOptions.durationSec != -1) {
            params.setBitrate((int) (exportOptions.durationSec * 1E06));
        }
        params.setFrameRate(exportOptions.frameRate);
        params.setAllowFallback(exportOptions.allowFallback);
        params.setCompressMode(true);
        
        // Each side set to 0 in the options falls back to the computed canvas size.
        int outW = exportOptions.outWidth == 0 ? videoSize.width : exportOptions.outWidth;
        int outH = exportOptions.outHeight == 0 ? videoSize.height : exportOptions.outHeight;
        params.setVideoSize(outW, outH);

        compressEditor.saveNormal(outputPath, params, null, new EnhanceVideoEditor.SaveListener() {
            @Override
            public void onSaveStart(EnhanceVideoEditor ep) {
                compressListener.onCompressStart();
            }

            @Override
            public void onSaveProgress(EnhanceVideoEditor ep, int value, int maxValue) {
                compressListener.onProgress(value, maxValue);
            }

            @Override
            public void onSaveFinish(EnhanceVideoEditor videoEditor, int errCode) {
                // The editor is released and cleared first, so cancelCompress becomes a no-op
                // before the caller is notified.
                if (compressEditor != null) {
                    compressEditor.release();
                    compressEditor = null;
                }
                
                // Non-negative codes count as success and report outputPath; any negative code
                // deletes the partial output file first.
                if (errCode >= 0) {
                    compressListener.onCompressComplete(outputPath);
                } else {
                    // 删除失败的输出文件
                    new File(outputPath).delete();
                    // For -8 the output is deleted but the listener gets neither a completion nor
                    // an error callback.
                    if (errCode == -8) {
                        // 错误码 -8 时不回调错误
                    } else if (errCode == -264) {
                        if (exportOptions.allowFallback) {
                            compressListener.onCompressError(errCode);
                        } else {
                            compressListener.onCompressError(errCode);
                        }
                    } else {
                        compressListener.onCompressError(errCode);
                    }
                }
            }
        }, ratio);
    }
    
    /**
     * 加载水印资源文件
     * 从assets复制到本地路径，本地文件不存在或大小不一致时重新复制
     */
	private static String loadWatermarkFile(Context context, String fileName) {
		// The local copy lives at PathUtils.getFilePath("", fileName) and is reused across calls
		// while its size matches the asset.
		Resources res = context.getResources();
		String fullPath = PathUtils.getFilePath("", fileName);
		try {
			File file = new File(fullPath);
			if (file.exists()) {
				// Only the byte length is compared, so an asset with the same size but different
				// content is not copied again.
				long assetsSize = DensityUtils.getAssetSize(res.getAssets(), fileName);
				if (assetsSize != file.length()) {
					// 大小不一致，重新复制覆盖
					DensityUtils.copyAsset(res.getAssets(), fileName, file.getAbsolutePath());
				}
			} else {
				// 文件不存在，直接从assets复制
				DensityUtils.copyAsset(res.getAssets(), fileName, file.getAbsolutePath());
			}
			// The path is returned only if the file exists after copying; any exception is printed
			// and gives null, which makes compressVideo skip the watermark.
			return file.exists() ? fullPath : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
