/*
 * Loads an overlay animation from a directory holding params.json and per-item PNG frame
 * sequences. It groups the decoded bitmaps by frame index and draws the frame chosen by
 * accumulated time onto a canvas, placing each item relative to face landmarks, a bounding
 * rectangle or fixed positions. setPath splits the path and calls initialize, which reads params
 * through readResource and then fills frameItems through loadBitmap and addFrame. ready is set
 * only when at least one frame loads, and both draw and drawFrame do nothing until then.
 * advanceTime feeds the elapsed time that draw divides by frameDuration to choose the frame,
 * cycling modulo frameCount.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Logger {
	/**
	 * setPath sets this true whenever the path exists, even if initialize fails, so isReady is the
	 * flag that tells whether drawing will work.
	 */
	private boolean loaded;

	private enum SourceType {
		ASSETS, SDCARD, NONE
	};

	private enum ResourceType {
		STRING, BYTES
	}

	/**
	 * Starts as NONE, for which readResource returns empty data so initialize fails. setPath
	 * switches it to SDCARD, where keys are file-system paths.
	 */
	private SourceType sourceType;
	private Paint paint;
	private boolean ready;

	private String flashName;
	/**
	 * Defaults to a relative directory for asset keys. setPath replaces it with the parent
	 * directory of the given path.
	 */
	private String flashDir;
	private Context context;
	private AssetManager assets;

	private JSONObject params;

	/**
	 * elapsed only grows through advanceTime. frameCount is -1 before loading, becomes 0 after a
	 * JSON error, and otherwise becomes the number of frame indices.
	 */
	private double elapsed;
	private double duration;
	private int frameCount;

	/**
	 * Maps a frame index to the items drawn in that frame, in itemList order.
	 */
	private HashMap<Integer, ArrayList<OverlayItem>> frameItems;

	public Logger(Context context) {
		loaded = false;
		params = null;
		frameCount = -1;
		duration = -1;
		elapsed = 0;

		flashName = null;
		flashDir = "frame_shot";
		sourceType = SourceType.NONE;

		ready = false;
		setContext(context);
	}

	/**
	 * Reads "<flashDir>/<flashName>/params.json". It returns null when the file can't be read or
	 * the JSON doesn't parse, and in the second case the parse error is printed.
	 */
	private JSONObject loadParams() {

		String key = String.format("%s/%s/params.json", flashDir, flashName);
		String params = null;

		JSONObject result = null;

		params = this.readResource(key, ResourceType.STRING).text;
		if (params == null) {
			return null;
		}

		try {
			result = new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each item is expanded to max frames, where max is the largest "frames" value among items.
	 * For items of 3 and 8 frames, max is 8 and the 3-frame item loops its images as
	 * _0,_1,_2,_0,_1,_2,_0,_1. Each "frames" value must be positive, or j % frames throws an
	 * ArithmeticException.
	 */
	private void loadFrames() {

		if (frameItems != null) {
			for (int i = 0; i < frameItems.size(); i++) {
				ArrayList<OverlayItem> items = frameItems.remove(0);
				if (items != null && items.size() > 0) {
					for (int j = 0; j < items.size(); j++) {
						items.get(0).recycleBitmap();
					}
				}
			}
			frameItems.clear();
		}

		try {
			// A missing or non-integer "frameDuration" or "itemList" throws a JSONException, which
			// sets frameCount to 0 so initialize fails.
			duration = params.getInt("frameDuration");

			JSONArray itemList = params.getJSONArray("itemList");
			int max = 0;
			int n = itemList.length();

			for (int i = 0; i < n; i++) {
				max = Math.max(max, itemList.getJSONObject(i).getInt("frames"));
			}

			for (int i = 0; i < n; i++) {
				JSONObject item = itemList.getJSONObject(i);
				String key;
				int frames;

				frames = item.getInt("frames");

				for (int j = 0; j < max; j++) {
					OverlayItem frame = new OverlayItem(item);

					if (frames != max) {
						key = flashDir + "/" + flashName + "/" + frame.itemId + "/" + frame.itemId + "_0.png";
						// loadBitmap returns null for a missing or undecodable PNG. The item is
						// still added, and drawFrame skips it.
						frame.bitmap = loadBitmap(frame.itemId + "/" + frame.itemId + "_" + j % frames + ".png");
					} else {
						key = flashDir + "/" + flashName + "/" + frame.itemId + "/" + frame.itemId + "_" + j + ".png";
						frame.bitmap = loadBitmap(frame.itemId + "/" + frame.itemId + "_" + j + ".png");
					}
					addFrame(j, frame);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			frameCount = 0;
			return;
		}
		// This equals max, because indices 0..max-1 are each filled once per item.
		frameCount = frameItems.size();
	}

	/**
	 * ready is cleared first so that every failure below leaves drawing disabled. The method
	 * returns false when the name or directory is unset, when params are unreadable, or when no
	 * frames load.
	 */
	boolean initialize() {
		ready = false;

		if (flashName == null || flashDir == null) {
			Log.e("init", "[ERROR] mFlashName/mFlashDir is null");
			return false;
		}

		// The asset manager is fetched lazily, so context must be non-null by this point.
		if (assets == null) {
			assets = context.getAssets();
		}

		params = loadParams();

		if (params == null) {
			Log.e("mjson", "[ERROR] flajson file read error");
			return false;
		}
		loadFrames();
		if (frameCount <= 0) {
			return false;
		}
		ready = true;
		return true;
	}

	boolean isLoaded() {
		return this.loaded;
	}

	boolean isReady() {
		return ready;
	}

	/**
	 * Returns the frameDuration value read from params, not a total length, or 0 while not ready.
	 */
	double getDuration() {
		return ready ? duration : 0;
	}

	/**
	 * filename is relative to "<flashDir>/<flashName>/", for example "star/star_2.png".
	 */
	private Bitmap loadBitmap(String filename) {
		String key = String.format("%s/%s/%s", this.flashDir, this.flashName, filename);
		byte[] bytes = this.readResource(key, ResourceType.BYTES).bytes;
		if (bytes == null) {
			return null;
		}

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * First releases any loaded bitmaps, then loads from the given path. For "/sdcard/fx/heart",
	 * flashDir becomes "/sdcard/fx", flashName "heart", and params are read from
	 * "/sdcard/fx/heart/params.json".
	 */
	void setPath(String flashPath) {
		loaded = false;
		if (frameItems != null && frameItems.size() > 0) {
			Set<Map.Entry<Integer, ArrayList<OverlayItem>>> entrys = frameItems.entrySet();
			for (Map.Entry<Integer, ArrayList<OverlayItem>> entry : entrys) {
				ArrayList<OverlayItem> items = entry.getValue();
				for (int i = 0; i < items.size(); i++) {
					OverlayItem item = items.remove(i);
					if (item != null) {
						item.recycleBitmap();
					}
				}
				items.clear();
			}
			frameItems.clear();
			ready = false;
		}
		if (flashPath == null || TextUtils.isEmpty(flashPath)) {
			loaded = false;
			return;
		}
		File flash = new File(flashPath);
		if (flash.exists() == false) {
			loaded = false;
			return;
		}

		sourceType = SourceType.SDCARD;

		flashName = flash.getName();
		flashDir = flash.getParent();

		this.initialize();

		loaded = true;
	}

	/**
	 * The buffer is sized from available() and filled with a single read call. An IOException
	 * yields null.
	 */
	private byte[] readBytes(InputStream inputStream) {
		byte[] buffer = null;

		try {
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
		} catch (IOException e) {
			buffer = null;
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Also resets the shared anti-aliased black paint that drawFrame uses for every bitmap.
	 */
	void setContext(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
	}

	/**
	 * elapsed is never reset here. draw wraps it with the modulo, so the animation loops.
	 */
	void advanceTime(double seconds) {
		elapsed += seconds;
	}

	/**
	 * The map is created lazily, so it stays null until the first frame is added.
	 */
	private void addFrame(int frameNumber, OverlayItem item) {
		if (frameItems == null) {
			this.frameItems = new HashMap<Integer, ArrayList<OverlayItem>>();
		}
		if (frameItems.containsKey(frameNumber)) {
			frameItems.get(frameNumber).add(item);
		} else {
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
			items.add(item);
			frameItems.put(frameNumber, items);
		}
	}

	private class ResourceData {
		String text;
		byte[] bytes;
	}

	/**
	 * Never returns null. text and bytes stay null on a missing file, an IO error or the NONE
	 * source, and callers test those fields.
	 */
	private ResourceData readResource(String filename, ResourceType type) {
		ResourceData resource = new ResourceData();
		InputStream inputStream = null;

		switch (sourceType) {
		case ASSETS:
			try {
				inputStream = this.assets.open(filename);
				switch (type) {
				case STRING:
					resource.text = readString(inputStream);
					break;
				case BYTES:
					resource.bytes = readBytes(inputStream);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case SDCARD:
			// In SDCARD mode the key is used directly as a path, and anything that isn't a regular
			// file yields empty data.
			File file = new File(filename);
			if (!file.isFile()) {
				break;
			}
			try {
				inputStream = new FileInputStream(file);

				switch (type) {
				case STRING:
					resource.text = readString(inputStream);
					break;
				case BYTES:
					resource.bytes = readBytes(inputStream);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

		return resource;
	}

	/**
	 * Returns null if a read fails and an empty string for an empty stream. Bytes are decoded with
	 * the platform default charset.
	 */
	private String readString(InputStream inputStream) {
		String string = null;
		StringBuilder stringBuilder = null;
		try {
			int readCount = 0;
			byte[] buffer = new byte[8096];
			stringBuilder = new StringBuilder();
			while ((readCount = inputStream.read(buffer)) > 0) {
				stringBuilder.append(new String(buffer, 0, readCount));
			}
		} catch (IOException e) {
			e.printStackTrace();
			stringBuilder = null;
		}

		if (stringBuilder != null) {
			string = stringBuilder.toString();
		}
		return string;
	}

	boolean draw(Canvas target, int rotation, int width, int height, int bitmapWidth, int bitmapHeight, int[] leftEye,
			int[] rightEye, int[] mouth, RectF bound) {
		if (!ready) {
			return false;
		}
		// Example: elapsed 2.5 with duration 0.1 gives 25, and with 8 frames 25 % 8 selects frame
		// 1, which is always a key in frameItems.
		int frame = (int) (elapsed / duration) % frameCount;
		this.drawFrame(target, frame, true, rotation, width, height, bitmapWidth, bitmapHeight, leftEye, rightEye, mouth,
				bound);
		return true;
	}

	/**
	 * Composes the items into a fresh width x height bitmap, drawing from the end of the list to
	 * the start so earlier items land on top, then draws that bitmap onto canvas. index must be a
	 * loaded frame index, and bound must be non-null because scale reads it.
	 */
	void drawFrame(Canvas canvas, int index, boolean reverse, int rotation, int width, int height, int bitmapWidth,
			int bitmapHeight, int[] leftEye, int[] rightEye, int[] mouth, RectF bound) {
		if (!ready) {
			return;
		}

		ArrayList<OverlayItem> items = frameItems.get(index);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas itemCanvas = new Canvas(bitmap);

		// Item sizes are relative to a bound 390 wide. A 195-wide bound halves a 200x100 item to
		// 100x50.
		double scale = bound.width() / 390.0;
		// Only leftEye is tested. When it is present, rightEye and mouth must also be non-null [x,
		// y] arrays.
		boolean has = leftEye != null;

		for (int j = items.size() - 1; j >= 0; j--) {
			OverlayItem item = items.get(j);
			Rect rect = null;

			if (has) {
				if (item.pointIndex == 3) {// 以mouth点为中心
					int rH = (int) (item.height * scale);
					int rW = (int) (item.width * scale);

					int top = mouth[1] - rH / 2;
					int left = mouth[0] - rW / 2;

					rect = new Rect(left, top, left + rW, top + rH);
				} else if (item.pointIndex == 4) {// 水平位于两眼中间，垂直位于mouth与较高的眼睛之间
					int rH = (int) (item.height * scale);
					int rW = (int) (item.width * scale);

					int left = (leftEye[0] + rightEye[0]) / 2 - rW / 2;
					// Example: eyes at y 100 and 120 and mouth at y 200 give a centre of 200 -
					// (200 - 100) / 2 = 150, before subtracting half the height.
					int top = mouth[1] - (mouth[1] - Math.min(leftEye[1], rightEye[1])) / 2 - rH / 2;

					rect = new Rect(left, top, left + rW, top + rH);
				}
			}

			// Placements 5, 6 and 0 need no landmarks. For pointIndex 3 or 4 this chain reaches
			// the last else, so an item of type 1 has its landmark rect replaced by the
			// position-based one.
			if (item.pointIndex == 5) { // 位于bound上方，水平居中
				int rH = (int) (item.height * scale);
				int rW = (int) (item.width * scale);

				int left = (int) (bound.left + bound.width() / 2) - rW / 2;
				int top = (int) (bound.top - rH);
				rect = new Rect(left, top, left + rW, top + rH);
			} else if (item.pointIndex == 6) { // 位于bound下方，水平居中
				int rH = (int) (item.height * scale);
				int rW = (int) (item.width * scale);

				int left = (int) (bound.left + bound.width() / 2 - rW / 2);
				int top = (int) bound.bottom;
				rect = new Rect(left, top, left + rW, top + rH);
			} else if (item.pointIndex == 0) { // 在bound中居中
				int rH = (int) (item.height * scale);
				int rW = (int) (item.width * scale);

				int left = (int) (bound.left + bound.width() / 2 - rW / 2);
				int top = (int) (bound.top + bound.height() / 2 - rH / 2);
				rect = new Rect(left, top, left + rW, top + rH);
			} else {
				// position holds fractions of the output size and the item keeps its unscaled
				// size. Position (0.5, 0.25) on 720x1280 puts the top-left corner at (360, 320).
				if (item.type == 1) {
					double x = item.position[0];
					double y = item.position[1];
					int _x = (int) (x * width);
					int _y = (int) (y * height);

					rect = new Rect(_x, _y, _x + item.width, _y + item.height);
				}
			}

			// Items with no placement are skipped, as are items whose bitmap is missing or already
			// recycled.
			if (rect == null) {
				continue;
			}
			Bitmap mBitmap = item.bitmap;
			if (mBitmap == null || mBitmap.isRecycled()) {
				continue;
			}
			Matrix matrix = new Matrix();
			RectF src = new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
			RectF dst = new RectF(rect);

			// END keeps the bitmap's aspect ratio and aligns it to the right and bottom of rect.
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
			// Type 2 items turn by rotation degrees about (2*leftEye + rightEye)/3, computed in
			// integer arithmetic per coordinate.
			if (item.type == 2 && has) {
				matrix.postRotate(rotation, (leftEye[0] + leftEye[0] + rightEye[0]) / 3,
						(leftEye[1] + leftEye[1] + rightEye[1]) / 3);
			}

			paint.setTextSize(40);
			paint.setStyle(Paint.Style.STROKE);
			if (item.type == 1) {
				itemCanvas.drawBitmap(item.bitmap, matrix, paint);
			} else {
				itemCanvas.drawBitmap(item.bitmap, matrix, paint);
			}
		}
		itemCanvas.save();

		Matrix matrix = new Matrix();
		RectF r1 = new RectF(0, 0, width, height);
		RectF r2 = new RectF(0, 0, width, height);

		matrix.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);

		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
