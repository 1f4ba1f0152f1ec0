/*
 * Represents one pending image load and the state needed to finish it: the request, its memory and
 * network policies, the error fallback, the key, a tag, and a weak reference to the target. The
 * weak reference lets the target be garbage collected while the load is still pending. Subclasses
 * report the outcome through complete or error. Cancelled and willReplay are plain flags that
 * callers read back.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoReferences;
import com.squareup.picasso.Request;

abstract class Action<T> {

  /**
   * Keeps a link back to its action, so an action can be recovered from the reference queue once
   * its target has been collected and the reference has been enqueued.
   */
  static class TargetReference<M> extends WeakReference<M> {
    final Action action;

    public TargetReference(Action action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }

  final Picasso picasso;
  final Request request;
  final WeakReference<T> target;
  final boolean noFade;
  final int memoryPolicy;
  final int networkPolicy;
  final int errorResId;
  final Drawable errorDrawable;
  final String key;
  final Object tag;

  boolean willReplay;
  boolean cancelled;

  Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
      int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // A null target creates no reference at all, so getTarget returns null for such actions.
    this.target = target == null ? null
        : new TargetReference<T>(this, target, PicassoReferences.queueOf(picasso));
    this.memoryPolicy = memoryPolicy;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // When no tag is given, the action itself becomes the tag, so getTag never returns null.
    this.tag = (tag != null ? tag : this);
  }

  abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  abstract void error();

  /**
   * Only sets the flag; any work already running is not stopped here.
   */
  void cancel() {
    cancelled = true;
  }

  String getKey() {
    return key;
  }

  int getMemoryPolicy() {
    return memoryPolicy;
  }

  int getNetworkPolicy() {
    return networkPolicy;
  }

  Picasso getPicasso() {
    return picasso;
  }

  Picasso.Priority getPriority() {
    return request.priority;
  }

  Request getRequest() {
    return request;
  }

  Object getTag() {
    return tag;
  }

  T getTarget() {
    // Returns null both when there was no target and after the target has been garbage collected.
    return target == null ? null : target.get();
  }

  boolean isCancelled() {
    return cancelled;
  }

  boolean isWillReplay() {
    return willReplay;
  }
}
