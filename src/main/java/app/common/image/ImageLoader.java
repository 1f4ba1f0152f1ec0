package app.common.image;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a picture from a web address or a file path in an image view.
 */
public class ImageLoader {

    /**
     * A path without a scheme is taken as a local file.
     */
    public void displayImage(String uri, ImageView view) {
        Uri parsed = Uri.parse(uri);
        Glide.with(view).load(parsed.getScheme() == null ? Uri.fromFile(new File(uri)) : parsed).into(view);
    }
}
