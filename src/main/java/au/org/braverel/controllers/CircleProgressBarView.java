/*
 * Circular progress indicator that draws one of two states. While downloadProgress is below 1 it
 * fills a blue wedge over a white disc, and once downloadProgress reaches 1 it shows an orange
 * band for playerProgress on a blue disc. Both states finish with a white centre disc, so each
 * wedge appears only as a ring. Callers push values through the setters, which request a redraw
 * only when a value changes.
 */
package au.org.braverel.controllers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import au.org.braverel.R;
import au.org.braverel.tools.DimensionConverter;

public class CircleProgressBarView extends View {
    private Context mContext;
    private Paint orangePaint;
    private Paint bluePaint;
    private Paint whitePaint;
    private RectF rect;
    /**
     * Both progress values are fractions where 1 means complete; each is multiplied by 360 to get
     * a sweep angle in degrees.
     */
    private float playerProgress;
    private float downloadProgress;
    private int threePx;
    private int sevenPx;

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Init();
    }

    public CircleProgressBarView(Context context) {
        super(context);
        mContext = context;
        Init();
    }

    private void Init()
    {
        orangePaint = new Paint();
        orangePaint.setColor(mContext.getResources().getColor(R.color.orange));
        orangePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        bluePaint=new Paint();
        bluePaint.setColor(mContext.getResources().getColor(R.color.player_blue));
        bluePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        whitePaint=new Paint();
        whitePaint.setColor(mContext.getResources().getColor(R.color.white));
        whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        // Pixel ring widths obtained from 3 and 7 through DimensionConverter. In the complete
        // state they layer from the edge inward as threePx blue, sevenPx orange, threePx blue.
        threePx= DimensionConverter.convertDPItoPX(mContext,3);
        sevenPx=DimensionConverter.convertDPItoPX(mContext,7);

    }

    public void setPlayerProgress(float progress)
    {
        if(playerProgress!=progress) {
            playerProgress = progress;
            invalidate(); //throws request to redraw
        }
    }
    public void setDownloadProgress(float progress)
    {
        if(downloadProgress!=progress) {
            downloadProgress = progress;
            invalidate(); //throws request to redraw
        }
    }
    public float getPlayerProgress()
    {
        return playerProgress;
    }

    @Override protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Integer division runs before the float conversion, so a 101 px wide canvas gives 50. mx
        // also serves as the outer radius.
        float mx = canvas.getWidth() / 2;
        float my = canvas.getHeight() / 2;

        if (downloadProgress>=1)
        {
            canvas.drawCircle(mx, my, mx, bluePaint);

            rect = new RectF(threePx, threePx, canvas.getWidth()-threePx, canvas.getHeight()-threePx);
            // The wedge starts at 270 degrees, which is the top, and sweeps clockwise;
            // playerProgress 0.25 gives 90 degrees, ending at the right. The blue circle drawn
            // next covers all of the wedge except a band sevenPx wide.
            canvas.drawArc(rect, 270f, playerProgress*360, true, orangePaint);
            canvas.drawCircle(mx, my, mx-(threePx+sevenPx), bluePaint);

        }
        else {

            canvas.drawCircle(mx, my, mx, whitePaint);

            rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            // Here the wedge spans the whole canvas, and the white centre drawn after it leaves
            // only an outer ring of blue.
            canvas.drawArc(rect, 270f, downloadProgress * 360, true, bluePaint);
        }
        // Covers the centre out to mx minus twice threePx and sevenPx. In the download state the
        // blue wedge then shows only as a ring of that width; in the complete state a threePx blue
        // ring remains inside the orange band.
        canvas.drawCircle(mx, my, mx-(threePx+threePx+sevenPx), whitePaint);
    }


}
