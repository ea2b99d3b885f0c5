/*
 * Screen where the user sends an English sentence, its Vietnamese translation and an optional
 * explanation to the server. A click on the submit button checks that the first two fields are
 * filled, then starts AddNewAsyncTask. The task shows a progress dialog and copies the fields on
 * the UI thread, calls GarroToAPI off that thread, then dismisses the dialog and shows a toast.
 * The screen closes only when the submit succeeds. The ad banner is paused, resumed and destroyed
 * along with the activity.
 */
package vn.garroto.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import vn.garroto.android.R;
import vn.garroto.android.base.GarroToException;
import vn.garroto.android.network.GarroToAPI;
import vn.garroto.android.util.Utils;

public class AddNewSentenceActivity extends BaseActivity implements View.OnClickListener{
	public EditText tfEnglishSen;
	public EditText tfVienameseSen;
	public EditText tfExplainMore;
	public Button btnSubmit;
	
	private AdView adView;
	
	/**
	 * Shared with AddNewAsyncTask, which creates the dialog in onPreExecute and clears this
	 * reference after dismissing it.
	 */
	public ProgressDialog progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_sentences_layout);
		
		findViews();
		
		adView = (AdView) findViewById(R.id.adView);
		// The banner starts hidden before its load is requested.
		adView.setVisibility(View.GONE);
		Utils.loadAdBanner(adView);
	}

	private void findViews() {
		tfEnglishSen = (EditText) findViewById(R.id.tfEnglishSentence);
		tfVienameseSen = (EditText) findViewById(R.id.tfVietnameseSentence);
		tfExplainMore = (EditText) findViewById(R.id.tfExplainMore);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only an exactly empty string is rejected, so text made of spaces passes. The explanation
		// field is never checked and may be empty.
		if(tfEnglishSen.getText().toString().equals("")){
			Toast.makeText(this, Utils.getStringFromResource(R.string.toast_bug_english_not_fill), Toast.LENGTH_SHORT).show();
		} else if(tfVienameseSen.getText().toString().equals("")){
			Toast.makeText(this, Utils.getStringFromResource(R.string.toast_bug_vietnamese_not_fill), Toast.LENGTH_SHORT).show();
		} else {
			// A new task is built on each click because an AsyncTask instance can be executed only
			// once.
			new AddNewAsyncTask(AddNewSentenceActivity.this).execute();
		}
		

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		// The banner is released before the activity's own teardown runs.
		adView.destroy();
		super.onDestroy();
	}
	
	/*
	 * 
	 * 
	 * Async Task 
	 * Add new sentence
	 * 
	 */
	
	public class AddNewAsyncTask  extends AsyncTask<Void, Void, Integer>{
		private String engSen;
		private String viSen;
		private String explainMore;
		
		private Context context;
		public AddNewAsyncTask(Context c) {
			context = c;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressBar = new ProgressDialog(context);
			progressBar.setMessage(Utils.getStringFromResource(R.string.dialog_submit_add_new) + " ...");
			progressBar.show();
			
			// The field text is copied here on the UI thread, so doInBackground works only on
			// these strings and never reads the views.
			engSen = tfEnglishSen.getText().toString();
			viSen = tfVienameseSen.getText().toString();
			explainMore = tfExplainMore.getText().toString();
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String response = GarroToAPI.submitAddNewSentence(engSen, viSen, explainMore);
				
				// Success means the response contains the ADD_NEW_SUCCESS string. Any other
				// response, or a GarroToException, maps to 0.
				if(response.contains(Utils.getStringFromResource(R.string.ADD_NEW_SUCCESS))) return 1;
				else return 0;
			} catch(GarroToException e){
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(progressBar!=null){
				progressBar.dismiss();
				progressBar=null;
			}
			
			if(result == 1){ // success
				Toast.makeText(context, Utils.getStringFromResource(R.string.toast_response_add_success), Toast.LENGTH_SHORT).show();
				// The screen closes only on success, so after a failure the typed text stays for
				// another try.
				AddNewSentenceActivity.this.finish();
			} else { // failed
				Toast.makeText(context, Utils.getStringFromResource(R.string.toast_response_add_failed), Toast.LENGTH_SHORT).show();
			}
		}

	}
}
