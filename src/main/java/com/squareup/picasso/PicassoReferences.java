/*
 * Sits in Picasso's own package so it can read the package-private referenceQueue field and return
 * it to code outside that package.
 */
package com.squareup.picasso;

import java.lang.ref.ReferenceQueue;

/**
 * Hands app.image.loader's copy of Picasso's Action the reference queue of a real Picasso
 * instance, which Picasso keeps package-private.
 */
public final class PicassoReferences {

    public static ReferenceQueue<Object> queueOf(Picasso picasso) {
        return picasso.referenceQueue;
    }
}
