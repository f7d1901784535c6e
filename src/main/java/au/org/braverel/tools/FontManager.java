/*
 * Gives every TextView under a view one of four custom fonts from the app's assets, chosen by the
 * text's current style. The four typefaces are loaded on the first call, kept in static fields and
 * reused. applyFonts walks ViewGroups recursively and changes only TextViews.
 */
package au.org.braverel.tools;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {
	private static Typeface RegularTypeface;
	private static Typeface BoldTypeface;
	private static Typeface ItalicTypeface;
	private static Typeface BoldItalicTypeface;

	/**
	 * The view's context is what reaches the assets, so it must be non-null on the first call.
	 */
	public static void overrideFonts(final View v) {
		if (RegularTypeface == null)
			RegularTypeface = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/GT-Walsheim-Regular.otf");

		if (BoldTypeface == null)
			BoldTypeface = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/GT-Walsheim-Bold.otf");

		if (ItalicTypeface == null)
			ItalicTypeface = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/GT-Walsheim-Regular-Oblique.otf");

		if (BoldItalicTypeface == null)
			BoldItalicTypeface = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/GT-Walsheim-Bold-Oblique.otf");

		applyFonts(v);
	}

	private static void applyFonts(View v) {
		try {
			if (v instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					final View child = vg.getChildAt(i);
					applyFonts(child);
				}
			} else if (v instanceof TextView) {
				final TextView tv = (TextView) v;      
				// Adds subpixel text positioning to the existing paint flags rather than replacing
				// them.
				tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				// A TextView with no typeface is treated as normal; a bold one gets the bold font.
				int typeface = Typeface.NORMAL;
				if (tv.getTypeface() != null)
					typeface = tv.getTypeface().getStyle();

				switch (typeface) {
					case Typeface.BOLD:
						tv.setTypeface(BoldTypeface);
						break;
					case Typeface.BOLD_ITALIC:
						tv.setTypeface(BoldItalicTypeface);
						break;
					case Typeface.ITALIC:
						tv.setTypeface(ItalicTypeface);
						break;
					case Typeface.NORMAL:
						tv.setTypeface(RegularTypeface);
						break;
				}
			}
		}
		catch(Exception e) {
			// A failure is logged and stops the walk of that subtree, leaving earlier views
			// already changed.
			e.printStackTrace();
		}
	}
}
