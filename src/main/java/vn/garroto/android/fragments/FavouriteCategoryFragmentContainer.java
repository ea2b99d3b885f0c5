/*
 * Tab container that hosts a FavouriteCategoryFragment and exposes it through
 * getFavouriteCategoryFragment, so callers can reach the list shown inside it.
 */
package vn.garroto.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.garroto.android.R;
import vn.garroto.android.base.BaseFragment;

public class FavouriteCategoryFragmentContainer extends BaseFragment {
	private FavouriteCategoryFragment mFragment = null;

	public FavouriteCategoryFragmentContainer() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isViewInitialized()) {
			initView();
		}

		// After recreation the child fragment manager may already hold a fragment that this
		// instance did not create, so mFragment is read back from the container to keep the getter
		// pointing at the one on screen.
		Fragment mContent = getChildFragmentManager().findFragmentById(R.id.container_framelayout);

		if (mContent instanceof FavouriteCategoryFragment) {
			mFragment = (FavouriteCategoryFragment) getChildFragmentManager()
					.findFragmentById(R.id.container_framelayout);
		}

	}

	@Override
	protected void setViewContent() {
		// The reference is stored before it is placed in the container, so the getter returns it
		// immediately.
		mFragment = new FavouriteCategoryFragment();
		replaceFragment(mFragment, false);
	}


	/**
	 * Returns null until setViewContent or onActivityCreated assigns it.
	 */
	public FavouriteCategoryFragment getFavouriteCategoryFragment() {
		return mFragment;
	}
}
