/*
 * Frame layout that, when given a positive ratio, fixes its height to its width divided by that
 * ratio, in the same way as CacheImageView.
 */
package au.org.braverel.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout{
    private double sizeRatio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public void setSizeRatio(double value)
    {
        sizeRatio=value;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Zero, which is the default, or a negative ratio keeps the parent's height spec. A width
        // of 900 with ratio 2.0 gives an exact height of 450.
        if (sizeRatio > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int height;
            height=(int)(widthSize/sizeRatio);

            heightMeasureSpec=MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
