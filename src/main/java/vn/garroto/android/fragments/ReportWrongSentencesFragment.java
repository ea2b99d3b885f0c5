/*
 * Shows an English/Vietnamese sentence pair so the user can report it as wrong, and sends that
 * report in the background. onCreateView fills the sentence views from saved state or from the
 * fragment arguments, and builds a map from each bug-type label to its code. The submit button
 * starts a ReportAsyncTask; so does any URL containing "docs.google.com" that reaches
 * CustomWebViewClient. The task reads the views on the UI thread and posts through
 * GarroToAPI.submitReportBug. It then shows a result toast and navigates back, unless onStop has
 * cancelled it first.
 */
package vn.garroto.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import vn.garroto.android.R;
import vn.garroto.android.base.GarroToException;
import vn.garroto.android.network.GarroToAPI;
import vn.garroto.android.util.Utils;

public class ReportWrongSentencesFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "ReportWrongSentencesActivity";

    private TextView tvVietnameseSen;
    private TextView tvEnglishSen;
    private EditText tfExplainMore;
    private Spinner spTypeBug;
    private Button btnSubmit;
    private ImageButton btnGoBack;

    /**
     * Id of the reported sentence, passed unchanged to submitReportBug.
     */
    private String _id;

    /**
     * Maps each spinner label to its bug code. It is filled in onCreateView and read by
     * ReportAsyncTask.onPreExecute for the selected item.
     */
    private HashMap<String, String> hmErrorCode;
    private String in_english;
    private String in_vietnamese;

    CustomWebViewClient customWebViewClient = new CustomWebViewClient();
    /**
     * Set to true by the first onPageFinished of CustomWebViewClient; nothing in this class resets
     * it.
     */
    boolean submitting = false;


    /**
     * Holds only the most recently started task, so onStop can cancel only that one.
     */
    ReportAsyncTask reportAsync = null;

    // Extra explanation typed by the user, kept across pause / state save
    private String explainMore = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("in_english", in_english);
        outState.putString("in_vietnamese", in_vietnamese);
        // The keys match the ones read in onCreateView, so a restored bundle goes through the same
        // path as the arguments. The explanation saved next is the value captured in onPause, not
        // read from the field here.
        outState.putString("_id", _id);

        
        // save information
		outState.putString("entry.3.single", explainMore);
		
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_report_wrong_sentences_layout, container, false);
        findViews(v);

        // Saved state wins; the arguments are used only on first creation, so one of the two must
        // be present.
        Bundle args = savedInstanceState;
        if (savedInstanceState == null){
            args = getArguments();
        }

        in_english = args.getString("in_english");
        in_vietnamese = args.getString("in_vietnamese");
        _id = args.getString("_id");

        // Uses the same key that onSaveInstanceState writes the captured explanation under.
        tfExplainMore.setText(args.getString("entry.3.single"));

        // Defaults to empty strings so the HTML rendering below always gets a value.
        if(in_english == null){
            in_english = "";
        }

        if(in_vietnamese == null){
            in_vietnamese = "";
        }

        // Html.fromHtml turns markup such as <b> into styling, so the text shown in the view holds
        // no tags.
        tvVietnameseSen.setText(Html.fromHtml(in_vietnamese));
        tvEnglishSen.setText(Html.fromHtml(in_english));

        // initial type of Bug
        hmErrorCode = new HashMap<String, String>();

        String[] array_code_of_bug = getResources().getStringArray(R.array.array_code_of_bug);
        String[] array_type_of_bug = getResources().getStringArray(R.array.array_type_of_bug);

        // Pairs the two arrays by index: label i maps to code i. The loop runs over the code
        // array, so the label array must be at least as long. If a label repeats, the later code
        // replaces the earlier one.
        int i = 0;
        while (i < array_code_of_bug.length) {
            hmErrorCode.put(array_type_of_bug[i], array_code_of_bug[i]);
            i++;
        }
        return v;
    }

    private void findViews(View v) {
        tvEnglishSen = (TextView) v.findViewById(R.id.tvTermSen);
        tvVietnameseSen = (TextView) v.findViewById(R.id.tvResultSen);
        tfExplainMore = (EditText) v.findViewById(R.id.tfExplainMore);
        spTypeBug = (Spinner) v.findViewById(R.id.spTypeOfBug);
        btnGoBack = (ImageButton) v.findViewById(R.id.btnCancel);
        btnGoBack.setOnClickListener(this);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An AsyncTask can run only once, so each click builds a new task and replaces the
                // stored reference.
                reportAsync = new ReportAsyncTask(ReportWrongSentencesFragment.this.getActivity());
                reportAsync.execute();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        
        // Captures the explanation so onSaveInstanceState can save it.
        explainMore = tfExplainMore.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        // A cancelled AsyncTask does not run onPostExecute, so no result toast or back navigation
        // follows; onCancelled only dismisses the progress dialog.
        if(reportAsync != null)
            reportAsync.cancel(true);
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // Registered only on btnGoBack, so every click here means go back.
        getActivity().onBackPressed();
    }

    /**
     * Intercepts "jscall:" URLs to show validation toasts, and "docs.google.com" URLs to submit
     * through the task instead of loading them.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted(WebView, String, Bitmap)");
            if (!submitting) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!submitting) {
                submitting = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverrideUrlLoading: ", url);
            if (url.contains("jscall:")) {
                // For example, "jscall:english" gives ["jscall", "english"] and the action
                // "english". "jscall:" gives just ["jscall"], because trailing empty parts are
                // dropped, and the URL is consumed.
                String[] firstSplit = url.split(":");
                if(firstSplit == null || firstSplit.length < 2){
                    return true;
                }
                String jsAction = firstSplit[1];

                // Matching ignores case. Each known action shows one toast and returns false,
                // which lets the WebView load the URL itself. Unknown actions fall through to the
                // check below.
                if (jsAction
                        .equalsIgnoreCase("vietnamese")) {
                    Toast.makeText(
                            ReportWrongSentencesFragment.this.getActivity(),
                            getString(R.string.report_incorrect_sentence_error_1),
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else if (jsAction
                        .equalsIgnoreCase("english")) {
                    Toast.makeText(
                            ReportWrongSentencesFragment.this.getActivity(),
                            getString(R.string.report_incorrect_sentence_error_2),
                            Toast.LENGTH_SHORT).show();
                    return false;
                } else if (jsAction
                        .equalsIgnoreCase("nochecked")) {
                    Toast.makeText(
                            ReportWrongSentencesFragment.this.getActivity(),
                            getString(R.string.report_incorrect_sentence_error_3),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // The host may appear anywhere in the URL. Returning true stops the WebView from
            // loading it, because the task sends the report instead.
            if (url.contains("docs.google.com")) {
                reportAsync = new ReportAsyncTask(ReportWrongSentencesFragment.this.getActivity());
                reportAsync.execute();
                
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    
    /**
     * The result is 1 for a recorded report and 0 for any failure.
     */
    public class ReportAsyncTask extends AsyncTask<Void, Void, Integer> {

        private ProgressDialog progressBar;
        private String id;
        private String engSen;
        private String viSen;
        private String typeBug;
        /**
         * Shadows the fragment's field of the same name and holds a snapshot taken in
         * onPreExecute.
         */
        private String explainMore;
        private Context context;
        
        public ReportAsyncTask(Context pContext){
            this.context = pContext;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "ReportAsyncTask.onPreExecute()");
            super.onPreExecute();
            // The dialog is shown before the background work starts. It is dismissed in
            // onPostExecute or onCancelled.
            progressBar = new ProgressDialog(context);
            progressBar.setMessage(Utils.getStringFromResource(R.string.dialog_submit_report) + " ...");
            progressBar.show();
            
            

            // All inputs are copied here on the UI thread, because doInBackground must not touch
            // views.
            id = _id;
            engSen = tvEnglishSen.getText().toString();
            viSen = tvVietnameseSen.getText().toString();
            explainMore = tfExplainMore.getText().toString();
            // This is null if the selected label is missing from hmErrorCode.
            typeBug = hmErrorCode.get(spTypeBug.getSelectedItem().toString());
            
            // Removes literal bold tags; for example, "<b>go</b> home" becomes "go home".
            engSen = engSen.replaceAll("<b>", "");
            engSen = engSen.replaceAll("</b>", "");
            viSen = viSen.replaceAll("<b>", "");
            viSen = viSen.replaceAll("</b>", "");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                String response = GarroToAPI.submitReportBug(engSen, viSen, typeBug, explainMore, id);
                // Logs from "<body" onward. If that is absent, indexOf gives -1, max makes it 0,
                // and the whole response is logged.
                Log.i(TAG, "ReportAsyncTask.doInBackground(Void...): " + response.substring(Math.max(0, response.indexOf("<body"))));
                
                String successfull = "Your response has been recorded";
                
                // Success requires this exact English phrase in the response. Any other response,
                // or a GarroToException, yields 0.
                if(response.contains(successfull)){
                    return 1; //Success
                }else{
                    return 0; //Fail
                }
                
                
            } catch (GarroToException e) {
                e.printStackTrace();
                return 0; //Fail
            }
            
            
        }

        @Override
        protected void onCancelled() {
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }

        @Override

        protected void onPostExecute(Integer result) {
            if (progressBar != null) {
                progressBar.dismiss();
                Log.i(TAG, "dissmiss progressBar");
            }
            
            // Both outcomes navigate back; only the toast text differs.
            if(result.intValue() == 1){
                Log.i(TAG, "Constants.STATE_OK");
                Toast.makeText(context, Utils.getStringFromResource(R.string.toast_response_report_success), Toast.LENGTH_SHORT).show();
                ReportWrongSentencesFragment.this.getActivity().onBackPressed();
            }else{
                Log.i(TAG, "Constants.STATE_FAILED");
                Toast.makeText(context, Utils.getStringFromResource(R.string.toast_response_report_failed), Toast.LENGTH_SHORT).show();
                ReportWrongSentencesFragment.this.getActivity().onBackPressed();
            }
        }
    }
}
