package app.image.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

class AssetRequestHandler extends RequestHandler {
  static String getFilePath(Request data) {
    return data.uri.toString().substring(PREFIX_LENGTH);
  }

  // length of "file:///android_asset/"
  private static final int PREFIX_LENGTH = 22;

  private final AssetManager assetManager;

  public AssetRequestHandler(Context context) {
    this.assetManager = context.getAssets();
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    // The first path segment must be android_asset; a file URI with no path segments is rejected.
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    // The open stream is passed on inside the Result and is not closed in this method.
    InputStream is = assetManager.open(getFilePath(request));
    return new Result(is, Picasso.LoadedFrom.DISK);
  }
}
