/*
 * Callback for reporting a check box and its new checked state.
 */
package au.org.braverel.interfaces;

import android.widget.CheckBox;

public interface SessionCheckBoxListener {
	void didChangeCheckBox(CheckBox cb, boolean isChecked);
}
