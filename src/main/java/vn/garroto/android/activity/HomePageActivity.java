/*
 * Builds the app's main screen as a FragmentTabHost with five tabs, after storing display metrics
 * and the context in Utils and initialising DatabaseManager. Fragments report events through the
 * listener interfaces this class implements. Each event is routed to the container fragment of the
 * matching tab, found by tab tag, which receives a new fragment through replaceFragment. Query
 * requests switch to the query tab first and then post the query to the main thread's queue. Back
 * presses are handed to the current tab's container through popFragment, and the selected tab tag
 * is kept across recreation in the saved-state bundle.
 */
package vn.garroto.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import vn.garroto.android.R;
import vn.garroto.android.adapter.SentenceAdapter;
import vn.garroto.android.base.BaseFragment;
import vn.garroto.android.base.BaseFragmentActivity;
import vn.garroto.android.base.Constants;
import vn.garroto.android.db.DatabaseManager;
import vn.garroto.android.fragments.CategoryCommonSentencesFragment;
import vn.garroto.android.fragments.CategoryCommonSentencesFragmentContainer;
import vn.garroto.android.fragments.FavouriteCategoryFragment;
import vn.garroto.android.fragments.FavouriteCategoryFragmentContainer;
import vn.garroto.android.fragments.FavouriteDetailFragment;
import vn.garroto.android.fragments.HelpFragmentContainer;
import vn.garroto.android.fragments.HistoryFragment;
import vn.garroto.android.fragments.QueryFragment;
import vn.garroto.android.fragments.QueryFragmentContainer;
import vn.garroto.android.fragments.QuickRefFragment;
import vn.garroto.android.fragments.ReportWrongSentencesFragment;
import vn.garroto.android.fragments.TopicSentencesFragment;
import vn.garroto.android.model.History;
import vn.garroto.android.util.Utils;

/**
 * The app's main activity, hosting the tabs
 */
public class HomePageActivity extends BaseFragmentActivity implements QuickRefFragment.OnQuickRefItemSelectedListener,
		                                                              CategoryCommonSentencesFragment.OnCatgorySelectedListener,
																	  SentenceAdapter.ReportSentencesPairErrorListener, FavouriteCategoryFragment.OnFavouriteCategorySelected {
	
	static final boolean SHOW_AD_BANNER= false;
	
	static final String TAG= "HomePageActivity";

	private AdView adView;

	private FragmentTabHost mTabHost;
	private TabWidget       mTabWidget;

	/**
	 * Shows a long toast with the R.string.dict_db_not_available text.
	 */
	public void notifyDownloadCompleted(){
		Toast.makeText(this, getString(R.string.dict_db_not_available), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Display metrics are handed to Utils before the layout is inflated and the tabs are
		// built.
		Utils.setDisplayMetrics(getResources().getDisplayMetrics());
		
		setContentView(R.layout.activity_home_page_layout);
		
		findViews();
		
		// DatabaseManager.init reads the context back through Utils.getContext(), so this call
		// must come before it.
		Utils.setContext(this);

		DatabaseManager.init(Utils.getContext());

		setUpTabHost();
		
		// Runs after setUpTabHost so the saved tag can match an existing tab; a null bundle on a
		// first launch leaves the host on its default tab.
		if(savedInstanceState != null){
			
			mTabHost.setCurrentTabByTag (savedInstanceState.getString("current_tab"));
		}
		
	}
	
	public void reloadAdBanner(){
		
		Utils.loadAdBanner(adView);
	}
	
	/**
	 * setup() must run before any addTab call, because it binds the host to the support fragment
	 * manager and to the R.id.realtabcontent container that tab fragments are placed in. The ad
	 * view starts hidden.
	 */
	private void findViews(){
		
		mTabHost    = (FragmentTabHost) findViewById(R.id.tabhostRoot);
		mTabWidget  = (TabWidget)       findViewById(android.R.id.tabs);
		
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		adView = (AdView) findViewById(R.id.adView);
		
		adView.setVisibility(View.GONE);
		
	}
	
	/**
	 * FragmentTabHost uses each tab tag as its fragment's tag, so the Constants.TAB_* values given
	 * here are the same keys every findFragmentByTag call below depends on.
	 */
	private void setUpTabHost(){
		
		addTab(Constants.TAB_QUERY, Utils.getStringFromResource(R.string.title_query),
				QueryFragmentContainer.class, R.drawable.icon_tab_query);
		
		addTab(Constants.TAB_FAVOURITE, Utils.getStringFromResource(R.string.title_favourite),
				FavouriteCategoryFragmentContainer.class, R.drawable.icon_tab_favourite);
		
		
		addTab(Constants.TAB_COMMON_SENTENCES, Utils.getStringFromResource(R.string.title_common_sentences),
				CategoryCommonSentencesFragmentContainer.class, R.drawable.icon_tab_common_sentences);
		
		addTab(Constants.TAB_HISTORY, Utils.getStringFromResource(R.string.title_history),
				HistoryFragment.class, R.drawable.icon_tab_history);

		addTab(Constants.TAB_HELP, Utils.getStringFromResource(R.string.title_help),
				HelpFragmentContainer.class    , R.drawable.icon_tab_help);

		
		mTabHost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				
				// Hide the tab bar while the soft keyboard takes up screen space
			    if(mTabHost.getRootView().getHeight() - mTabHost.getHeight() > 100){
			    	
			    	mTabWidget.setVisibility(View.GONE);
			    }
			    else{
			    	
			    	mTabWidget.setVisibility(View.VISIBLE);
			    }
				
			}
			
		});		
	}
	
	/**
	 * The indicator is inflated with mTabWidget as parent so its layout params resolve, but with
	 * attachToRoot false because setIndicator hands the view to the tab host. Each tab fragment is
	 * created with null arguments.
	 */
	private void addTab(String tag, String title, Class<?> fragmentClass, int resId){
		
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
		
		View view = LayoutInflater.from(this).inflate(R.layout.tab_widget_layout, mTabWidget, false);
		
		TextView tvTitle      = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivTabWigdet = (ImageView)view.findViewById(R.id.ivTabWigdet);
		
		tvTitle.setText(title);
		ivTabWigdet.setImageResource(resId);
		
		spec.setIndicator(view);

		mTabHost.addTab(spec, fragmentClass, null);		
		
	}

	/**
	 * Switches to the query tab at once, but looks up the fragments in a posted Runnable that runs
	 * on a later pass of the main thread. The request is silently dropped if the activity is
	 * finishing or if the container or its QueryFragment is still null.
	 */
	public void queryOnline(final String term){
		
		mTabHost.setCurrentTabByTag(Constants.TAB_QUERY);
		
		Handler h= new Handler();
		h.post(new Runnable(){

			@Override
			public void run() {
				
				if(!isFinishing()){
					
					// Found by TAB_QUERY, the tag given to this tab in setUpTabHost.
					QueryFragmentContainer queryFragmentContainer= (QueryFragmentContainer)  getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY);

					if(queryFragmentContainer != null){
						
						QueryFragment queryFragment= queryFragmentContainer.getQueryFragment();
						
						if(queryFragment != null){
							queryFragment.queryOnline(term);
						}
					}
				}				
			}
			
		});
	}

	/**
	 * Uses the same switch-then-post sequence as queryOnline, passing a History entry to
	 * QueryFragment.queryOffline.
	 */
	public void queryOffline(final History history) {
		
		mTabHost.setCurrentTabByTag(Constants.TAB_QUERY);
		
		Handler h= new Handler();
		h.post(new Runnable(){

			@Override
			public void run() {
				
				if(!isFinishing()){
					
					QueryFragmentContainer queryFragmentContainer= (QueryFragmentContainer)  getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY);

					if(queryFragmentContainer != null){
						
						QueryFragment queryFragment= queryFragmentContainer.getQueryFragment();
						
						if(queryFragment != null){
							queryFragment.queryOffline(history);
						}
					}
				}				
			}
			
		});
		
	}

	/**
	 * Follows the queryOnline pattern, except that a missing container or QueryFragment is logged
	 * instead of ignored without a trace.
	 */
	public void queryDictItem(final String dictItemStr) {
		
		mTabHost.setCurrentTabByTag(Constants.TAB_QUERY);
		
		Handler h= new Handler();
		h.post(new Runnable(){

			@Override
			public void run() {

				if(!isFinishing()){
					
					QueryFragmentContainer queryFragmentContainer= (QueryFragmentContainer)  getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY);

					if(queryFragmentContainer != null){
						
						QueryFragment queryFragment= queryFragmentContainer.getQueryFragment();
						
						if(queryFragment != null){
							
							queryFragment.queryDictItem(dictItemStr);
						}
						else{
							
							Log.i(TAG, "QueryFragment is null");							
						}
					}
					else{
						
						Log.i(TAG, "QueryFragmentContainer is null");
					}
				}				
			}
			
		});
		
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// Uses the "current_tab" key that onCreate reads back.
		outState.putString("current_tab", mTabHost.getCurrentTabTag());
		
		Log.i(TAG, "onSaveInstanceState(Bundle)");
	}

	/**
	 * Every tab but history calls the container's popFragment, and the activity finishes only when
	 * that call returns false. For example, on the query tab, popFragment returning true sets
	 * isExit to false, so the activity stays open. Only the history and favourite branches check
	 * isVisible().
	 */
	@Override
	public void onBackPressed() {
		
		String currentTab= mTabHost.getCurrentTabTag();
		
		boolean isExit= true;
		
		if(currentTab.equals(Constants.TAB_HISTORY)
				&& getSupportFragmentManager().findFragmentByTag(Constants.TAB_HISTORY).isVisible()){
			
			finish();
		}
		
		if(currentTab.equals(Constants.TAB_FAVOURITE)
				&& getSupportFragmentManager().findFragmentByTag(Constants.TAB_FAVOURITE).isVisible()){
			
			isExit = !(((BaseFragment) getSupportFragmentManager().findFragmentByTag(Constants.TAB_FAVOURITE)).popFragment());
		}
		else if(currentTab.equals(Constants.TAB_QUERY)){
			
			isExit= !((BaseFragment) getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY)).popFragment();
		}
		else if(currentTab.equals(Constants.TAB_HELP)){
			
			isExit= !((BaseFragment) getSupportFragmentManager().findFragmentByTag(Constants.TAB_HELP)).popFragment();			
		}
		else if(currentTab.equals(Constants.TAB_COMMON_SENTENCES)){
			
			isExit= !((BaseFragment) getSupportFragmentManager().findFragmentByTag(Constants.TAB_COMMON_SENTENCES)).popFragment();			
		}
		
		
		if(isExit){		
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The ad view is paused and resumed with the activity. The tab widget is disabled while
		// paused and enabled again in onResume.
		adView.pause();
		
		mTabWidget.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		adView.resume();
		
		mTabWidget.setEnabled(true);
		
	}


	@Override
	protected void onDestroy() {
		
		// The ad view is destroyed before super.onDestroy runs.
		adView.destroy();

		super.onDestroy();
	}

	/**
	 * Maps the clicked position to a term in the query fragment's dm.getTerms() list and sends it
	 * through queryDictItem. Neither the container nor the fragment is null-checked here, so both
	 * must already exist.
	 */
	@Override
	public void onQuickRefItemClicked(int position) {
		
		QueryFragmentContainer queryFragmentContainer= (QueryFragmentContainer) getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY );

		QueryFragment queryFragment=  queryFragmentContainer.getQueryFragment();
				
		String term= queryFragment.dm.getTerms().get(position);
		
		Log.i(TAG, "onQuickRefItemClicked(" + term + ")");

		queryDictItem(term);		
	}

	/**
	 * Builds a TopicSentencesFragment with "category_id" and "category_name" arguments and hands
	 * it to the common-sentences tab's container.
	 */
	@Override
	public void onCatgorySelected(int categoryId, String categoryName) {

		TopicSentencesFragment topicSentencesFragment= new TopicSentencesFragment();

		Bundle args= new Bundle();
		args.putInt("category_id",      categoryId);
		args.putString("category_name", categoryName);

		topicSentencesFragment.setArguments(args);

		CategoryCommonSentencesFragmentContainer categoryCommonSentencesFragmentContainer= (CategoryCommonSentencesFragmentContainer) 
				getSupportFragmentManager().findFragmentByTag(Constants.TAB_COMMON_SENTENCES);


		categoryCommonSentencesFragmentContainer.replaceFragment(topicSentencesFragment, true);		
	}

	/**
	 * Opens ReportWrongSentencesFragment inside the query tab's container, passing the sentence
	 * pair and its id under "in_english", "in_vietnamese" and "_id".
	 */
	@Override
	public void onReportError(String in_english, String in_vietnamese, String id) {
		
		ReportWrongSentencesFragment reportWrongSentencesFragment= new ReportWrongSentencesFragment();

		Bundle args= new Bundle();
		args.putString("in_english",     in_english);
		args.putString("in_vietnamese",  in_vietnamese);
		args.putString("_id",            id);

		reportWrongSentencesFragment.setArguments(args);

		QueryFragmentContainer queryFragmentContainer= (QueryFragmentContainer) getSupportFragmentManager().findFragmentByTag(Constants.TAB_QUERY);
		queryFragmentContainer.replaceFragment(reportWrongSentencesFragment, true);  
		
	}

	/**
	 * Hands a FavouriteDetailFragment, with "title" and "_id" arguments, to the favourite tab's
	 * container.
	 */
	@Override
	public void onFavouriteCategorySelected(int id, String title) {
		
		FavouriteDetailFragment favouriteDetailFragment= new FavouriteDetailFragment();

		Bundle args= new Bundle();
		args.putString("title", title);
		args.putInt("_id",       id);

		favouriteDetailFragment.setArguments(args);

		FavouriteCategoryFragmentContainer favouriteCategoryFragmentContainer= (FavouriteCategoryFragmentContainer) 
				getSupportFragmentManager().findFragmentByTag(Constants.TAB_FAVOURITE);


		favouriteCategoryFragmentContainer.replaceFragment(favouriteDetailFragment, true);


	}



}
