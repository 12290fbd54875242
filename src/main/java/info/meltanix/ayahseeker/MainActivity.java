/*
 * Runs the main search screen: it searches Quranic text as the user types, lists the results, and
 * opens a detail dialog on a long press for sharing. onCreate wires views, listeners and ads.
 * onResumeFragments waits for any Parse login dialog, pulls newer settings from the user's cloud
 * record, restores the saved query and scroll position, and starts two background threads. One
 * thread prepares text files and loads the chosen text into QuranicTextList; the other,
 * watchInput, polls the search field every 10 ms and launches a SearchTask once typing pauses.
 * onPause saves the query and scroll position locally and to the cloud, stops the polling thread
 * through activityStopped, and clears the list.
 */
package info.meltanix.ayahseeker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.ui.Boast;
import info.meltanix.parse.ParseUtils;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.salat.recitation.RecitationManager;
import info.meltanix.salat.recitation.imam.Imam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity {

	//General Objects
	private boolean inProgress = false;
	/**
	 * Stays -1 until the first SearchTask is posted, so watchInput only considers hiding the
	 * keyboard and showing a result count once a search has been launched.
	 */
	private long lastSearchRequest = -1;
	/**
	 * Set true on the UI thread by hideKeyboard and reset to false when each SearchTask starts, so
	 * the automatic keyboard hiding happens once per search.
	 */
	private boolean keyboardWasHidden = false;
	/**
	 * Time in ms of the last edit or settings change, written on the UI thread and read by the
	 * polling thread; -1 means nothing has been typed yet, and watchInput does nothing until it is
	 * set.
	 */
	private static volatile long lastKeyTyped = -1;
	/**
	 * watchInput clears it when it reacts, which forces a new search even when the query text is
	 * unchanged.
	 */
	private static volatile boolean stateChanged = false; //set after exact or translation state was changed
	/**
	 * Static and assigned in onCreate; getTranslationText and getExactWord read it, so they need
	 * onCreate to have run.
	 */
	protected static SharedPreferences pref;
	protected static SharedPreferences.Editor editor;
	/**
	 * False from resume until onPause; once true, the polling loop exits and a pending rate dialog
	 * is skipped.
	 */
	private volatile boolean activityStopped = false;
	/**
	 * Loaded from the "runCount" preference in resume. Below 5 it shows the click hint, at exactly
	 * 7 the rate prompt, above 3 it allows the interstitial, and at 1 or less it forces the index
	 * files to be rewritten.
	 */
	protected int runCount = 1;
	/**
	 * Set in resume and used by the settings button and showAyahView.
	 */
	private static FragmentManager fragmentManager;
	/**
	 * The user's cloud record as last found by sync or saved by saveOnCloud; it is null until one
	 * exists.
	 */
	private ParseObject parseObject;

	//Search Objects
	private InputMethodManager inputManager;
	private EditText searchField;
	/**
	 * The latest task; watchInput cancels it repeatedly while inProgress is true.
	 */
	private SearchTask searchTask;
	private ListView resultList;
	private Handler handler;
	/**
	 * First visible list position and its pixel offset, restored after each search. When both are
	 * zero the list scrolls to the top, and the result-count toast is allowed.
	 */
	private int scrollIndex = 0, scrollTop = 0;

	//Sharing Objects
	private SearchResult searchResult;
	/**
	 * One ACTION_SEND intent for plain text, reused; shareAyah overwrites its extras on every
	 * share.
	 */
	protected static Intent shareIntent;

	//Ad Objects
	private PublisherAdView adView;
	/**
	 * Null when the app is ad-free or the user is staff; otherwise onDestroy may show it, at most
	 * once a day.
	 */
	private InterstitialAd interstitial = null;

	/**
	 * Cleared by the greeting runnable, so the greeting appears once per activity instance even
	 * though resume runs on every return.
	 */
	private boolean showGreeting = true;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView; the result tells whether the
		// custom title layout can be applied.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// -1000 marks a failed lookup; reading the platform's internal title_container id by
			// reflection can throw, and then the padding is left unchanged.
			int titleId = -1000;
			try {
				Class<?> titleBarClass = Class.forName("com.android.internal.R$id");
				Field titleField = titleBarClass.getField("title_container");
				titleId = (Integer) titleField.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (titleId != -1000) {
				ViewGroup vg = (ViewGroup) getWindow().findViewById(titleId);
				if (vg != null) {
					vg.setPadding(0, 0, 0, 0);
				}
			}
		}
		// The soft keyboard is shown on entry, so the user can start typing at once.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();
		RecitationManager.setContext(this);
		resultList = (ListView) findViewById(R.id.ResultList);
		searchField = (EditText) findViewById(R.id.SearchField);
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		handler = new Handler();
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// An empty adapter is set at once, so later code always finds an adapter on the list.
		resultList.setAdapter(new ResultListAdapter(this, R.layout.result_list, new ArrayList<SearchResult>()));

		ImageButton settingsButton = (ImageButton) findViewById(R.id.SettingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {					
				SettingsDialog sd = new SettingsDialog();
				sd.show(fragmentManager, "Settings");	
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence str, int s, int b, int c) {}
			
			@Override
			public void beforeTextChanged(CharSequence str, int s, int b, int c) {
				// While the field holds text, any edit drops the saved scroll position, so the new
				// results start at the top. An edit to an empty field, such as the query restored
				// in resume, fails the first test and keeps the restored position.
				if(!searchField.getText().toString().equals("") || str.equals("")) {
					scrollIndex = 0;
					scrollTop = 0;
				}
				// Every edit is stamped; watchInput waits until 250 ms have passed since this
				// stamp before it reacts.
				lastKeyTyped = System.currentTimeMillis();
			}			
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		searchField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
						(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					hideKeyboard();
				}	
				return true;
			}
		});

		resultList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list hides the keyboard once per search, and only once 500 ms
				// have passed since the last keystroke, so a touch right after typing leaves the
				// keyboard open.
				if (!keyboardWasHidden && (System.currentTimeMillis() - lastKeyTyped >= 500)) {
					hideKeyboard();
				}
				// Returning false lets the list go on handling scrolling and clicks.
				return false;
			}
		});

		resultList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// The long-pressed result is kept in searchResult, which shareAyah later reads.
				searchResult = ((ResultListAdapter) parent.getAdapter()).getItemAt(pos);
				showAyahView(searchResult);
				return true;
			}
		});

		resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The hint appears only on runs 1 to 4.
				if (runCount < 5) {
					Toast.makeText(MainActivity.this, "Long click on a result for additional functionalities.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		final Button apps = (Button) findViewById(R.id.title_bar_website);
		apps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://apps.example"));
				try {
					MainActivity.this.startActivity(intent);
				} catch(ActivityNotFoundException e) {}
			}
		});

		final ImageButton app = (ImageButton) findViewById(R.id.title_icon);
		app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this app's store page by package name. When no app can handle the link,
				// the ActivityNotFoundException is ignored and nothing happens.
				intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
				try {
					MainActivity.this.startActivity(intent);
				} catch(ActivityNotFoundException e) {}
			}
		});

		// Unless the app is ad-free, a banner goes into the DfpAD container and an interstitial is
		// preloaded for onDestroy.
		if (!SystemEssentialsAndroid.isAdFree(this)) {
			adView = new PublisherAdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSizes(AdSize.SMART_BANNER);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.DfpAD);
			layout.addView(adView);
			PublisherAdRequest request = new PublisherAdRequest.Builder().build();
			adView.loadAd(request);

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets resume read an "inputString" extra from the most recent
		// launch.
		setIntent(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		destroyAd();				
		// All four checks must pass: more than 3 runs, an interstitial loaded, and at least a day
		// since the last showing. For example, one last shown 23 hours ago is skipped. The
		// timestamp is committed before the ad is shown.
		if (runCount > 3 && interstitial != null &&
				interstitial.isLoaded() && System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= DateUtils.DAY_IN_MILLIS) {
			editor.putLong("InterstitialLastRun", System.currentTimeMillis());
			editor.commit();
			interstitial.show();
		}
		super.onDestroy();
	}

	/**
	 * Detaches the banner from its container before destroying it, and does nothing when no banner
	 * was created; resume and onDestroy both call it.
	 */
	private void destroyAd() {
		if (adView != null) {
			ViewGroup viewGroup = (ViewGroup) adView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(adView);
			}
			adView.destroy();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResumeFragments()
	 */
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		ParseUtils.initialize(this);
		resume();
	}

	private void resume() {
		String inputString = null;

		// While a login dialog is open, this method re-posts itself every 100 ms, so sync only
		// runs after the login outcome is known.
		if (ParseUtils.isDialogShowing()) {
			final int delay = 100;
			handler.postDelayed(new Runnable() {
				public void run () {
					resume();
				}
			}, delay);
		} else {
			// sync runs before any preference is read here, so newer cloud values take effect on
			// this same resume.
			sync();
			if (ParseUtils.isStaff() || SystemEssentialsAndroid.isAdFree(this)) {
				destroyAd();
				interstitial = null;
			}
			fragmentManager = getSupportFragmentManager();
			if (showGreeting) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast t = Toast.makeText(MainActivity.this, "A good word is like a good tree; its root is firm and its branch is in the heaven.", Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
						showGreeting = false;
					}
				}, 100);
			}

			// The saved scroll position is reused only in the orientation it was saved in; a list
			// paused in portrait and resumed in landscape starts at the top.
			if (getResources().getConfiguration().orientation == pref.getInt("orientation", -1)) {
				scrollIndex = pref.getInt("scrollIndex", 0);
				scrollTop = pref.getInt("scrollTop", 0);
			} else {
				scrollIndex = 0;
				scrollTop = 0;
			}
			// A stored reciter above 7 is reset to 0 and saved.
			if (pref.getInt("reciter", 0) > 7) {
				editor.putInt("reciter", 0);
				editor.apply();
			}

			// Read before the threads start, so readyTexts and rateApp see this run's count.
			runCount = pref.getInt("runCount", 1);
			readyTexts();
			activityStopped = false;
			// A query passed in the launching intent wins over the one saved in onPause.
			if (getIntent() != null && getIntent().getExtras() != null) {
				inputString = getIntent().getExtras().getString("inputString");
			}
			if (inputString != null) {
				searchField.setText(inputString);
			} else {
				searchField.setText(pref.getString("inputString", ""));
			}
			// Places the cursor after the restored text.
			searchField.setSelection(searchField.getText().length(), searchField.getText().length());
			if (adView != null) {
				adView.resume();
			}
			// The polling thread starts only after activityStopped has been cleared above;
			// otherwise its loop would exit at once.
			watchInput();
			rateApp();
		}
	}

	/**
	 * Applies a translation code and the exact-word flag, doing nothing if neither differs from
	 * the stored values. A translation of -1 is not stored, but the text list is still rebuilt
	 * with it. Stamping lastKeyTyped and raising stateChanged makes watchInput rerun the current
	 * query about 250 ms later.
	 */
	protected void set(int translation, boolean exact) {
		if (translation != getTranslationText() || exact != pref.getBoolean("Exact", false)) {
			// The XOR is true only when the exact flag flips, so a flip resets the scroll index,
			// while a translation change alone resets only the pixel offset.
			boolean resetIndex = exact ^ pref.getBoolean("Exact", false);
			editor.putBoolean("Exact", exact);
			if(translation != -1) {
				editor.putInt("TranslationText", translation);
			}
			editor.commit();
			QuranicTextList.removeAll();
			QuranicTextList.addText(translation);
			lastKeyTyped = System.currentTimeMillis();
			stateChanged = true;
			scrollTop = 0;
			if (resetIndex) {
				scrollIndex = 0;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The top of child 0 is the pixel offset of the first visible row, which is negative when
		// that row is partly scrolled off; an empty list saves 0.
		View v = resultList.getChildAt(0);
		editor.putInt("scrollIndex", resultList.getFirstVisiblePosition());
		editor.putInt("scrollTop", (v == null) ? 0 : v.getTop());
		editor.putInt("orientation", getResources().getConfiguration().orientation);
		editor.putString("inputString", searchField.getText().toString());
		// apply updates the in-memory preferences at once, so the thread in saveOnCloud reads the
		// values just stored.
		editor.apply();

		saveOnCloud();
		// Ends the watchInput loop; resume starts a new one.
		activityStopped = true;

		if (Imam.getAliveImam() != null) {
			// Stops the recitation object returned by Imam.getAliveImam, if there is one.
			Imam.getAliveImam().terminate();
		}
		resultList.setAdapter(new ResultListAdapter(this, R.layout.result_list, new ArrayList<SearchResult>()));
		// The query was saved above before the field is cleared; resume puts it back from the
		// preferences.
		searchField.setText("");
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	protected static int getTranslationText() {
		// Requires pref from onCreate. 28 is also the code that readyTexts writes from
		// db/Verses.txt and falls back to.
		return pref.getInt("TranslationText", 28);
	}

	protected static boolean getExactWord() {
		return pref.getBoolean("Exact", false);
	}

	/**
	 * Shares the result last chosen by a long press; it is meant for a view's click handler, hence
	 * the unused View parameter.
	 */
	public void shareAyah(View v) {
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, searchResult.toString());
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ayah Seeker - Sharing");
		startActivity(Intent.createChooser(shareIntent, "Share Ayah"));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Returning false keeps the options menu from being shown.
	    return false;
	}

	private void watchInput() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				String currentSearchString, lastSearchString = "";
				// The incremented count only goes into the shared editor; it is stored when a
				// later apply or commit on that editor runs, such as the one in onPause.
				editor.putInt("runCount", runCount + 1);

				while (!activityStopped) {
					// Nothing happens until readyTexts has loaded a text and 250 ms have passed
					// since the last keystroke.
					if (QuranicTextList.getTextByOrder(0) != null &&
							lastKeyTyped != -1 && System.currentTimeMillis() - lastKeyTyped > 250) {
						currentSearchString = (searchField.getText() == null) ? null : searchField.getText().toString();
						
						if (currentSearchString != null && currentSearchString.length() >= 2) {
							// Worked order: typing stops at t. Between t+250 and t+500 the else
							// branch launches the search. After the search ends and t+500 has
							// passed, this branch runs instead. At t+2750, with results in the
							// list, the keyboard is hidden and the count is shown. After that,
							// keyboardWasHidden routes each cycle to the else branch, which
							// searches again only on a new query or a stateChanged.
							if (!keyboardWasHidden && lastSearchRequest != -1 && !inProgress &&
									(System.currentTimeMillis() - lastKeyTyped >= 500)){
								if (resultList.getCount() > 0 &&
										(System.currentTimeMillis() - lastKeyTyped >= 2750)) {
									hideKeyboard();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The count toast only appears when no saved scroll
											// position is being restored.
											if ((scrollIndex == 0) && (scrollTop == 0)) {
												Toast t;
												if (resultList.getAdapter() != null && !resultList.getAdapter().isEmpty()) {
													t = Toast.makeText(MainActivity.this, resultList.getAdapter().getCount() + " results found.", Toast.LENGTH_LONG);
												} else {	
													t = Toast.makeText(MainActivity.this, "No results found!", Toast.LENGTH_LONG);
												}
												t.setGravity(Gravity.BOTTOM, 0, 0);
												(new Boast(t)).show();
											}
										}
									});
								}
							} else {
								// A new search needs text that differs from the last search,
								// ignoring case, or a pending settings change.
								if (currentSearchString.length() >= 2 &&
										(!currentSearchString.equalsIgnoreCase(lastSearchString) || stateChanged)) {
									stateChanged = false;
									// Keeps raising SearchEngine.sigTerm and cancelling the
									// running task, every 10 ms, until that task reports that it
									// is no longer in progress.
									while(inProgress) {
										SearchEngine.sigTerm = true;
										searchTask.cancel(true);
										SystemClock.sleep(10);
									}
									lastSearchString = currentSearchString;
									// The task is created and started on the UI thread through the
									// handler. sigTerm is cleared first, so the stop meant for the
									// old task does not reach the new one.
									handler.post(new Runnable() {
										@Override
										public void run() {
											SearchEngine.sigTerm = false;
											lastSearchRequest = System.currentTimeMillis();
											searchTask = new SearchTask();
											searchTask.execute();
										}
									});
								}
							}
						} else {
							// The list is cleared, so the same query typed again must search again.
							lastSearchString = "";
							// A query shorter than 2 characters empties the list.
							handler.post(new Runnable() {
								@Override
								public void run() {
									resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, new ArrayList<SearchResult>()));
								}
							});
						}
					}
					// Sets the polling rate to about every 10 ms.
					SystemClock.sleep(10);
				}
			}
		})).start();
	}

	/**
	 * Normalizes the query in doInBackground, splits it into phrases, and hands them to
	 * SearchEngine.searchPhrases; onPostExecute swaps in a new adapter with the results.
	 */
	private class SearchTask extends AsyncTask<Void, Void, ArrayList<SearchResult>> {
		@Override
		protected void onPreExecute() {}

		@Override
		protected void onPostExecute(final ArrayList<SearchResult> result) {
			if(result != null) {
				resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, result));
				// After a 100 ms delay, the saved position is restored, or the list goes to the
				// top when both values are zero; any exception from setSelectionFromTop is
				// ignored.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						if ((scrollIndex == 0) && (scrollTop == 0)) {
							resultList.scrollTo(0, 0);
						} else {
							try {
								resultList.setSelectionFromTop(scrollIndex, scrollTop);	
							} catch (Exception e) {}
						}	
					}
				}, 100);
			} else {
				// A null result shows an empty list.
				resultList.setAdapter(new ResultListAdapter(MainActivity.this, R.layout.result_list, new ArrayList<SearchResult>()));
			}
			searchField.requestFocus();
		}

		@Override
		protected ArrayList<SearchResult> doInBackground(Void... params) {
			// The flag is set when the background work begins, and watchInput reads it to decide
			// whether to wait for or cancel this task.
			inProgress = true;
			keyboardWasHidden = false;
			
			// Slash and pipe become word separators.
			String text = searchField.getText().toString().replace("/", " ").replace("|", " ");
			text = StringEssentials.removeNonTextCharacters(text);
			text = StringEssentials.removeDiacritics(text, false, false);
			text = StringEssentials.removeControlCharacters(text);
			
			String[] phrases;

			// Only the upper-case "OR" splits the query, since lowercasing happens afterwards. For
			// example, "mercy OR light" at this point gives the phrases "mercy " and " light".
			if (text.contains("OR")) {
				phrases = text.split("OR");
			} else {
				phrases = new String[]{text};
			}		
			// Lowercased only after the split on "OR"; a fixed English locale keeps lowercasing
			// independent of the device language.
			for (int i = 0; i < phrases.length; i++) {
				phrases[i] = phrases[i].toLowerCase(Locale.ENGLISH);
			}
			
			// The exact-word setting selects CONTAINS_PHRASE_EXACTLY; otherwise each word is
			// matched with STARTS_WITH.
			ArrayList<SearchResult> entries = SearchEngine.searchPhrases(phrases, getExactWord() ? SearchModifier.CONTAINS_PHRASE_EXACTLY : SearchModifier.STARTS_WITH, MainActivity.this); 
			// Clearing sigTerm here keeps a stop request aimed at this search from carrying over.
			SearchEngine.sigTerm = false;
			inProgress = false;
			return entries;
		}	
	}

	private void showAyahView(SearchResult result) {
		AyahView newFragment = new AyahView();
		// The result is handed over through the fragment's field before it is shown.
		newFragment.result = result;
		newFragment.show(fragmentManager, "AyahView");
	}

	private void hideKeyboard() {
		// Posted to the UI thread because watchInput calls this from its background thread; the
		// flag is set in the same runnable that hides the keyboard.
		handler.post(new Runnable() {
			@Override
			public void run() {
				keyboardWasHidden = true;
				inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		});
	}

	private void rateApp() {
		// Fires only on exactly the 7th run, after 3.5 s, and not if the screen was paused in the
		// meantime. The dialog cannot be cancelled, so the user must answer yes or no.
		if (runCount == 7) {
			final int delay = 3500;
			handler.postDelayed(new Runnable() {
				public void run () {
					if (!activityStopped) {
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setCancelable(false)
						.setMessage(getResources().getString(R.string.RATEAPP))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
								try {
									MainActivity.this.startActivity(intent);
								} catch(ActivityNotFoundException e) {}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
						((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}
				}
			}, delay);
		}
	}

	private void readyTexts() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				boolean writeSuccess = true;

				// On the first run, or when any of the three index files is missing, all three are
				// rewritten from the strings read by IOEssentialsAndroid.readString.
				if (runCount <= 1 || !QuranicTextManager.getTextFile("Files.txt").exists() ||
						!QuranicTextManager.getTextFile("FileLengths.txt").exists() ||
						!QuranicTextManager.getTextFile("FileCompletenesses.txt").exists()) {
					IOEssentials.write(IOEssentialsAndroid.readString("Files.txt", MainActivity.this),
							QuranicTextManager.getTextFile("Files.txt"), false);
					IOEssentials.write(IOEssentialsAndroid.readString("FileLengths.txt", MainActivity.this),
							QuranicTextManager.getTextFile("FileLengths.txt"), false);
					IOEssentials.write(IOEssentialsAndroid.readString("FileCompletenesses.txt", MainActivity.this),
							QuranicTextManager.getTextFile("FileCompletenesses.txt"), false);
				}

				// writeSuccess stays true when the text file for code 28 already exists, and is
				// false only if writing it here fails.
				if (!QuranicTextManager.getTextFile(28).exists()) {
					writeSuccess = IOEssentials.write(IOEssentialsAndroid.readString("db/Verses.txt", MainActivity.this),
							QuranicTextManager.getTextFile(28), false);
				}

				int textCode = getTranslationText();
				if (textCode >= 0) {
					// If the chosen text cannot be retrieved: when the text for code 28 also
					// failed to be written, the screen reports the error and closes. Otherwise the
					// choice falls back to 28 and is saved.
					if (!QuranicTextManager.retrieveText(textCode)) {
						if (!writeSuccess) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MainActivity.this, getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
									finish();
								}
							});
						} else {
							editor.putInt("TranslationText", 28);
							editor.commit();
							textCode = 28;
						}
					}
				}

				// The list is emptied and refilled with only the chosen text; a negative code
				// leaves it empty, and watchInput then never searches.
				QuranicTextList.removeAll();

				if (textCode >= 0) {
					QuranicTextList.addText(textCode);
				}
			}
		})).start();
	}

	/**
	 * Looks up the current user's "AyahSeeker" record with getFirst on the calling thread, and
	 * ignores a failed lookup.
	 */
	private void sync() {
		if (ParseUtils.isSuccessfulLogin()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("AyahSeeker");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try {
				parseObject = query.getFirst();
			} catch (ParseException e) {}
			// Cloud values overwrite local ones only if the record changed after lastSync, which
			// saveOnCloud sets to the record's own update time. A save from another device
			// therefore wins, while this device's own last save does not. The scroll position is
			// reset to 0 because it may not match the synced query.
			if (parseObject != null && parseObject.getUpdatedAt().getTime() > pref.getLong("lastSync", 0)) {
				if (parseObject.getString("inputString") != null) {
					editor.putString("inputString", parseObject.getString("inputString"));				
				}
				editor.putInt("runCount", parseObject.getInt("runCount"));
				editor.putBoolean("Exact", parseObject.getBoolean("exact"));	
				editor.putInt("TranslationText", parseObject.getInt("translationText"));
				editor.putInt("orientation", parseObject.getInt("orientation"));
				editor.putInt("scrollIndex", 0);
				editor.putInt("scrollTop", 0);
				editor.apply();
			}
		}
	}

	private void saveOnCloud() {
		ParseUtils.disablePersistentLogin();
		if (ParseUtils.isSuccessfulLogin()) {
			// The lookup and save run off the main thread, so a slow network never freezes the
			// pause. The record is kept in parseObject only once it is saved.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Starts from the cached record, so a failed lookup can still update the
					// record found earlier.
					ParseObject record = parseObject;
					ParseQuery<ParseObject> query = ParseQuery.getQuery("AyahSeeker");
					query.whereEqualTo("user", ParseUtils.getCurrentUser());
					try {
						record = query.getFirst();
					} catch (ParseException e) {
						// Only a lookup that found nothing may lead to a new record.
						if (record == null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
							return;
						}
					}
					// Only when no record was found and none is cached is a new one created.
					if (record == null) {
						record = new ParseObject("AyahSeeker");
					}
					record.put("user", ParseUtils.getCurrentUser());
					record.put("inputString", pref.getString("inputString", ""));
					record.put("runCount", pref.getInt("runCount", 0));
					record.put("orientation", pref.getInt("orientation", -1));
					record.put("exact", pref.getBoolean("Exact", false));
					record.put("translationText", pref.getInt("TranslationText", 28));
					try {
						record.save();
						parseObject = record;
						// Stores the saved record's update time as lastSync, so sync only pulls
						// changes made after this save.
						editor.putLong("lastSync", record.getUpdatedAt().getTime());			
						editor.apply();
					} catch (ParseException e) {}
				}
			}).start();
		}
	}
}
