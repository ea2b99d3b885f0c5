/*
 * Hosts the query screen in a generic container and keeps a handle to the QueryFragment inside it,
 * so callers can reach it through getQueryFragment. The handle is set when setViewContent creates
 * the child, or in onActivityCreated when that lookup finds one in the container.
 */
package vn.garroto.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.garroto.android.R;
import vn.garroto.android.base.BaseFragment;

public class QueryFragmentContainer extends BaseFragment{
	
	private QueryFragment mQueryFragment;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, null);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isViewInitialized()) {
			initView();
		}
		
		// Looking up the child in container_framelayout makes mQueryFragment point at the instance
		// the child fragment manager actually holds, including one the manager restored itself.
		if(getChildFragmentManager().findFragmentById(R.id.container_framelayout)
				instanceof QueryFragment) {
			mQueryFragment = (QueryFragment) getChildFragmentManager()
					.findFragmentById(R.id.container_framelayout);
		}
	}
	
	@Override
	protected void setViewContent() {
		mQueryFragment = new QueryFragment();
		replaceFragment(mQueryFragment, false);
	}
	
	/**
	 * Returns null until setViewContent has run or the lookup above has found a QueryFragment.
	 */
	public QueryFragment getQueryFragment() {
		return mQueryFragment;
	}
}
