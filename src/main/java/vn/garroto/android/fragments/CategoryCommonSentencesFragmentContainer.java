/*
 * Tab container that inflates container_fragment and places a CategoryCommonSentencesFragment
 * inside it.
 */
package vn.garroto.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.garroto.android.R;
import vn.garroto.android.base.BaseFragment;

public class CategoryCommonSentencesFragmentContainer extends BaseFragment {

	public CategoryCommonSentencesFragmentContainer() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("test", "tab 1 oncreateview");
		return inflater.inflate(R.layout.container_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("test", "tab 1 container on activity created");
		// initView runs only when the container's view is not yet initialized, so later calls do
		// not set up the content a second time.
		if (!isViewInitialized()) {
			initView();
		}
	}

	@Override
	protected void setViewContent() {
		// A new CategoryCommonSentencesFragment instance is created each time this runs.
		replaceFragment(new CategoryCommonSentencesFragment(), false);

	}
}
