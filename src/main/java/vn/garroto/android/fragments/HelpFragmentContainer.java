/*
 * Shows the help screen inside a generic container layout. Once the activity exists, the base
 * class's initView is called at most once per instance, and setViewContent hands a new
 * HelpFragment to replaceFragment for that container.
 */
package vn.garroto.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.garroto.android.R;
import vn.garroto.android.base.BaseFragment;

public class HelpFragmentContainer extends BaseFragment{
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Log.e("test", "tab 1 oncreateview");
        View view = inflater.inflate(R.layout.container_fragment, null);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("test", "tab 1 container on activity created");
		// The isViewInitialized check limits initView to one run per fragment instance, even if
		// onActivityCreated fires again.
		if (!isViewInitialized()) {
			initView();
		}
	}
	
	@Override
	protected void setViewContent() {
		replaceFragment(new HelpFragment(), false);
	}
}
