package au.org.braverel.controllers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Stands in an ImageView while its BitmapTask runs, so the task can tell whether the view is
 * still waiting for it. The task is held weakly.
 */
public class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapTask> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<BitmapTask>(bitmapWorkerTask);
    }

    public BitmapTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
