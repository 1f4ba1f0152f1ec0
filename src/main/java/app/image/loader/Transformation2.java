package app.image.loader;

import android.graphics.Bitmap;

/**
 * Transformation2 transforms a {@link Bitmap}.
 */
public interface Transformation2 {

  /**
   * Modifies a Bitmap to a form you want.
   *
   * @return the transformed Bitmap.
   */
  Bitmap transform(Bitmap source);

  /** Returns a key for the transformation. */
  String getKey();
}
