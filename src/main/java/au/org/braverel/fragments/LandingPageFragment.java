/*
 * Runs the pre-login landing screen: a swipeable ViewPager of five introductory pages with a row
 * of dot indicators, plus buttons to sign in, sign up, or sign in with Facebook. Sign-in and
 * sign-up push SignInFragment or SignUpFragment onto the MainActivity back stack. The Facebook
 * path calls FacebookAuth.login, whose listener posts the returned Facebook id to
 * auth/login-facebook. The reply goes to the listener the host sets through
 * setApiConnectorListener. The Facebook session is restored in onCreateView and saved in
 * onSaveInstanceState, and activity results are forwarded to FacebookAuth's callback manager.
 */
package au.org.braverel.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.adapters.LandingPageAdapter;
import au.org.braverel.beans.LandingPageCellItem;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.model.FacebookUser;
import au.org.braverel.tools.APIConnector;
import au.org.braverel.tools.FacebookAuth;
import au.org.braverel.tools.FontManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LandingPageFragment extends Fragment {

	private ViewPager mViewPager;
	private LandingPageAdapter mPagerAdapter;
	private Button loginButton;
	private Button signUpButton;
	private ImageButton faceBookButton;
	private View pageController;
	private View pageCircle1;
	private View pageCircle2;
	private View pageCircle3;
	private View pageCircle4;
	private View pageCircle5;
	/**
	 * The dot currently drawn filled; it starts as the first dot to match page 0, and
	 * setSelectedViewCircle swaps it as pages change.
	 */
	private View selectedViewCircle;
	View mainView;
	/**
	 * Receives the server reply to a Facebook login; logUserToApi passes whatever is stored here
	 * at the time it runs, so it has to be set before the Facebook login returns.
	 */
	private APIConnector.ConnectorResultListener<UpdateUser> apiConnectorListener;
	public void setApiConnectorListener(
			APIConnector.ConnectorResultListener<UpdateUser> apiConnectorListener) {
		this.apiConnectorListener = apiConnectorListener;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View layout = inflater.inflate(R.layout.landing_page, container, false);
		initialiseViews(layout, inflater, container);
		((ActionBarActivity) this.getActivity()).getSupportActionBar().hide();
		FontManager.overrideFonts(layout);
		// Uses savedInstanceState, which is null on a first creation, to bring back a Facebook
		// session saved in onSaveInstanceState.
		FacebookAuth.restoreCurrentSession(savedInstanceState);
		return layout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookAuth.saveCurrentSession(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intentData) {
		super.onActivityResult(requestCode, responseCode, intentData);
		// Every activity result, whatever its request code, is handed to FacebookAuth's current
		// callback manager.
		FacebookAuth.getInstance().getCurrentCallbackManager().onActivityResult(requestCode, responseCode, intentData);
	}
	
	

	private void initialiseViews(View layout, LayoutInflater inflater,
			ViewGroup container) {
		mainView = layout;
		this.loginButton = (Button) layout.findViewById(R.id.loginButton);
		this.signUpButton = (Button) layout.findViewById(R.id.signUpButton);
		this.faceBookButton = (ImageButton) layout.findViewById(R.id.facebookSignInButton);
	
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(v);
			}
		});

		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp(v);

			}
		});
		
		faceBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				facebookSignInButtonPressed(v);
			}
		});

		// The pages are built here, but they are added to the adapter only after the page-change
		// listener is set.
		ArrayList<LandingPageCellItem> pages = getPages();

		mViewPager = (ViewPager) layout.findViewById(R.id.pager);
		mPagerAdapter = new LandingPageAdapter(getActivity());

		pageController = layout.findViewById(R.id.landingPageController);

		pageCircle1 = pageController.findViewById(R.id.page1);
		pageCircle2 = pageController.findViewById(R.id.page2);
		pageCircle3 = pageController.findViewById(R.id.page3);
		pageCircle4 = pageController.findViewById(R.id.page4);
		pageCircle5 = pageController.findViewById(R.id.page5);
		
		selectedViewCircle = pageCircle1;
		
		

		

		mViewPager.setAdapter(mPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
				// Only page selection updates the dots; scroll progress and scroll state changes
				// are ignored.
				setSelectedViewCircle(position);
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		
		for (LandingPageCellItem item : pages){
			mPagerAdapter.addView(item);
		}
		

	}

	/**
	 * Clears the old dot, picks the new one by position and fills it. For position 2, the third
	 * dot becomes filled and the previously filled dot reverts to the outline drawable. Positions
	 * outside 0 to 4 match no case, so the old dot is cleared and then filled again, leaving it
	 * selected.
	 */
	private void setSelectedViewCircle(int position) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		
		// setBackground exists only from Jelly Bean (API 16); older devices use
		// setBackgroundDrawable instead.
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN){
			
			selectedViewCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.pageing_circle));
			
		} else {
			selectedViewCircle.setBackground(getResources().getDrawable(R.drawable.pageing_circle));
		}
		
		switch (position){
		case 0: selectedViewCircle = pageCircle1; break;
		case 1: selectedViewCircle = pageCircle2; break;
		case 2: selectedViewCircle = pageCircle3; break;
		case 3: selectedViewCircle = pageCircle4; break;
		case 4: selectedViewCircle = pageCircle5; break;
		
		}
		
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN){
			selectedViewCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.paging_circle_filled));
		}else {		
			selectedViewCircle.setBackground(getResources().getDrawable(R.drawable.paging_circle_filled));
		}
		
	}
	
	private void facebookSignInButtonPressed(View v) {
		FacebookAuth.getInstance().login(this.getActivity(), facebookUserInfoListener);
	}
	
	private final FacebookAuth.FacebookUserInfoListener facebookUserInfoListener = new FacebookAuth.FacebookUserInfoListener() {
		
		@Override
		public void failedRetreiveUserInfo() {
			// Shown as a long toast; getActivity() supplies both the context and the string, so
			// the fragment must still be attached when this callback arrives.
			Toast.makeText(getActivity(), getActivity().getString(R.string.unable_connect_facebook), Toast.LENGTH_LONG).show();
			
		}
		
		@Override
		public void successRetreiveUserInfo(FacebookUser facebookUser) {
			logUserToApi(facebookUser);						
		
		}
	};

	private void login(View v) {
		Fragment signInFragment = new SignInFragment();
		((MainActivity) getActivity())
				.addFragmentToBackstack(signInFragment);

	}

	private void signUp(View v) {
		Fragment signUpFragment = new SignUpFragment();
		((MainActivity) getActivity())
		.addFragmentToBackstack(signUpFragment);
	}

	private ArrayList<LandingPageCellItem> getPages() {
		ArrayList<LandingPageCellItem> pages = new ArrayList<LandingPageCellItem>();

		// Each page takes HTML text, then a drawable and two colour resources, passed straight to
		// LandingPageCellItem.
		LandingPageCellItem page1 = new LandingPageCellItem(
				"<br/><br/><strong><big>About</big></strong><br/>Smiling Mind and <i>beyondblue</i> have teamed up to create a meditation tool to help individuals and couples support their mental and emotional wellbeing in preparation for having a baby and becoming a new parent",
				R.drawable.mainlogo, R.color.black, R.color.primary);
		LandingPageCellItem page2 = new LandingPageCellItem(
				"<br/><br/><strong><big>What is Mindfulness</big></strong><br/>Mindfulness gives you the choice to see more clearly and deal more skillfully with the pressures of being a new or expecting parent.",
				R.drawable.whatislogo, R.color.black, R.color.initial_blue);
		LandingPageCellItem page3 = new LandingPageCellItem(
				"<br/><br/><strong><big>The Science of Mindfulness</big></strong><br/>Written by psychologists and psychiatrists, this program is based on the extensive international literature surrounding the benefits of Mindfulness Meditation to reduce stress, build resilience, manage change and build connections with your baby and partner.",
				R.drawable.sciencelogo, R.color.black, R.color.primary);
		LandingPageCellItem page4 = new LandingPageCellItem(
				"<br/><br/><strong><big>Who&#63;</big></strong><br/>this program is for mothers, fathers, single parents, and same sex couples. It can also be used by health professionals working with new and expecting parents.",
				R.drawable.whologo, R.color.white, R.color.darkBlue);
		LandingPageCellItem page5 = new LandingPageCellItem(
				"<br/><br/><strong><big>The Program</big></strong><br/>Mind the Bump provides tailored exercises to support your mental and emotional wellbeing from day one of the pregnancy through to 24 months after birth.",
				R.drawable.mainlogo, R.color.black, R.color.primary);
		// Added in the order 1, 2, 4, 3, 5, so the adapter shows the "Who?" page third and the
		// science page fourth; the dots follow adapter position, not these variable names.
		pages.add(page1);
		pages.add(page2);
		pages.add(page4);
		pages.add(page3);
		pages.add(page5);
		return pages;
	}
	
	private void logUserToApi(FacebookUser facebookUser) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// Only the Facebook id is posted, as a name/value list built with Apache HTTP's
		// BasicNameValuePair.
		data.add(new BasicNameValuePair("FacebookId", facebookUser.getFacebookId()));

		APIConnector<UpdateUser> registerAPIConnector = new APIConnector<UpdateUser>(
				"auth/login-facebook", APIConnector.HTTP_POST,
				new UpdateUser());

		registerAPIConnector.setPostData(data);
		
		registerAPIConnector.executeForResultAsync(apiConnectorListener);
		
	}

	
}
