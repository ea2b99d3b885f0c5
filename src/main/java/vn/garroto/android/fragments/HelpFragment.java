package vn.garroto.android.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.List;

import vn.garroto.android.R;
import vn.garroto.android.util.Utils;

/**
 * The help screen offers a feedback email, a share-or-rate chooser and a store link to the full
 * dictionary.
 */
public class HelpFragment extends Fragment {
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	private Button btnSendEmail;
	private Button btnRateMe;
	private Button btnDownloadFull;

	private PlusOneButton mPlusOneButton = null;
	private LayoutInflater _inflater;

	public HelpFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_help_layout, container,
				false);

		findViews(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findViews(View view) {
		btnSendEmail = (Button) view.findViewById(R.id.btnSendEmail);
		btnRateMe = (Button) view.findViewById(R.id.btnRate);
		btnDownloadFull = (Button) view.findViewById(R.id.btnDownloadFull);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				composeSupportEmail(v);
			}
		});
		
		btnRateMe.setOnClickListener(new ShareButtonClickListener());
		
		btnDownloadFull.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=vn.garroto.dict");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				targetShareIntents.add(goToMarket);
				// The list holds only the store intent, so remove(0) makes it the chooser target
				// and EXTRA_INITIAL_INTENTS receives an empty array.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources()
	                    .getString(R.string.share_title));
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
	                    targetShareIntents.toArray(new Parcelable[] {}));
	            startActivity(chooserIntent);
			}
		});
	}

	/**
	 * Scans the text/plain share targets for mail apps. The collected intents only serve as a
	 * check that one exists; a mailto view intent is what gets started. If no app handles
	 * text/plain at all, nothing happens.
	 */
	public void composeSupportEmail(View v) {
		List<Intent> targetShareIntents = new ArrayList<Intent>();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				String packageName = resInfo.activityInfo.packageName;
				// The package name is tested against one keyword and the activity class name
				// against the other, both lowercased.
				if (packageName.toLowerCase().contains("com.android.email")
						|| resInfo.activityInfo.name.toLowerCase().contains(
								"com.google.android.gm")) {
					Log.i("mail_apps", packageName);
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "feedback@dictionary.example" });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject_mail));
					emailIntent.setPackage(packageName);
					targetShareIntents.add(emailIntent);
				}
			}
			if (targetShareIntents.size() > 0) {
				 String mailto = "mailto:feedback@dictionary.example?subject="+ getString(R.string.subject_mail);
				 Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				 emailIntent.setData(Uri.parse(mailto));    
			     startActivity(emailIntent);

			} else {
				// Inflates the dialog with the inflater saved in onCreateView, so this needs the
				// view to have been created first.
				final AlertDialog alert = new AlertDialog.Builder(Utils.getContext()).create();
				View dialogView = _inflater.inflate(R.layout.dialog_no_mailer_app, null);
				Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.setView(dialogView, 0, 0, 0, 0);
				alert.show();
			}
		}
	}

	public void launchReportBugActivity() {
		Intent intent = new Intent(getActivity(),
				ReportWrongSentencesFragment.class);
		startActivity(intent);
	}
	class ShareButtonClickListener implements View.OnClickListener {
		/**
		 * Gets a {@link android.content.Intent} for sending text with an app whose package or activity name contains a particular string.
		 * @param keyword A keyword that appears in the package or activity name of a particular app.
		 * @param subject Subject text to include in the return intent.
		 * @param text Body text to include in the return intent.
		 * @return An Intent for sending text to an app whose name contains a particular string, or
		 * null if no such app with that keyword in its name exists.
		 */
		private Intent getShareIntent(String keyword, String subject, String text){
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        PackageManager pm = getActivity().getPackageManager();
	        // Get all apps that can complete an intent of type "text/plain"
	        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent,0);
	        System.out.println("resinfo: " + resInfos);
	        boolean appFound = false;
	        if (!resInfos.isEmpty())
	            for(ResolveInfo resInfo : resInfos){
	                // Iterate on all such apps to see if there is one whose name contains
	                // the keyword
	                if(resInfo.activityInfo.packageName.toLowerCase().contains(keyword) ||
	                        resInfo.activityInfo.name.toLowerCase().contains(keyword)){
	                    // Found an app whose name contains keyword. Return an Intent
	                    // which can be used to start the app.
	                    // Add text to pass to the app. One of these should work
	                    // depending on the type of app.
	                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
	                    shareIntent.putExtra(Intent.EXTRA_TEXT,text);
	                    // Add the name of the package. If more than one app matches
	                    // the keyword, the first one will be used. So be more specific when
	                    // choosing your keyword.
	                    shareIntent.setPackage(resInfo.activityInfo.packageName);
	                    appFound = true;
	                    break;
	                }
	            }
	        if(appFound) return shareIntent; else return null;
	    }

		@Override
		public void onClick(View v) {
			Resources resources = getResources();
			// Choose a subject for the Intent, by picking it randomly from the resources
			String[] subjects = resources.getStringArray(R.array.share_subject);
			// Choose a text message to send
			String[] texts = resources.getStringArray(R.array.share_text);
			double randomValue = Math.random();
			// The same index picks both the subject and the text, bounded by the shorter array;
			// with 3 subjects, 5 texts and a random value of 0.7 it gives index 2. Both arrays
			// must be non-empty.
			int selectedIndex = (int) (randomValue * Math.min(subjects.length,
					texts.length));
			String subject = subjects[selectedIndex];
			String text = texts[selectedIndex];

			List<Intent> targetShareIntents = new ArrayList<Intent>();

			Intent shareIntent = getShareIntent("facebook", subject, text);
			if (shareIntent != null){
				// Add link to Android Market
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/search?q=pname:vn.garroto.android");
				targetShareIntents.add(shareIntent);
			}

			Intent shareIntent2 = getShareIntent("twitter", subject, text);
			if (shareIntent2 != null) {
				targetShareIntents.add(shareIntent2);
			}

			Intent shareIntent3 = getShareIntent("gmail", subject, text);
			if (shareIntent3 != null) {
				targetShareIntents.add(shareIntent3);
			}

			Intent shareIntent4 = getShareIntent("com.google.android.apps.plus", subject, text);
			if (shareIntent4 != null) {
				targetShareIntents.add(shareIntent4);
			}

			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			AccountManager am = AccountManager.get(Utils.getContext());
			Account[] googleAccounts = am.getAccountsByType("com.google");
			// The store entry is offered only when at least one Google account exists on the
			// device.
			if(googleAccounts.length != 0) {
				targetShareIntents.add(goToMarket);
			}

			// The first found intent becomes the chooser target and the rest go in as initial
			// intents, so with three found apps there is one target plus two extras.
			if (targetShareIntents.size() > 0) {
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources()
                    .getString(R.string.share_title));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_intent_found), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
