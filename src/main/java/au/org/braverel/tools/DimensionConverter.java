package au.org.braverel.tools;

import android.content.Context;
import android.util.TypedValue;

public class DimensionConverter {

	/**
	 * Density-independent pixels to pixels for the context's screen.
	 */
	public static int convertDPItoPX(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
