/*
 * Base AsyncTask for loading a bitmap into an ImageView in the background. Subclasses override
 * doInBackground and call getImage, which tries the app cache directory first, then downloads from
 * a URL and writes the result back to the cache. onPostExecute runs on the UI thread and shows the
 * bitmap only if this task is still the one attached to the view's AsyncDrawable, so a reused view
 * is not given an outdated image. The view is held weakly, and an imageId set by a subclass is
 * handed to a CacheImageView on success.
 */
package au.org.braverel.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import au.org.braverel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class BitmapTask<T> extends AsyncTask<T, Void, Bitmap> {
    /**
     * Weak so a pending task does not keep a discarded view alive; every use calls get() again
     * because the view may be gone.
     */
    private WeakReference<ImageView> imageViewReference;
    /**
     * Set by subclasses during doInBackground and copied to a CacheImageView only when the bitmap
     * is actually displayed.
     */
    private String imageId;

    public BitmapTask(ImageView imageView)
    {
        imageViewReference=new WeakReference<ImageView>(imageView);
    }

    /**
     * Returning null makes onPostExecute do nothing, so the base class loads nothing unless a
     * subclass overrides this.
     */
    @Override
    protected Bitmap doInBackground(T... params) {

        //don't delete Bitmap--used in inherited classes
        return null;
    }

    /**
     * Cache-first lookup that runs on the background thread. imageFile is a path relative to the
     * cache directory and fullUrl is where to fetch it if no cached copy decodes.
     */
    public Bitmap getImage(String imageFile, String fullUrl)
    {
        Bitmap fullImage=getImageFromFile(imageFile);
        if(fullImage==null)
        {
            fullImage=getImageFromUrl(fullUrl);
            if(fullImage!=null)
            {
                // Only a successfully decoded download is cached, so a failed fetch is retried on
                // the next call.
                saveImage(imageFile, fullImage);
            }
        }
        return fullImage;
    }
    private Bitmap getImageFromFile(String imageFile)
    {
        Bitmap myBitmap =null;
        if(imageViewReference!=null) {
            try {
                ImageView imageView = imageViewReference.get();
                if(imageView.getContext()!=null) {
                    // Plain string concatenation, so imageFile must start with a separator;
                    // "/practice-a.png" becomes the cache directory plus "/practice-a.png".
                    String filePath = imageView.getContext().getCacheDir() + imageFile;
                    File imgFile = new File(filePath);

                    if (imgFile.exists()) {
                        myBitmap = BitmapFactory.decodeFile(filePath);
                    }
                }
            } catch (Exception ex) {
                // Any failure here, including a view that is no longer available, yields null, and
                // getImage then falls back to the URL.
                ex.printStackTrace();
            }
        }
        return myBitmap;
    }

    protected void setImageId(String value) {
        imageId=value;
    }

    private Bitmap getImageFromUrl(String url)
    {
        Bitmap fullImage=null;
        try {
            URL newUrl=new URL(url);
            InputStream input = newUrl.openConnection().getInputStream();
            // decodeStream returns null for data it cannot decode, which getImage treats the same
            // as a failed download.
            fullImage= BitmapFactory.decodeStream(input);
            input.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fullImage;
    }
    private void saveImage(String imageFile, Bitmap image)
    {
        if(imageViewReference!=null) {
            ImageView imageView = imageViewReference.get();
            if (imageView!=null && imageView.getContext() != null && imageView.getContext().getCacheDir() != null) {
                FileOutputStream fout;
                File file = new File(imageView.getContext().getCacheDir() + imageFile);
                try {
                    fout = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 90 has no effect on the saved file.
                    image.compress(Bitmap.CompressFormat.PNG, 90, fout);
                    fout.close();
                } catch (IOException e) {
                    Log.w("ExternalStorage", "Error writing " + file, e);
                }
            }
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // A null bitmap leaves the view unchanged, whatever it currently shows.
        if(imageViewReference!=null && bitmap!=null) {
            ImageView imageView = imageViewReference.get();
            BitmapTask bitmapWorkerTask=getBitmapWorkerTask(imageView);
            // Compares identity with the task found on the view, so the result of a task that has
            // been superseded for this view is dropped.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.abc_fade_in));
                if (imageView instanceof CacheImageView)
                {
                    ((CacheImageView)imageView).setImageId(imageId);
                }
            }
        }
    }

    /**
     * Returns the task stored in the view's current AsyncDrawable, or null when the view is null
     * or shows any other drawable.
     */
    public static BitmapTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
