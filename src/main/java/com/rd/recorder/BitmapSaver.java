/*
 * Mirrors, rotates or copies a camera bitmap with one Matrix so its pixels come out the right way
 * round, and saves a resized, optionally rotated copy through BitmapUtils. correctOrientation
 * picks the transform from the camera facing, the orientation and scaleWithPreview (plus
 * displayOrientation for the front camera), then draws once onto a new ARGB_8888 bitmap. saveImage
 * crops or scales to the configured size, applies a 90 or 270 degree rotation, writes the file and
 * recycles the bitmaps it used, including the one passed in.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.device.BitmapUtils;

class BitmapSaver {

	/**
	 * The translation by the height brings rows that the mirror moved into [-h, 0] back into [0,
	 * h], so the image still fits a target of the original size.
	 */
	private static void flipVertical(Matrix matrix, Bitmap bitmap) {
		matrix.postScale(1, -1);
		matrix.postTranslate(0, bitmap.getHeight());
	}

	/**
	 * The translation by the width brings the mirrored columns back into [0, w].
	 */
	private static void flipHorizontal(Matrix matrix, Bitmap bitmap) {
		matrix.postScale(-1, 1);
		matrix.postTranslate(bitmap.getWidth(), 0);
	}

	/**
	 * Cases that match no branch, such as orientation 45, leave the identity matrix and so produce
	 * a plain copy. Some branches return the input bitmap itself, so the caller may get back the
	 * same object.
	 */
	static Bitmap correctOrientation(Bitmap bitmap, boolean isFrontCamera, int orientation,
			boolean scaleWithPreview, int displayOrientation) {
		Matrix matrix = new Matrix();
		int targetWidth = bitmap.getWidth();
		int targetHeight = bitmap.getHeight();
		if (isFrontCamera) {
			// Java's % keeps the sign, so 450 becomes 90 but -90 stays -90. With orientation 0
			// that falls to flipVertical, and with 180 it matches no branch and is copied
			// unchanged.
			displayOrientation = displayOrientation % 360;
			if (orientation == 90) {
				if (scaleWithPreview) {
					return bitmap;
				}
				flipHorizontal(matrix, bitmap);
			} else if (orientation == 0) {
				if (scaleWithPreview) {
					matrix.postRotate(180, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
				} else if (displayOrientation == 0) {
					flipHorizontal(matrix, bitmap);
				} else if (displayOrientation == 90) {
					flipVertical(matrix, bitmap);
					matrix.postRotate(180, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
				} else {
					flipVertical(matrix, bitmap);
				}
			} else if (orientation == 180) {
				if (scaleWithPreview) {
					matrix.postRotate(180, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
				} else if (displayOrientation == 0) {
					flipHorizontal(matrix, bitmap);
				} else if (displayOrientation == 270) {
					flipHorizontal(matrix, bitmap);
					matrix.postRotate(180, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
				} else if (displayOrientation == 180) {
					flipVertical(matrix, bitmap);
				} else if (displayOrientation == 90) {
					// This is the only case that swaps dimensions. For 640x480, a -90 rotation
					// about (320, 240) spans x 80..560 and y -80..560. Translating by (-80, 80)
					// moves it to 0..480 by 0..640, the size of the 480x640 target.
					flipVertical(matrix, bitmap);
					matrix.postRotate(-90, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
					matrix.postTranslate((bitmap.getHeight() - bitmap.getWidth()) / 2.0f,
							(bitmap.getWidth() - bitmap.getHeight()) / 2.0f);
					targetWidth = bitmap.getHeight();
					targetHeight = bitmap.getWidth();
				}
			} else if (orientation == 270) {
				if (scaleWithPreview) {
					return bitmap;
				}
				flipHorizontal(matrix, bitmap);
			}
		} else {
			if (orientation == 90) {
				flipHorizontal(matrix, bitmap);
			} else if (orientation == 0) {
				if (scaleWithPreview) {
					flipVertical(matrix, bitmap);
				} else {
					matrix.postRotate(180, bitmap.getWidth() / 2.0f,
							bitmap.getHeight() / 2.0f);
					matrix.postScale(-1, 1);
					matrix.postTranslate(bitmap.getWidth(), 0);
				}
			} else if (orientation == 180) {
				flipVertical(matrix, bitmap);
			} else if (orientation == 270) {
				if (scaleWithPreview) {
					flipHorizontal(matrix, bitmap);
				} else {
					return bitmap;
				}
			}
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The input is not recycled here, so the caller owns both the input and the returned
		// bitmap.
		Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.save();
		return target;
	}

	/**
	 * The input bitmap is recycled on every path that completes without an exception, so the
	 * caller must not use it afterwards.
	 */
	static void saveImage(Bitmap bitmap, int overlayX, String filename,
			CameraCoderBaseView.RecordSettings options) {
		Bitmap rotateBitmap = null;

		double w = (double) bitmap.getWidth();
		double h = (double) bitmap.getHeight();

		double w1 = (double) options.cropX;
		double h1 = (double) options.cropY;

		// This compares the exact double ratios. A 1280x720 source with a 720x720 target (1.777
		// against 1.0) goes to cropScale, and equal ratios go to scaleBitmap.
		if (w1 / h1 != w / h) {
			rotateBitmap = BitmapUtils.cropScale(bitmap, options.cropX, options.cropY);
		} else {
			rotateBitmap = BitmapUtils
					.scaleBitmap(bitmap, options.cropX, options.cropY);
		}

		try {
			// If the resize gave no bitmap, the original is rotated and saved as it is.
			if (rotateBitmap != null) {
				Bitmap rotateTemp = rotateBitmap(rotateBitmap,
						options.rotationValue);

				// A different object means rotateBitmap made a new bitmap, and both bitmaps are
				// released once the file is written.
				if (rotateBitmap != rotateTemp) {
					rotateBitmap.recycle();
					BitmapUtils.saveBitmap(rotateTemp, overlayX, filename);
					rotateTemp.recycle();
				} else {
					BitmapUtils.saveBitmap(rotateBitmap, overlayX, filename);
					rotateBitmap.recycle();
				}
			} else {
				Bitmap rotateTemp = rotateBitmap(bitmap, options.rotationValue);

				if (bitmap != rotateTemp) {
					BitmapUtils.saveBitmap(rotateTemp, overlayX, filename);
					rotateTemp.recycle();
				} else {
					BitmapUtils.saveBitmap(bitmap, overlayX, filename);
				}
			}

			bitmap.recycle();

		} catch (Exception e) {
			// Failures are only printed and the caller gets no signal. After an exception the
			// input may be left unrecycled.
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Only 90 and 270, after % 360, rotate. Values of 0 and 180, and negatives such as -90, return
	 * the input unchanged. When BitmapUtils.rotate returns a new bitmap, the input is recycled
	 * here.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotationValue) {
		Bitmap b = bitmap;
		int rotate = rotationValue % 360;
		if (rotate == 90 || rotate == 270) {
			b = BitmapUtils.rotate(bitmap, rotate);
			if (b != bitmap) {
				bitmap.recycle();
			}
		}
		return b;
	}
}
