/*
 * Image view that can force its height from its measured width and a ratio, and that stores the id
 * of the image it shows. BitmapTask sets that id after a successful load, and PracticeBitmapTask
 * compares it to skip reloading the same image.
 */
package au.org.braverel.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with aspect ratio settings allows that of the loaded image to be maintained
 * Remembers the id of the loaded image
 */

public class CacheImageView extends ImageView{
    private double sizeRatio;
    private String imageId;
    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public void setImageId(String value)
    {
        imageId=value;
    }
    public void setSizeRatio(double value)
    {
        sizeRatio=value;
    }
    public String getImageId()
    {
        return imageId;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A ratio of zero or less, including the default before setSizeRatio is called, leaves the
        // parent's height spec untouched. Example: a width of 600 px with ratio 1.5 gives an
        // EXACTLY height of 400 px; the cast truncates, so 601 / 1.5 also gives 400.
        if (sizeRatio > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);


            int height;
            height = (int) (widthSize / sizeRatio);

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
