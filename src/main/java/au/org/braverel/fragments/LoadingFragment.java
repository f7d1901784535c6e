/*
 * Shows a loading screen with a text label and a spinner from the loading_spinner layout and
 * applies the app's font override; the two views are looked up but not changed here.
 */
package au.org.braverel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.org.braverel.R;
import au.org.braverel.tools.FontManager;

public class LoadingFragment extends Fragment {
	
	TextView loadingText;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(
				R.layout.loading_spinner, container, false);
		initialiseViews(layout, inflater, container);
		FontManager.overrideFonts(layout);
		return layout;
	}

	/**
	 * Keeps references to the label and spinner in package-visible fields.
	 */
	private void initialiseViews(View layout, LayoutInflater inflater, ViewGroup container) {
		loadingText = (TextView) layout.findViewById(R.id.loadingText);
		progressBar = (ProgressBar) layout.findViewById(R.id.spinner);
	}
}
