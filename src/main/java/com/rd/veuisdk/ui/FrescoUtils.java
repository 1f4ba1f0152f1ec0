/*
 * Static helpers that turn a string path or a resource id into a Uri and hand it to a Fresco view
 * to load.
 */
package com.rd.veuisdk.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows a picture in a Fresco view: from a web address, a file path or a resource.
 */
public class FrescoUtils {

    /**
     * A path without a scheme is taken as a local file.
     */
    public static void loadUrl(SimpleDraweeView view, String path) {
        // A null or empty path clears the view's image.
        if (TextUtils.isEmpty(path)) {
            view.setImageURI((Uri) null);
            return;
        }
        Uri uri = Uri.parse(path);
        // A path with a scheme such as http or file is used as parsed.
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        view.setImageURI(uri);
    }

    public static void loadResource(SimpleDraweeView view, int resId) {
        // The resource id becomes a resource Uri that Fresco can load.
        view.setImageURI(UriUtil.getUriForResourceId(resId));
    }
}
