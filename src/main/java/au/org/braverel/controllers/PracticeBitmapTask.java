/*
 * Loads a practice image from a URL, using a cached copy named after the last URL segment, and
 * shows a spinner view while the load runs. checkExistingWork is the gate a caller uses before
 * starting a task for an ImageView: it cancels a task for a different URL and reports whether a
 * new task is needed.
 */
package au.org.braverel.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class PracticeBitmapTask extends  BitmapTask<String>{
    /**
     * Held weakly, like the image view, so the task does not keep a discarded view alive.
     */
    WeakReference<View> spinnerViewRef;
    public String data;
    public PracticeBitmapTask(ImageView imageView, View spinnerView)
    {
        super(imageView);
        spinnerViewRef=new WeakReference<View>(spinnerView);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        View spinner=spinnerViewRef.get();
        if(spinner!=null)
        {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when a new load should start. A running task whose data differs from spec, or
     * is still null because doInBackground has not run yet, is cancelled; a task for the same spec
     * returns false. With no task, a CacheImageView already showing spec also returns false.
     */
    public static boolean checkExistingWork(String spec, ImageView imageView) {
        PracticeBitmapTask bitmapWorkerTask = (PracticeBitmapTask) getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(spec)) {
                bitmapWorkerTask.cancel(true);

            } else {
                // The same work is already in progress
                return false;
            }
        } else {
            if(imageView instanceof CacheImageView)
            {
                final String currentImage=((CacheImageView) imageView).getImageId();
                if(spec.equals(currentImage))
                {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    protected Bitmap doInBackground(String... params) {
        data=params[0];
        setImageId(data);
        // Example: data ending in "/images/a.png" gives the cache file "/practice-a.png". With no
        // slash, lastIndexOf gives -1 and the whole string is used.
        String fileName=data.substring(data.lastIndexOf("/")+1);
        String imageFile="/practice-"+fileName;
        Bitmap fullImage=getImage(imageFile, data);
        return  fullImage;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // The spinner is hidden even when the bitmap is null, after the base class has displayed
        // any successful result.
        super.onPostExecute(bitmap);
        View spinner=spinnerViewRef.get();
        if(spinner!=null)
        {
            spinner.setVisibility(View.GONE);
        }
    }
}
