package vn.garroto.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import vn.garroto.android.R;
import vn.garroto.android.activity.HomePageActivity;

/**
 * Base for fragments whose view setup runs once; the flag is kept in saved state so a recreated
 * fragment can tell that setViewContent already ran.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Must implement in whichever this method is used for initialize view like
	 * getting view from XML and attaching event.
	 */
	protected abstract void setViewContent();

	/**
	 * This ID is use for restoring initialized state all over method, following
	 * fragment life cycle. The initialized state here is indicated that view is
	 * initialized, like getting view from XML and attaching event or not.
	 */
	private String KEY_IS_VIEW_INITIALIZED = "BUNDLE_IS_VIEW_INITIALIZED";

	private boolean mIsViewInited = false;

	public boolean isViewInitialized() {
		return mIsViewInited;
	}

	/**
	 * Set view initialized after finish getting view from XML and attaching
	 * event.
	 */
	public void initView() {
		// The flag is set before setViewContent, so isViewInitialized already reads true inside
		// it.
		mIsViewInited = true;

		// Initialize view from XML and attach events.
		setViewContent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save whichever view is initialized or not
		outState.putBoolean(KEY_IS_VIEW_INITIALIZED, mIsViewInited);
		// Written before super so the value lands in the same bundle that onCreate and
		// onActivityCreated read back.
		super.onSaveInstanceState(outState);
	}

	public HomePageActivity getHomePageActivity() {
		FragmentActivity activity = getActivity();

		if (activity != null)
			if (activity instanceof HomePageActivity)
				return (HomePageActivity) activity;
		// Null when detached or when hosted by any activity other than HomePageActivity.
		return null;
	}

	/**
	 * Restore instance state here which is "mIsViewInited" a initialized state.
	 * This method belong to life cycle of fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore last state for checking if view is initialized or not.
		// This means if view is initialized then no necessary to initialize
		// again
		if (savedInstanceState != null) {
			mIsViewInited = savedInstanceState.getBoolean(KEY_IS_VIEW_INITIALIZED);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Same bundle and key as in onCreate, so this reads the same value again.
		if (savedInstanceState != null)
			mIsViewInited = savedInstanceState.getBoolean(KEY_IS_VIEW_INITIALIZED);

		// Here, not in onCreate: a fragment restored with its activity is created before the
		// activity has found its banner view.
		reloadAdBanner();
	}

	public void reloadAdBanner() {
		FragmentActivity activity = getActivity();

		// Does nothing unless the host is a HomePageActivity.
		if (activity != null)
			if (activity instanceof HomePageActivity)
				((HomePageActivity) activity).reloadAdBanner();
	}

	/**
	 * Replace fragment
	 * 
	 * @param fragment
	 * @param addToBackStack
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		// Child manager, so container_framelayout must be inside this fragment's own view.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.replace(R.id.container_framelayout, fragment);
		ft.commit();
		// Runs the commit at once, so the new fragment is attached when this method returns.
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * Pop out fragment.
	 * 
	 * @return true if pop successfully
	 */
	public boolean popFragment() {
		Log.e("test", "pop fragment: " + getChildFragmentManager().getBackStackEntryCount());
		boolean isPop = false;
		// popBackStack is asynchronous: true means a pop was scheduled, not that it has finished.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			isPop = true;
			getChildFragmentManager().popBackStack();
		}
		return isPop;
	}

}
