/*
 * Runs the sync screen. The user picks a dataset, the screen exports that dataset's pending
 * records to a pipe-delimited file and zips it, then syncs with a server found either by Wi-Fi
 * discovery or by a saved, typed or looked-up address, and finally reports the result or offers to
 * install downloaded packages. At start-up, loaders read the control row and the dataset list;
 * onLoadFinished dispatches each result by loader id, so control settings lead to the
 * user-settings lookup and then the sync-type toggle. A sync press chains the usage, FEPA,
 * customer and order loaders through outUsage, which share one writer, before startSync picks
 * getIpTask or CommunicationsTask. Many fields are static so that the background tasks and dialog
 * listeners read the same dataset id, provider URI, licence, address and device id.
 */
package uk.co.zaltarex.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as loader callbacks for every query it makes, telling them apart only by loader id in
 * onLoadFinished.
 */
public class SyncActivity extends BaseMethods implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Set to this activity in onCreate; used to build dialogs from listeners and background-task
	 * callbacks.
	 */
	static Context context;
	/**
	 * These three views are static so both AsyncTask classes can swap the form for the progress
	 * panel and write the status line.
	 */
	protected static LinearLayout progress;
	protected static LinearLayout syncForm;
	protected static TextView statusText;
	private TextView mLastSyncView;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private Spinner mDatasetSpinner;
	private Button syncEidButton;
	/**
	 * Server address for a non-Wi-Fi sync; set from the getIpTask result or from a typed address,
	 * and resolved in CommunicationsTask.
	 */
	protected static String ip_address = "";
	/**
	 * Installed version names, read in onCreate; a package that is not installed leaves its field
	 * at its previous value, which is the text "null" on first use.
	 */
	static String app_ver = "null";
	static String bovine_ver = "null";
	static String field_ver = "null";
	static String cd_ver = "null";
	static String sheep_ver = "null";
	static String eid_ver = "null";
	static String piece_worker_ver = "null";
	protected String LAST_SYNC;
	protected String AREA_CODE;
	/**
	 * Kept static so onStop can check whether a sync is still running before it ends the process.
	 */
	static CommunicationsTask mCommsTask = null;
	static getIpTask ipTask = null;
	/**
	 * usage.csv is rewritten for each export and then compressed into usage.zip, which is what a
	 * sync sends.
	 */
	static File USAGE_FILE_PATH;
	static File USAGE_FILE_ZIP_PATH;
	/**
	 * Opened in onCreate, which creates or empties each package file as soon as the screen opens.
	 */
	static FileOutputStream launcherOutput;
	static FileOutputStream bovineOutput;
	static FileOutputStream fieldOutput;
	static FileOutputStream cdOutput;
	static FileOutputStream sheepOutput;
	static FileOutputStream eidOutput;
	static FileOutputStream pieceWorkerOutput;
	/**
	 * Point at the same files the streams above open, and are handed to the installer when an
	 * update is accepted.
	 */
	static File LAUNCHER_APK_PATH;
	static File BOVINE_APK_PATH;
	static File FIELD_APK_PATH;
	static File CD_APK_PATH;
	static File SHEEP_APK_PATH;
	static File EID_APK_PATH;
	static File PIECEWORKER_APK_PATH;
	/**
	 * Comes from the control row, or from the typed user number in the new-3G path; it is sent in
	 * the address lookup and written as the first field of the export header.
	 */
	protected static String LICENCE;
	/**
	 * Read from the dataset's contractors enterprise row: 0 writes "C" and 1 writes "S" as the
	 * header's last field, and 0 together with level 2 adds hours lines after the orders.
	 */
	protected int CONTRACTORS_MODULE;
	private int CONTRACTORS_LEVEL;
	/**
	 * Content URI of the per-dataset provider, chosen by dataset id 1 to 5; any other id leaves
	 * the previous value in place.
	 */
	protected String AUTH;
	/**
	 * Becomes true when the placeholder row (id 0) is picked and stays true for the life of the
	 * activity, which lets a sync start without a phone-based device id.
	 */
	private boolean initialSync = false;
	/**
	 * Stays 0 in this class; the usage sort order puts rows with this dsid first.
	 */
	private int new_animal_dsid = 0;
	private Handler mHandler = new Handler();
	/**
	 * Counts header taps; each tap schedules a reset two seconds later, so four taps within two
	 * seconds of the first tap open the override dialog.
	 */
	int tapCount = 0;
	String TAG = "SyncActivity";
	EditText userNoText;
	SharedPreferences mSharedPreferences;
	public static String deviceId;
	/**
	 * Counts sync presses made with an empty address; the first two only flag the field, and from
	 * the third on the user is offered a dialog that clears the saved address.
	 */
	int clearCount = 0;
	SetSyncType setSyncType;
	protected static String DATASET_NAME;
	protected static String T_DATABASE;
	/**
	 * One writer shared by all export stages: the usage stage opens it, later stages add to it,
	 * and the orders stage closes it.
	 */
	PrintWriter csvWriter = null;
	/**
	 * Incremented by printLines for each stage that received a non-null cursor.
	 */
	int dataPresent = 0;
	/**
	 * Taken from the selected dataset row; it is the first field of each hours line written after
	 * the orders.
	 */
	private String NAID;
	/**
	 * Opens the package output files, reads the installed versions, wires the header tap and
	 * starts the control and dataset loaders, whose results arrive later in onLoadFinished.
	 */
	@Override
	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		progress = (LinearLayout) findViewById(R.id.progress_layout);
		syncForm = (LinearLayout) findViewById(R.id.sync_form);
		statusText = (TextView) findViewById(R.id.status_message);
		context = this;
		// Both paths sit in the app's private files directory and are reused by every export, so
		// each export replaces the last one.
		USAGE_FILE_PATH = new File(getFilesDir()+"/", "usage.csv");
		USAGE_FILE_ZIP_PATH = new File(getFilesDir()+"/", "usage.zip");
		LAUNCHER_APK_PATH = new File (getFilesDir()+"/Sum-ItLauncher.apk");
		try
		{
			// openFileOutput without append mode truncates the file, so any package already
			// downloaded under this name is emptied here.
			launcherOutput = openFileOutput("Sum-ItLauncher.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		BOVINE_APK_PATH = new File (getFilesDir()+"/Sum-ItBovine.apk");
		try
		{
			bovineOutput = openFileOutput("Sum-ItBovine.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		FIELD_APK_PATH = new File (getFilesDir()+"/Sum-ItField.apk");
		try
		{
			fieldOutput = openFileOutput("Sum-ItField.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		CD_APK_PATH = new File (getFilesDir()+"/Sum-ItContractors.apk");
		try
		{
			cdOutput = openFileOutput("Sum-ItContractors.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		SHEEP_APK_PATH = new File (getFilesDir()+"/Sum-ItSheep.apk");
		try
		{
			sheepOutput = openFileOutput("Sum-ItSheep.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		EID_APK_PATH = new File (getFilesDir()+"/Sum-ItEID.apk");
		try
		{
			eidOutput = openFileOutput("Sum-ItEID.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		PIECEWORKER_APK_PATH = new File (getFilesDir()+"/Sum-ItPieceWorker.apk");
		try
		{
			pieceWorkerOutput = openFileOutput("Sum-ItPieceWorker.apk", Context.MODE_WORLD_READABLE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		String USER_NAME = getIntent().getStringExtra(EXTRA_USER_NAME);
		// Cleared first so that, if the lookup fails, the version line formats a null value rather
		// than an older value.
		app_ver = null;
		try
		{
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		// Each lookup is separate so that one missing package does not stop the others from being
		// read.
		try
		{
			bovine_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.bovine", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		try
		{
			field_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.field", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		try
		{
			cd_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.contractors", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		try
		{
			sheep_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.sheep", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		try
		{
			eid_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.eid", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		try
		{
			piece_worker_ver = getPackageManager().getPackageInfo("uk.co.zaltarex.pieceworker", 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// quietly fail and assume no app installed
		}
		// The version string resource is filled with this app's own version name.
		TextView mAppNameView = (TextView) findViewById(R.id.app_name);
		mAppNameView.setText(String.format(getResources().getString(R.string.info_version),app_ver));
		TextView mUserNameView = (TextView) findViewById(R.id.user_name);
		mUserNameView.setText(USER_NAME);				
		mLastSyncView = (TextView) findViewById(R.id.last_sync);
		mDatasetSpinner = (Spinner) findViewById(R.id.dataset_selection_spinner);	
		syncEidButton = (Button) findViewById(R.id.sync_eid_button);
		mCallbacks = this;
		userNoText = (EditText) findViewById(R.id.userNoText);
		TextView userNoTitle = (TextView) findViewById(R.id.userNoTitle);
		RelativeLayout askUserNo = (RelativeLayout) findViewById(R.id.askUserNo);
		// Takes the address prompt's views; the sync type and the prompt's contents are decided
		// inside this helper.
		setSyncType = new SetSyncType(this, askUserNo, userNoText, userNoTitle);
		TextView sumit_header = (TextView) findViewById(R.id.sumit_header);
		// Hidden override: more than three taps inside the reset window shows a confirm dialog,
		// and confirming calls setSyncType.override().
		sumit_header.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The count is not capped, so every further tap inside the window shows the dialog
				// again.
				tapCount ++;
				if (tapCount > 3)
				{
					AlertDialog.Builder dialog = setUpDialog(context);
					dialog.setTitle(getResources().getString(R.string.dialog_et_override));
					dialog.setMessage(getResources().getString(R.string.dialog_em_override));
					dialog.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								setSyncType.override();
							}
						});
					dialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
					dialog.setCancelable(true);
					displayDialog(dialog);
				}
				// A reset is posted on every tap, and the first one to fire clears the count, so
				// the window is measured from the earliest tap.
				mHandler.postDelayed(new Runnable(){

					@Override
					public void run()
					{
						tapCount = 0;
					}
				}, 2000);
			}
		});

		// Load the control settings and the dataset list
		String cUriPathSegment = "control";
		// The control row's ip_address column is passed to setSyncType as the control sync type,
		// and licence_no becomes LICENCE.
		String[] cColumns = {"ip_address", "licence_no"};
		Bundle cArgs = new Bundle();
		cArgs.putString(AUTHORITY, ControlProvider.CONTENT_URI.toString());
		cArgs.putString(URI_PATH_SEGMENT, cUriPathSegment);	
		cArgs.putStringArray(COLUMNS, cColumns);
		cArgs.putString(SELECTION, null);
		cArgs.putStringArray(SELECTION_ARGS, null);
		cArgs.putString(SORT_ORDER, null);
		// restartLoader, rather than initLoader, makes each creation run a fresh query instead of
		// reusing a cached result.
		getSupportLoaderManager().restartLoader(CONTROL_LOADER, cArgs, mCallbacks);
		
		String uriPathSegment = "dataset";
		// The alias keeps the column named _id, which SimpleCursorAdapter requires.
		String[] columns = {"dataset._id AS _id", "dataset_description", "total_database_name", "naid"};
		Bundle args = new Bundle();
		args.putString(AUTHORITY, ControlProvider.CONTENT_URI.toString());
		args.putString(URI_PATH_SEGMENT, uriPathSegment);	
		args.putStringArray(COLUMNS, columns);
		args.putString(SELECTION, null);
		args.putStringArray(SELECTION_ARGS, null);
		// The list is sorted by description; the placeholder row is appended after this list in
		// setDatasetSpinner, so it comes last.
		args.putString(SORT_ORDER, "dataset_description ASC");
		getSupportLoaderManager().restartLoader(DATASET_LOADER, args, mCallbacks);
	}
	
	/**
	 * Asks for the saved ip_address user setting; it is called only after the control row has
	 * loaded, so setSyncType has its control type before it receives the saved address.
	 */
	private void lookupUserSettings()
	{
		String uriPathSegment = "user_settings";
		String[] columns = { "param_name", "param_value" };
		Bundle args = new Bundle();
		args.putString(AUTHORITY, UserSettingsProvider.CONTENT_URI.toString());
		args.putString(URI_PATH_SEGMENT, uriPathSegment);	
		args.putStringArray(COLUMNS, columns);
		args.putString(SELECTION, "param_name = ?");
		args.putStringArray(SELECTION_ARGS, new String[] { "ip_address"});
		args.putString(SORT_ORDER, null);
		getSupportLoaderManager().restartLoader(USER_SETTINGS_LOADER, args, mCallbacks);
	}
	
	/**
	 * Shows the Wi-Fi/3G choice only when setSyncType allows it and pre-checks the last choice.
	 */
	private void setUpToggle()
	{
		RadioGroup syncRadio = (RadioGroup)findViewById(R.id.syncRadioGroup);
		RadioButton intButton = (RadioButton)findViewById(R.id.intRadio);
		RadioButton wifiButton = (RadioButton)findViewById(R.id.wifiRadio);
		// The buttons are checked before the listener is attached, so restoring the last choice
		// does not call toggle().
		if (setSyncType.showToggle())
		{
			syncRadio.setVisibility(View.VISIBLE);
			//override toggle to show last choice
			switch (setSyncType.currentToggle())
			{
			case chk_3g:
				intButton.setChecked(true);
				break;
			case chk_wifi:
				wifiButton.setChecked(true);
				break;
			default:
				//do nothing
				break;
			}
		}
		else
		{
			syncRadio.setVisibility(View.GONE);
		}
		// A user change records the choice in toggleChecked and then calls toggle().
		syncRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.wifiRadio:
					setSyncType.toggleChecked = SetSyncType.ToggleCheckedEnum.chk_wifi;
					setSyncType.toggle();
					break;
				case R.id.intRadio:
					setSyncType.toggleChecked = SetSyncType.ToggleCheckedEnum.chk_3g;
					setSyncType.toggle();
					break;
				default:
					//dummy statement for default
					break;
				}
			}
		});
	}
	
	/**
	 * Builds the dataset spinner from the loaded rows plus a placeholder row, and wires the
	 * dataset selection and both sync buttons.
	 */
	private void setDatasetSpinner(Cursor initCursor)
	{	
		// Placeholder row with id 0 and naid "0"; choosing it selects the first-time sync path.
		MatrixCursor extra = new MatrixCursor(new String[] {"_id", "dataset_description", "naid" });
		extra.addRow(new String[] { "0", getResources().getString(R.string.dataset_0), "0"} );
		Cursor cursor;
		if (initCursor != null)
		{
			// MergeCursor looks up columns in whichever cursor holds the current row, so the
			// placeholder row has only three columns and the id-0 branch below reads only _id and
			// naid.
			cursor = new MergeCursor(new Cursor[] { initCursor, extra } );
		}
		else
		{
			cursor = new MergeCursor(new Cursor[] { extra } );
		}
		// Flags 0 means no content observer is registered, so the list does not refresh while the
		// screen is open.
		SimpleCursorAdapter datasets = new SimpleCursorAdapter(
				context,
				android.R.layout.simple_spinner_item,
				cursor,
				new String[] { "dataset_description" },
				new int[] { android.R.id.text1 },
				0);		
		datasets.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mDatasetSpinner.setAdapter(datasets);
		// Set spinner to value chosen in DataSignInActivity
		try
		{
			mDatasetSpinner.setSelection(DataSignInActivity.data_position);
		}
		catch (NullPointerException e)
		{
		// Not set in DataSignInActivity so set to 0
		}
		mDatasetSpinner.getSelectedItemPosition();	
		// A final copy is needed so the anonymous listener can move through the same merged
		// cursor.
		final Cursor cursor1 = cursor;
		mDatasetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The cursor is moved to the chosen position before reading, so the fields come
				// from the selected row.
				cursor1.moveToPosition(position);
				DATABASE = cursor1.getInt(cursor1.getColumnIndexOrThrow("_id"));
				NAID = cursor1.getString(cursor1.getColumnIndex("naid"));
				// Id 0 hides the last-sync text and the EID button, because no dataset provider is
				// selected.
				if (DATABASE == 0)
				{	
					initialSync = true;
					mLastSyncView.setVisibility(View.GONE);
					syncEidButton.setVisibility(View.GONE);
				}
				else
				{
					mLastSyncView.setVisibility(View.VISIBLE);
					// Decide to show EID sync button or not
					Uri eUri = Uri.withAppendedPath(ControlProvider.CONTENT_URI, "enterprise");
		            String[] eColumns = { "app_type" };
		            String eSelection = "dataset_id = ? AND app_type = ?";
		            // The EID button is shown whenever this query returns a cursor and hidden when
		            // it returns null.
		            Cursor eCursor = getContentResolver().query(eUri, eColumns, eSelection, new String[]{ String.valueOf(DATABASE), "E" }, null);
		            if (eCursor == null)
		            {
		            	syncEidButton.setVisibility(View.GONE);
		            }
		            else
		            {
		            	syncEidButton.setVisibility(View.VISIBLE);
		            	eCursor.close();
		            }   
		            // Check if there is a Contractors enterprise to use in Orders
		            Uri cUri = Uri.withAppendedPath(ControlProvider.CONTENT_URI, "enterprise");
		            String[] cColumns = { "enterprise_type", "level" };
		            String cSelection = "dataset_id = ? AND app_type = ?";
		            // Module and level read here later select the header's last field and whether
		            // hours lines are written.
		            Cursor cCursor = getContentResolver().query(cUri, cColumns, cSelection, new String[]{ String.valueOf(DATABASE), "C" }, null);
		            if (cCursor != null)
		            {
		            	CONTRACTORS_MODULE = cCursor.getInt(cCursor.getColumnIndexOrThrow("enterprise_type"));
		            	CONTRACTORS_LEVEL = cCursor.getInt(cCursor.getColumnIndexOrThrow("level"));
		            	cCursor.close();
		            }
					// Example: dataset id 3 selects the Provider3 URI; the usage, orders and FEPA
					// queries and unFlagUsage all use it.
					switch (DATABASE)
					{
					case 1:
						AUTH = "content://uk.co.zaltarex.total.Provider1/database";
						break;
					case 2:
						AUTH = "content://uk.co.zaltarex.total.Provider2/database";
						break;
					case 3:
						AUTH = "content://uk.co.zaltarex.total.Provider3/database";
						break;
					case 4:
						AUTH = "content://uk.co.zaltarex.total.Provider4/database";
						break;					
					case 5:
						AUTH = "content://uk.co.zaltarex.total.Provider5/database";
						break;
					default:
						//Dummy statement for default
						break;
					}
					// Loads the last sync date and the area code; the area code is the fifth
					// header field of the export.
					String sync_uriPathSegment = "settings";
					String[] sync_columns = {"l_sync", "area_code"};
					Bundle sync_args = new Bundle();
					sync_args.putString(AUTHORITY, AUTH);
					sync_args.putString(URI_PATH_SEGMENT, sync_uriPathSegment);	
					sync_args.putStringArray(COLUMNS, sync_columns);
					sync_args.putString(SELECTION, null);
					sync_args.putStringArray(SELECTION_ARGS, null);
					sync_args.putString(SORT_ORDER, null);
					getSupportLoaderManager().restartLoader(SYNCDATE_LOADER, sync_args, mCallbacks);
					// These two values fill the third and fourth header fields.
					DATASET_NAME = cursor1.getString(cursor1.getColumnIndexOrThrow("dataset_description"));
					T_DATABASE = cursor1.getString(cursor1.getColumnIndexOrThrow("total_database_name"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				//dummy statement
			}
		});	
		
		// Set up actions for the sync button
		Button syncButton = (Button)findViewById(R.id.sync_button);
		// Starts the export chain for a real dataset, then either syncs with the stored device id
		// or first obtains one.
		syncButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// A negative id is left over from the EID button; for example, -3 becomes 3
					// here so the export uses dataset 3.
					if (DATABASE != 0)
					{
						if (DATABASE < 0)
						{
							DATABASE = -DATABASE;
						}			
						// Only starts the usage loader; the later export stages run from
						// onLoadFinished, not within this click.
						getRecords(USAGE_LOADER);
					}
					// A device id saved earlier lets the sync start at once; the two branches
					// below run only when none is saved.
					mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					deviceId = mSharedPreferences.getString(PREF_DEVICEID, "");
					if (!deviceId.equals(""))
					{
						startSync();
					}
					// With no saved id on a real dataset, the id comes from telephony, which needs
					// READ_PHONE_STATE granted at runtime on API 23 and above.
					if (deviceId.equals("") && !initialSync)
					{
						// Below API 23 the permission is granted at install, so the id is read
						// straight away.
						if (Build.VERSION.SDK_INT > 22)
						{
							int hasIMEIPermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
							if (hasIMEIPermission != PackageManager.PERMISSION_GRANTED)
							{
								// If the user has refused before, an explanation dialog is shown,
								// and its OK button makes the request.
								if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
								{
									AlertDialog.Builder d = setUpDialog(context);
									d.setTitle(getString(R.string.dialog_t_phone_permission));
									d.setMessage(String.format(Locale.UK, getString(R.string.dialog_m_phone_permission), getProgramPreference()));
									d.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener()
										{
											@TargetApi(23)
											public void onClick(DialogInterface dialog, int which)
											{
												requestPermissions(new String[]
														{ Manifest.permission.READ_PHONE_STATE }, IMEI_REQUEST);										
											}
										});
									displayDialog(d);
								}
								else
								{
									requestPermissions(new String[]
											{ Manifest.permission.READ_PHONE_STATE }, IMEI_REQUEST);
								}
							}
							else
							{
								getDeviceIDandSync();
							}
						}
						else
						{
							getDeviceIDandSync();
						}
					}
					else if (deviceId.equals("") && initialSync)
					{					
						// First-time sync with no stored id: the current time in milliseconds
						// becomes the id, so a clock reading of 1234567 gives "1234567"; it is
						// saved so later syncs reuse it.
						Long tid = Calendar.getInstance().getTimeInMillis();
						deviceId = tid.toString();
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString(PREF_DEVICEID, deviceId);
						editor.commit();
						startSync();
					}
				}
			}
		);
		// Loads the dataset's stored EIDs; the loader result goes to outEIDS, which writes, zips
		// and then syncs.
		syncEidButton.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{	// Load Eid info
					mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					deviceId = mSharedPreferences.getString(PREF_DEVICEID, "");
					// The EID rows are matched on their database column against the positive
					// dataset id.
					Bundle args = new Bundle();
					String eid_uriPathSegment = "eid";
					String[] eid_columns = {"eid", "eid_group", "eid_date_time"};
					args.putString(AUTHORITY, "content://uk.co.zaltarex.total.EIDProvider/database");
					args.putString(URI_PATH_SEGMENT, eid_uriPathSegment);	
					args.putStringArray(COLUMNS, eid_columns);	
					args.putString(SELECTION, "database LIKE ?");
					// DATABASE stays negated after a failed EID sync, so the query uses its absolute value
					args.putStringArray(SELECTION_ARGS, new String[] { String.valueOf(Math.abs(DATABASE)) });
					args.putString(SORT_ORDER, null);
					getSupportLoaderManager().restartLoader(EID_LOADER, args, mCallbacks);
					// Negating marks EID mode for clearEIDS; the greater-than-zero check stops a
					// second press from flipping the id back to positive.
					if (DATABASE > 0)
					{
						DATABASE = - DATABASE;
					}
				}
			}
		);
	}	
	
	/**
	 * Request code that ties the permission result to the device-id path.
	 */
	final int IMEI_REQUEST = 1;
	/**
	 * Only a grant continues the sync; a denial or a cancelled request, which gives empty arrays,
	 * leaves the screen idle.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	 	switch (requestCode)
	 	{
	 	    // A grant reads the id and syncs.
	 	    case IMEI_REQUEST: 
	 	    {
			    // If request is cancelled, the result arrays are empty.
			    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			    {
			    	getDeviceIDandSync();
			    }
			    else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
			    {
			    }
			    return;
	 	    }
	 	    default:
	 	    {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 	    }
	 	}
	}
	
	/**
	 * Picks the device id in this order: IMEI, then ANDROID_ID upper-cased, then a fixed string.
	 * It relies on mSharedPreferences having been set by the sync click before this runs.
	 */
	private void getDeviceIDandSync()
	{
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		String IMEI = telephonyManager.getDeviceId();
		// getDeviceId can return null, for example on devices with no phone radio, so the next
		// fallback is tried.
		if (IMEI == null)
		{
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // no IMEI so get device's android id    			
			if (android_id == null)
			{
				deviceId = "1234567890";
			}
			else
			{
				deviceId = android_id.toUpperCase(Locale.ENGLISH);
			}
		}
		else
		{
			deviceId = IMEI; // save IMEI as deviceId
		}
		// commit writes the id synchronously, so it is stored before the sync starts.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(PREF_DEVICEID, deviceId);
		editor.commit();
		startSync();
	}
	
	/**
	 * Read by CommunicationsTask to choose between discovery and a direct connection by address.
	 */
	static boolean wiFi;
	/**
	 * Dispatches on the sync type from setSyncType: Wi-Fi discovery and a typed address go
	 * straight to CommunicationsTask, while both 3G types first look up the address by licence.
	 */
	private void startSync()
	{
		boolean error;
		// The error flag only decides, within each case, whether the task is started.
		switch (setSyncType.sync())
		{
		case sync_wiFi:	
			error = false;
			wiFi = true;
			mCommsTask = new CommunicationsTask();
			mCommsTask.execute((Void) null);
			break;
		// Uses the licence from the control row.
		case sync_3G:
			error = false;
			wiFi = false;
			ipTask = new getIpTask();
			ipTask.execute(LICENCE);
			break;
		// An empty user number marks the field and stops; otherwise the number replaces LICENCE
		// before the lookup.
		case sync_new3G:
			error = false;
			wiFi = false;					
			String licenceNo = userNoText.getText().toString();
			if (licenceNo.length() == 0)
			{
				userNoText.setError(getResources().getString(R.string.error_invalid_user));
				userNoText.requestFocus();
				error = true;
			}
			else
			{
				LICENCE = licenceNo;
			}
			if (!error)
			{
				ipTask = new getIpTask();
				ipTask.execute(LICENCE);
			}			
			break;
		// A typed address is required; an empty field counts towards the clear-address prompt.
		case sync_ip:
			error = false;
			wiFi = false;	
			String ipString = setSyncType.getIpAddress();
			if (TextUtils.isEmpty(ipString))
			{
				// Example: on the third empty press, clearCount is 3, so the dialog is offered in
				// place of the field error.
				clearCount++;
				if (clearCount < 3)
				{
					userNoText.setError(getResources().getString(R.string.error_invalid_ip_address));
					userNoText.requestFocus();
					error = true;
				}
				else
				{
					error = true;
					AlertDialog.Builder dialog = setUpDialog(context);
					dialog.setTitle(getResources().getString(R.string.dialog_et_clear_ip));
					dialog.setMessage(getResources().getString(R.string.dialog_em_clear_ip));					
					dialog.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Blanks the saved address in user settings.
								ContentValues values = new ContentValues();
								values.put("param_value", "");
								Uri uri = Uri.withAppendedPath(UserSettingsProvider.CONTENT_URI, "user_settings/ip_address");
								getContentResolver().update(uri, values, null, null);
								// onStop ends the process unless a sync task is running.
								onStop();
							}
						});
					dialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
					dialog.setCancelable(true);
					displayDialog(dialog);
				}
			}
			if (!error)
			{
				// The typed address is saved so the user-settings lookup restores it the next time
				// the screen opens.
				ip_address = ipString;
				ContentValues values = new ContentValues();
				values.put("param_value", ip_address);
				Uri uri = Uri.withAppendedPath(UserSettingsProvider.CONTENT_URI, "user_settings/ip_address");
				getContentResolver().update(uri, values, null, null);
				mCommsTask = new CommunicationsTask();
				mCommsTask.execute((Void) null);
			}			
			break;
		default:
			//dummy statement
			break;
		}
	}

	/**
	 * Builds the query for one export stage against the current AUTH and restarts that loader; the
	 * result returns through onLoadFinished to outUsage.
	 */
	protected void getRecords(int loader)
	{
		// Reset in case the field was changed, since every stage must report back to this
		// activity.
		mCallbacks = this; 
		String uriPathSegment = null;
		String selection = null;
		String[] selectionArgs = null;
		String[] columns = null;
		String sortOrder = null;
		switch (loader)
		{
		// Rows already sent carry edit_code Z (set by unFlagUsage) and are excluded.
		case USAGE_LOADER: // usage records
			uriPathSegment = "usage";
			columns = new String[] { "usage._id AS _id", "usage.dsid AS dsid", "lsid", "lsid_type", "edit_code", "date", "qty_per_day", "qty_1", "qty_2", "qty_3", "qty_4",
					"cost", "no_days", "comment", "batch_no", "stock_loc_id", "qtr_fl", "qtr_fr", "qtr_bl", "qtr_br", "usage.follow_up AS follow_up", "size", "status", "date_est", "qty_est", "no_days_est" ,"size_est" };
			selection = "edit_code NOT LIKE ?";
			selectionArgs = new String[] { "Z" };
			// Example: with new_animal_dsid 0, rows with dsid '0' sort first, then all rows by
			// ascending date.
			sortOrder = "CASE WHEN dsid = '" + new_animal_dsid + "' THEN 1 ELSE 2 END,date ASC";
			break;
		// FEPA has no selection, because the table is emptied after each sync.
		case FEPA_LOADER: // FEPA records
			uriPathSegment = "fepa";
			// Literal columns give FEPA rows the same leading dsid, lsid and lsid_type fields as
			// usage lines.
			columns = new String[] { "_id", "'-17' AS dsid", "'0' AS lsid", "'F' AS lsid_type", "weather", "wind", "g_stage", "time_in", "time_out", "app_rate" };
			break;
		// Orders exclude sent rows and the -24 rows, which the customer stage exports.
		case ORDERS_LOADER: // Orders in Contractors database
			uriPathSegment = "orders";
			columns = new String[] { "orders._id AS _id", "cd_dsid", "cd_naid", "cd_id_type", "cd_edit_code", "cd_status", "cd_enter_date", "cd_action_date", "cd_ref",
					"cd_cust_ref", "cd_discount", "cd_ord_price", "cd_qty", "cd_location", "cd_comment", "cd_batchno", "cd_del_naid", "cd_hours" };
			// The two arguments fill the placeholders in order: Z for the edit code and -24 for
			// the dsid.
			selection = "cd_edit_code NOT LIKE ? AND cd_dsid NOT LIKE ?";
			selectionArgs = new String[] { "Z", "-24" };
			sortOrder = "cd_enter_date ASC";
			break;
		// Same orders path, but only the -24 rows, with customer columns.
		case CHGCUSTOMER_LOADER: // Customers in Contractors database
			uriPathSegment = "orders";
			columns = new String[] {"orders._id AS _id", "cd_dsid", "cd_naid", "cd_id_type", "cd_edit_code", "sort_seq", "name", "c_type",
					"c_group", "bus_name", "add_1", "add_2", "village", "town", "county", "postcode", "work_tel", "home_tel", "mobile_tel",
					"fax_tel", "email_add", "discount", "parent", "comment", "c_user_ref"};
			selection = "cd_dsid LIKE ?";
			selectionArgs = new String[] { "-24" };
			sortOrder = "customer._id DESC";
			break;
		default:
			//dummy statements
			break;
		}	
		Bundle args = new Bundle();
		args.putString(AUTHORITY, AUTH);
		args.putString(URI_PATH_SEGMENT, uriPathSegment);	
		args.putStringArray(COLUMNS, columns);
		args.putString(SELECTION, selection);
		args.putStringArray(SELECTION_ARGS, selectionArgs);
		args.putString(SORT_ORDER, sortOrder);
		// If the query fails at once, the stage is passed on with no cursor, so outUsage writes
		// nothing for it and moves on.
		try
		{
			getSupportLoaderManager().restartLoader(loader, args, mCallbacks);
		}
		catch (SQLiteException e)
		{
			// printLines skips a null cursor, so the chain advances without rows.
			outUsage(null, loader);
		}
		catch (RuntimeException r)
		{

		}
	}
	
	/**
	 * Writes one export stage to the shared writer and requests the next stage; the order is
	 * usage, FEPA, customers, then orders, and the orders stage closes the file and zips it.
	 */
	protected void outUsage(Cursor cursor, int loader)
	{
		String filePath = USAGE_FILE_PATH.toString();
		// Stays -1 for the orders stage, since that stage ends the chain.
		int newLoader = -1;
		String d = "|"; // delimiter to use
		// A carriage return is written before each record, so the header line is the only one
		// without one.
		char lineBreak = (char) 13;	// for line separation
		try
		{	// write usage and info records to the CSV file
			File csvFile = new File(filePath); // Open csvFile
			// Any exception from a stage is only printed; the close, zip and next-stage steps
			// below still run.
			switch (loader)
			{
			case USAGE_LOADER: // start the file with the header line and usage data
				newLoader = FEPA_LOADER;
				// false overwrites the previous export, so each sync starts a new file.
				csvWriter = new PrintWriter(new FileWriter(csvFile, false)); 
				String cd_module = "";
				if (CONTRACTORS_MODULE == 0)
				{
					cd_module = "C";
				}
				else if (CONTRACTORS_MODULE == 1)
				{
					cd_module = "S";
				}
				// Example: licence L1, dataset 2, name Farm, total database td, area A and module
				// 0 give "L1|2|Farm|td|A|C".
				String line1 = LICENCE + d + DATABASE + d + DATASET_NAME + d + T_DATABASE + d + AREA_CODE + d + cd_module;				
				csvWriter.print(line1);
				
				String[] usage_references = { "_id", "dsid", "lsid", "lsid_type", "edit_code", "date", "qty_per_day", "qty_1", "qty_2", "qty_3", "qty_4", "cost",
						"no_days", "comment", "batch_no", "stock_loc_id", "qtr_fl", "qtr_fr", "qtr_bl", "qtr_br", "follow_up", "size", "status", "date_est", "qty_est", "no_days_est", "size_est" };
				printLines(cursor, usage_references);
				break;
			case FEPA_LOADER: // print FEPA data
				newLoader = CHGCUSTOMER_LOADER;
				String[] fepa_references = { "_id", "dsid", "lsid", "lsid_type", "weather", "wind", "g_stage", "time_in", "time_out", "app_rate" };
				printLines(cursor, fepa_references);
				break;
			case ORDERS_LOADER: // print CD Order data
				// cd_hours is left out here because hours are written as separate lines below.
				String[] orders_references = { "_id", "cd_dsid", "cd_naid", "cd_id_type", "cd_edit_code", "cd_status", "cd_enter_date", "cd_action_date", "cd_ref",
						"cd_cust_ref", "cd_discount", "cd_ord_price", "cd_qty", "cd_location", "cd_comment", "cd_batchno", "cd_del_naid" };
				printLines(cursor, orders_references);
				// Example: NAID 7, action date x and hours 2.5 give "7|0|0|PR|A|x|2.5"; orders
				// with empty hours add no line.
				if (CONTRACTORS_MODULE == 0 && CONTRACTORS_LEVEL == 2) // also write a line for each order with hours
				{
					String hours;
					cursor.moveToFirst();
					int r = 0;
					int c = cursor.getCount();
					while (r < c)
					{
						hours = cursor.getString(cursor.getColumnIndexOrThrow("cd_hours"));
						if (!TextUtils.isEmpty(hours))
						{
							csvWriter.append(lineBreak);
							String line = NAID + d + "0" + d + "0" + d + "PR" + d + "A" + d
												+ cursor.getString(cursor.getColumnIndexOrThrow("cd_action_date")) + d + hours;
							csvWriter.print(line);
						}
						r++;
						cursor.moveToNext();
					}					
				}
				break;
			case CHGCUSTOMER_LOADER: // print CD Customers data
				newLoader = ORDERS_LOADER;
				String[] chgCustomer_references = {"_id", "cd_dsid", "cd_naid", "cd_id_type", "cd_edit_code", "sort_seq", "name", "c_type",
						"c_group", "bus_name", "add_1", "add_2", "village", "town", "county", "postcode", "work_tel", "home_tel", "mobile_tel",
						"fax_tel", "email_add", "discount", "parent", "comment", "c_user_ref"};		
				printLines(cursor, chgCustomer_references);
				break;
			default:
				break;			
			}
		}
		catch (Exception e)
		{
			// An error inside a stage does not stop the chain, which carries on below.
			e.printStackTrace();
		}		
		// The file is flushed and closed before zipping so the archive holds every line written.
		if (loader == ORDERS_LOADER) // Finished CD output?
		{
			csvWriter.flush();
			csvWriter.close();
			try
			{
				Zipper.zip(new FileOutputStream(USAGE_FILE_ZIP_PATH), new FileInputStream(USAGE_FILE_PATH));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// Moves the chain to the next stage.
		getRecords(newLoader);
	}
	
	/**
	 * Writes the EID rows to usage.csv, replacing any usage export, and zips them with no header
	 * line, then starts the sync. Example: one row e1, g, t gives the file "\re1|g|t".
	 */
	protected void outEIDS(Cursor cursor)
	{ 	
		String filePath = USAGE_FILE_PATH.toString();		
		try
		{	// write all EID info to the CSV file
			File csvFile = new File(filePath); // Open csvFile
			// false overwrites any earlier export.
			csvWriter = new PrintWriter(new FileWriter(csvFile, false)); 
			String[] eid_references = {"eid", "eid_group", "eid_date_time"};
			printLines(cursor, eid_references);
			csvWriter.flush();
			csvWriter.close();
			try
			{
				Zipper.zip(new FileOutputStream(USAGE_FILE_ZIP_PATH), new FileInputStream(USAGE_FILE_PATH));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		startSync();
	}	
	
	/**
	 * Appends each row as a carriage return followed by the named columns joined with "|". A null
	 * column value appears as "null", because Java string concatenation turns null into that text.
	 */
	protected void printLines(Cursor cursor, String[] references)
	{
		String d = "|"; // delimiter to use
		char lineBreak = (char) 13;	// for line separation
		if (cursor != null)
		{
			// Counts only stages that got a cursor, even when it has no rows.
			dataPresent++;
			int c = cursor.getCount();
			// With zero rows, the loop below does not run and nothing is written.
			cursor.moveToFirst();
			int r = 0;
			while (r < c)
			{
				csvWriter.append(lineBreak);
				String line = "";
				for (String reference : references)
				{	
					// getColumnIndexOrThrow throws if a named column is missing from the cursor.
					line = line + cursor.getString(cursor.getColumnIndexOrThrow(reference)) + d;
				}
				// Removes the trailing delimiter: "a|b|" becomes "a|b".
				line = line.substring(0, line.length() - 1);
				csvWriter.print(line);
				r++;			
				cursor.moveToNext();
			}
		}
	}
	
	/**
	 * Runs when the server reports the building stage: usage and order rows are marked Z so the
	 * next export skips them, rows marked D keep their code, and all FEPA rows are deleted.
	 */
	protected void unFlagUsage()
	{
		// Set the edit flag 'Z' to all records
		ContentValues usageValues = new ContentValues();
		// Z is the code that the usage and order queries filter out.
		usageValues.put("edit_code", "Z");
		Uri usageURI = Uri.withAppendedPath(Uri.parse(AUTH), "usage");
		try
		{
			// Rows coded D are left alone, so their code still reaches later exports.
			getContentResolver().update(usageURI, usageValues, "edit_code NOT LIKE 'D'", null);
		}
		catch (NullPointerException | SQLiteException e)
		{
			// Ignore these errors, the table may not be present
		}
		
		// Set the edit flag 'Z' to all records
		ContentValues ordersValues = new ContentValues();
		ordersValues.put("cd_edit_code", "Z");
		Uri ordersURI = Uri.withAppendedPath(Uri.parse(AUTH), "orders");
		try
		{
			getContentResolver().update(ordersURI, ordersValues, "cd_edit_code NOT LIKE 'D'", null);
		}
		catch (NullPointerException | SQLiteException e)
		{
			// Ignore these errors, the table may not be present
		}
		
		// Empty FEPA
		Uri fepaURI = Uri.withAppendedPath(Uri.parse(AUTH), "fepa");
		try
		{
			// Deleting with no selection empties the whole FEPA table.
			getContentResolver().delete(fepaURI, null, null);
		}
		catch (SQLiteException e)
		{
			// Ignore error, the table may not be present
		}
	}
	
	/**
	 * Deletes the sent EIDs after a successful EID sync.
	 */
	private void clearEIDS()
	{
		Uri eidURI = Uri.withAppendedPath(Uri.parse("content://uk.co.zaltarex.total.EIDProvider/database"), "eid");
		String selection = "database LIKE ?";
		// Relies on DATABASE still being negated by the EID button: -(-3) gives "3".
		String[] selectionArgs = { String.valueOf(-DATABASE) };
        getContentResolver().delete(eidURI, selection, selectionArgs);
	}
	
	/**
	 * Builds every loader from the bundle keys set by the callers, appending the path segment to
	 * the authority URI.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		String[] columns = args.getStringArray(COLUMNS);
		String selection = args.getString(SELECTION);
		String[] selectionArgs = args.getStringArray(SELECTION_ARGS);
		String sortOrder = args.getString(SORT_ORDER);
		String path = args.getString(URI_PATH_SEGMENT);
		String authority = args.getString(AUTHORITY);
		Uri uri = Uri.withAppendedPath(Uri.parse(authority), path);
		return new JCursorLoader(this, uri, columns, selection, selectionArgs, sortOrder);
	}

	/**
	 * Routes each result by loader id: settings results set up the screen, and export results
	 * continue the outUsage chain.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		switch(loader.getId())
		{
		case CONTROL_LOADER: // Control file
			if (cursor != null)
			{
				// Only the first control row is read.
				cursor.moveToFirst();
				String control_sync_type = cursor.getString(cursor.getColumnIndexOrThrow("ip_address"));
				LICENCE = cursor.getString(cursor.getColumnIndexOrThrow("licence_no"));
				// The ip_address column supplies the control sync type; the saved-address lookup
				// is started only after it is set.
				setSyncType.setControlSyncType(control_sync_type);
				lookupUserSettings();
			}
			break;
		case DATASET_LOADER: // Dataset Cursor
			setDatasetSpinner(cursor);
			break;
		case USAGE_LOADER: // Create USAGE.csv file
			outUsage(cursor, USAGE_LOADER);
			break;
		case SYNCDATE_LOADER: //Last Sync text
			// When the loader reports an error, the last-sync text is hidden and the cursor is not
			// read.
			Throwable sError = ((JCursorLoader)loader).error;
			if (sError != null)
			{
				mLastSyncView.setVisibility(View.GONE);
			}
			else
			{
				cursor.moveToFirst();
				LAST_SYNC = cursor.getString(cursor.getColumnIndexOrThrow("l_sync"));
				AREA_CODE = cursor.getString(cursor.getColumnIndexOrThrow("area_code"));
				mLastSyncView.setText(String.format(getResources().getString(R.string.info_last_sync), LAST_SYNC));
			}
			break;
		// The FEPA, orders and customer results each hand their cursor to outUsage with their own
		// id, which picks the next stage.
		case FEPA_LOADER: // Add FEPA data
			outUsage(cursor, FEPA_LOADER);
			break;
		case ORDERS_LOADER: // Add CD orders data
			outUsage(cursor, ORDERS_LOADER);
			break;
		case CHGCUSTOMER_LOADER: // Add CD customer data
			outUsage(cursor, CHGCUSTOMER_LOADER);
			break;
		case EID_LOADER: // Add EID data
			// With no EID cursor, a dialog is shown and no sync starts.
			if (cursor != null)
			{
				outEIDS(cursor);
			}
			else
			{
				AlertDialog.Builder endDialog = setUpDialog(context);
				endDialog.setTitle(getResources().getString(R.string.t_no_eids));				
				endDialog.setMessage(getResources().getString(R.string.m_no_eids));
				endDialog.setNeutralButton(getResources().getString(R.string.button_ok), null);
				endDialog.setCancelable(true);
				displayDialog(endDialog);
			}
			break;
		case USER_SETTINGS_LOADER: // get a saved Ip Address
			// Restores the saved address, then builds the toggle, so setUpToggle sees both the
			// control type and the address.
			if (cursor != null)
			{
				cursor.moveToFirst();
				String saved_ip_address = cursor.getString(cursor.getColumnIndexOrThrow("param_value"));
				setSyncType.setInitIPAddress(saved_ip_address);
				setUpToggle();
			}
			break;
		default:
			//dummy statement
			break;			
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
	}
	
	/**
	 * Back does not finish the activity; it calls onStop, which ends the process unless a sync is
	 * running.
	 */
	@Override
	public void onBackPressed()
	{		
		onStop();
	}
	
	/**
	 * Handles four outcomes of the lookup: a null result when the request or URL fails, an
	 * "ERROR:" result, any text without a colon, which is taken as the address, and the
	 * mobile-data-off message when no network is connected.
	 */
	public class getIpTask extends AsyncTask<String, Integer, String>
	// gets an ip address from server using url and licence no
	{	
		@Override
		protected void onPreExecute()
		// starts animation before task executes
		{	
			syncForm.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			statusText.setText(getResources().getString(R.string.progress_web));
		}

		@Override
		protected String doInBackground(String... licence)
		// executes on separate thread, receives as single String parameter the licence number
		{
			// check if data service is available
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which leads to the
			// data-off message.
			NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
			String ipResult;
			if (mNetworkInfo != null && mNetworkInfo.isConnected())
			{	// creates url from string resource
				ipResult = null;
				URL url = null;
				try
				{
					// The request URL comes from a string resource filled with the licence number.
					url = new URL(String.format(getResources().getString(R.string.format_get_ip), licence[0]));
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				HttpURLConnection urlConnection = null;
				if (url != null)
				{
					try
					{
						urlConnection = (HttpURLConnection) url.openConnection();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// Any failure in opening or reading leaves ipResult null, which onPostExecute
				// reports as no address.
				if (urlConnection != null)
				{
					try
					{
						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						ipResult = readStream(in);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						urlConnection.disconnect();
					}
				}
			if(D)
			Log.d(TAG, "Ip Address is: "+ ipResult);
			}
			else
			{	// return message to indicate no data service
				ipResult = getResources().getString(R.string.error_mobile_data_off);
			}
			return ipResult;
		}
		
		/**
		 * Keeps only the last line read, so an empty response gives "".
		 */
		private String readStream(InputStream in)
		// returns the last line of the response
		{
			// Starts empty so a response with no lines returns "", not null.
			String m_result = "";
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(in));
				String line = reader.readLine();
				while (line != null)
				{
					m_result = line;
					line = reader.readLine();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		return m_result;
		}

		@Override
		protected void onPostExecute(String ipAddress)
		// executes on completion of the background task
		{
			progress.setVisibility(View.GONE);
			syncForm.setVisibility(View.VISIBLE);			
			try
			{
				// A null result shows a dialog whose OK button ends the process through onStop.
				if (ipAddress == null)
				{
					AlertDialog.Builder endDialog = setUpDialog(context);
					endDialog.setTitle(getResources().getString(R.string.ip_t_NULL_IP));				
					endDialog.setMessage(getResources().getString(R.string.ip_m_NULL_IP));
					endDialog.setNeutralButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								onStop();
							}
						}
					);				
					endDialog.setCancelable(true);
					displayDialog(endDialog);
				}				
				else if(ipAddress.substring(0, ipAddress.indexOf(":")).equals("ERROR"))
				{
					// NOT_FOUND has its own text; any other code is shown as the dialog title.
					String error = ipAddress.substring(ipAddress.indexOf(":") + 1);
					AlertDialog.Builder endDialog = setUpDialog(context);		
					if (error.equals("NOT_FOUND"))
					{
						endDialog.setTitle(getResources().getString(R.string.ip_t_NOT_FOUND));		
						endDialog.setMessage(getResources().getString(R.string.ip_m_NOT_FOUND));
					}
					else
					{
						endDialog.setTitle(error);
					}
					endDialog.setNeutralButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								onStop();
							}
						}
					);
					endDialog.setCancelable(true);
					displayDialog(endDialog);
				}		
			}
			catch (IndexOutOfBoundsException e)
			{
				// a result without ':' is taken as the ip address
				ip_address = ipAddress;
				// Starts the sync against the address just stored.
				mCommsTask = new CommunicationsTask();
				mCommsTask.execute((Void) null);
			}
		}

		/**
		 * Puts the form back without any message.
		 */
		@Override
		protected void onCancelled()
		{
			progress.setVisibility(View.GONE);
			syncForm.setVisibility(View.VISIBLE);
		}
	}	

	/**
	 * Runs the socket sync on a background thread. The SocketConnection it creates receives this
	 * task and reports progress codes 1 to 6, which onProgressUpdate turns into screen states, and
	 * its end message picks the closing dialog.
	 */
	public class CommunicationsTask extends AsyncTask<Void, Integer, String>
	// deals with comms
	{
		/**
		 * These codes are the first element of each progress array; codes 2 and 5 also carry a
		 * numerator and a denominator in elements 1 and 2.
		 */
		public int PROGRESS_TOTAL_OPENING_DATASET = 1;
		public int PROGRESS_MOBILE_SENDING_USAGE = 2;
		public int PROGRESS_TOTAL_PROCESSING = 3;
		public int PROGRESS_TOTAL_BUILDING = 4;
		public int PROGRESS_MOBILE_RECEIVING = 5;
		public int PROGRESS_REQUESTING_DATA_SEND = 6;
		
		@Override
		protected void onPreExecute()
		// starts animation before task executes
		{	
			syncForm.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			statusText.setText(getResources().getString(R.string.progress_0));
		}			
		
		@Override
		protected String doInBackground(Void... params)
		// executes on separate thread
		{
			String end_message;
			// Wi-Fi mode checks for a connected Wi-Fi network, discovers the server, then
			// connects; other modes connect straight to ip_address over any connected network.
			if (wiFi)
			{
				boolean wiFiConnected = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// On API 21 and above, the first Wi-Fi network found decides whether Wi-Fi is
				// connected.
				if (Build.VERSION.SDK_INT >= 21)
				{
					// only works on API level 21 and later
					Network[] networks = connectivityManager.getAllNetworks();
					NetworkInfo info;
					for (Network network : networks)
					{
						info = connectivityManager.getNetworkInfo(network);
						// The loop stops at the first Wi-Fi entry, even if that network is not
						// connected.
						if (info.getType() == ConnectivityManager.TYPE_WIFI)
						{
							wiFiConnected = info.getState().equals(NetworkInfo.State.CONNECTED);
							break;
						}
					}
				}
				else
				{
					NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					wiFiConnected = info.isConnected();
				}
				// With no Wi-Fi connection the task ends with the Wi-Fi-off message.
				if (!wiFiConnected)
				{
					end_message = getResources().getString(R.string.error_wifi_off);
				}
				else
				{
					try
					{					
						// Discovery runs on its own thread; this background thread polls once a
						// second until it ends, then reads whether it connected.
						SocketFind discoverySocket = new SocketFind();
						Thread asyncComms = new Thread(discoverySocket, "discovery");
						asyncComms.start();
						Thread.sleep(10);
						while (asyncComms.isAlive())
						{
							Thread.sleep(1000);
						}
						if (discoverySocket.m_bConnected)
						{
							// The program name is set before the first progress message, which
							// includes it.
							setProgram(SocketFind.program);
							publishProgress(PROGRESS_TOTAL_OPENING_DATASET);
							SocketConnection socketConn = new SocketConnection(this);
							socketConn.m_ServerAddress = discoverySocket.m_ServerAddress;
							// The device id is sent as the connection password.
							socketConn.m_strPassword = deviceId;				
							Thread connection = new Thread(socketConn, "connection");
							connection.start();
							// Waits in 10 ms steps for the connection thread, then takes its end
							// message.
							while (connection.isAlive())
							{
								Thread.sleep(10);
							}
							end_message = socketConn.end_message;
						}
						else
						{
							end_message = SocketFind.error_message;
						}
					}
					catch (Exception e)
					{
						// An exception's message becomes the end message; a null message gives the
						// null-result dialog.
						end_message = e.getMessage();
					}
				}
			}
			else
			{
				// Non-Wi-Fi mode needs any connected network.
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isConnected())
				{
					try
					{
						SocketConnection socketConn = new SocketConnection(this);
						// A literal address needs no DNS lookup; a host name is resolved here, off
						// the UI thread.
						socketConn.m_ServerAddress = InetAddress.getByName(ip_address);
						socketConn.m_strPassword =deviceId;			
						Thread connection = new Thread(socketConn, "connection");
						connection.start();
						Thread.sleep(100);
						while (connection.isAlive())
						{
							Thread.sleep(1000);
						}
						end_message = socketConn.end_message;			
					}
					catch (Exception e)
					{
						end_message = e.getMessage();
					}	
				}
				else
				{
					end_message = getResources().getString(R.string.error_mobile_data_off);
				}		
			}
			return end_message;			
		}
		
		/**
		 * publishProgress is protected and final in AsyncTask, so this public method lets code
		 * outside the task publish progress.
		 */
		public void doProgress(Integer... value)
		{	
			publishProgress(value);
		}
		/**
		 * Last program name set; used in progress and result messages.
		 */
		String program;
		/**
		 * Empty names fall back to the fixed default, and the preference is written only when the
		 * name changes.
		 */
		private void setProgram(String m_program)
		{
			if (TextUtils.isEmpty(m_program))
			{
				m_program = "Total";
			}
			if (!m_program.equals(program))
			{
				program = m_program;
				setProgramPreference(program);
			}
		}
		
		/**
		 * Runs on the UI thread; each code selects the spinner or the percentage bar and a status
		 * text.
		 */
		@Override
		protected void onProgressUpdate(Integer... progressState)
		// updates progress bars dependent on value passed when this method is called
		{			
			ProgressBar progressSpinner = (ProgressBar) progress.findViewById(R.id.progress_bar_spinner);
			ProgressBar progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar_percentage);
			// Outside Wi-Fi mode, the program name is taken from SocketConnection on each update.
			if (!wiFi)
			{
				//Program string is defined in SocketConnection.class
				setProgram(SocketConnection.program);
			}
			if (progressState[0] == PROGRESS_TOTAL_OPENING_DATASET)
			{
				progressSpinner.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				statusText.setText(String.format(Locale.UK, getString(R.string.progress_1), program));		
			}
			if (progressState[0] == PROGRESS_REQUESTING_DATA_SEND)
			{
				progressSpinner.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				statusText.setText(getString(R.string.progress_6));
			}
			if (progressState[0] == PROGRESS_MOBILE_SENDING_USAGE)
			{
				progressSpinner.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				statusText.setText(String.format(Locale.UK, getString(R.string.progress_2), program));
				// Example: {2, 40, 200} sets the bar's maximum to 200 and its progress to 40,
				// which is one fifth.
				int numerator = progressState[1];
				int denominator = progressState[2];
				progressBar.setMax(denominator);
				progressBar.setProgress(numerator);
			}
			if (progressState[0] == PROGRESS_TOTAL_PROCESSING)
			{				
				progressSpinner.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				statusText.setText(String.format(Locale.UK, getString(R.string.progress_3), program));
			}
			if (progressState[0] == PROGRESS_TOTAL_BUILDING)
			{				
				progressSpinner.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				statusText.setText(String.format(Locale.UK, getString(R.string.progress_4), program));
				// Sent rows are marked here, on the UI thread, while the sync is still running.
				unFlagUsage();
			}
			if (progressState[0] == PROGRESS_MOBILE_RECEIVING)
			{				
				progressSpinner.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.progress_5));
				int numerator = progressState[1];
				int denominator = progressState[2];
				progressBar.setMax(denominator);
				progressBar.setProgress(numerator);				
			}
		}
		
		/**
		 * Any package-update flag from SocketConnection takes priority over the result message;
		 * otherwise the message chooses the dialog text.
		 */
		@Override
		protected void onPostExecute(final String end_message)		
		// executed on completion of the background process
		{
			progress.setVisibility(View.GONE);
			syncForm.setVisibility(View.VISIBLE);					
			// In this branch the title shows the null text or the no-more-data text, whatever the
			// end message is.
			if (SocketConnection.bovine || SocketConnection.field || SocketConnection.cd || SocketConnection.sheep
					|| SocketConnection.launcher || SocketConnection.eid || SocketConnection.piece_worker)
			{
				AlertDialog.Builder updateDialog = setUpDialog(context);
				updateDialog.setTitle(getResources().getString(end_message == null ? R.string.e_t_null : R.string.e_t_NO_MORE_DATA));				
				updateDialog.setMessage(getResources().getString(R.string.e_m_update_apps));
				// Update opens the installer for each flagged package in turn, the launcher last,
				// then closes this screen.
				updateDialog.setPositiveButton(getResources().getString(R.string.button_update), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (SocketConnection.bovine)
							{
								installApp(BOVINE_APK_PATH);
							}
							if (SocketConnection.field)
							{
								installApp(FIELD_APK_PATH);
							}
							if (SocketConnection.cd)
							{
								installApp(CD_APK_PATH);
							}
							if (SocketConnection.sheep)
							{
								installApp(SHEEP_APK_PATH);
							}
							if (SocketConnection.eid)
							{
								installApp(EID_APK_PATH);
							}
							if (SocketConnection.piece_worker)
							{
								installApp(PIECEWORKER_APK_PATH);
							}
							if (SocketConnection.launcher)
							{
								installApp(LAUNCHER_APK_PATH);
							}
							// Finishing here ends the activity, but not the process.
							SyncActivity.this.finish();
						}                
						// Hands the downloaded file to the package installer through a VIEW
						// intent.
						private void installApp (File APK_PATH)
						{
							Intent intent = new Intent();
							intent.setDataAndType(Uri.fromFile(APK_PATH), "application/vnd.android.package-archive");
							intent.setAction(Intent.ACTION_VIEW);
							// resolveActivity avoids an ActivityNotFoundException when nothing can
							// handle the intent.
							if (intent.resolveActivity(getPackageManager()) != null)
							{
								startActivity(intent);
							}  
						}
					});
				displayDialog(updateDialog);
			}
			else
			{
				// Known result codes map to their titles and messages; any other text is shown as
				// the message under a default title.
				AlertDialog.Builder endDialog = setUpDialog(context);
			
				if (end_message == null)
				{
					endDialog.setTitle(getString(R.string.e_t_null));
				}
				else if (end_message.equals("NO_MORE_DATA"))
				{
					endDialog.setTitle(getString(R.string.e_t_NO_MORE_DATA));				
				}
				else if (end_message.equals("NO_CONNECTION"))
				{
					endDialog.setTitle(getString(R.string.e_t_NO_CONNECTION));
				}
				else if (end_message.equals("ID_NOT_FOUND"))
				{
					endDialog.setTitle(getString(R.string.e_t_ID_NOT_FOUND));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_ID_NOT_FOUND), program));
				}
				else if (end_message.equals("NOT_IN_DATA"))
				{
					endDialog.setTitle(getString(R.string.e_t_NOT_IN_DATA));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_NOT_IN_DATA), program));
				}
				else if (end_message.equals("UPDATE_TOTAL"))
				{
					endDialog.setTitle(getString(R.string.e_t_UPDATE_TOTAL));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_UPDATE_TOTAL), program));
				}
				else if (end_message.equals("INCOMPATIBLE_VERSION"))
				{
					endDialog.setTitle(getString(R.string.e_t_INCOMPATIBLE_VERSION));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_INCOMPATIBLE_VERSION), program));
				}
				else if (end_message.equals("NO_RESPONSE"))
				{
					endDialog.setTitle(getString(R.string.e_t_NO_RESPONSE));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_NO_RESPONSE), program));
				}
				else if (end_message.equals("INVALID_REQUEST"))
				{
					endDialog.setTitle(getString(R.string.e_t_INVALID_REQUEST));
					endDialog.setMessage(String.format(Locale.UK, getString(R.string.e_m_INVALID_REQUEST), program));
				}
				else if (end_message.equals("SYNC_BUSY"))
				{
					endDialog.setTitle(getString(R.string.e_t_SYNC_BUSY));
					endDialog.setMessage(getString(R.string.e_m_SYNC_BUSY));
				}
				else if (end_message.equals("DATASET_NOT_FOUND"))
				{
					endDialog.setTitle(getString(R.string.e_t_DATASET_NOT_FOUND));
					endDialog.setMessage(getString(R.string.e_m_DATASET_NOT_FOUND));
				}
				else if (end_message.equals("TOTAL_TIMEOUT"))
				{
					endDialog.setTitle(getString(R.string.e_t_TOTAL_TIMEOUT));
					endDialog.setMessage(getString(R.string.e_m_TOTAL_TIMEOUT));
				}
				else if (end_message.equals("EIDsync_SUCCESSFUL"))
				{
					// A successful EID sync deletes the sent EIDs.
					endDialog.setTitle(getString(R.string.e_t_EIDsync_SUCCESSFUL));
					clearEIDS();
				}
				else if (end_message.equals("EIDsync_FAILED"))
				{
					endDialog.setTitle(getString(R.string.e_t_EIDsync_FAILED));
					endDialog.setMessage(getString(R.string.e_m_EIDsync_FAILED));
				}
				else
				{
					// Any text not matched above, such as an exception message, is shown as it is.
					endDialog.setTitle(getString(R.string.e_t_DEFAULT));
					endDialog.setMessage(end_message);
				}
				endDialog.setNeutralButton(getResources().getString(R.string.button_ok), 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Confirming ends the process through onStop, since the task has
							// finished by then.
							onStop();
						}						
					});			
				endDialog.setCancelable(true);
				displayDialog(endDialog);
			}
		}

		/**
		 * Shows a cancelled-sync alert after restoring the form.
		 */
		@Override
		protected void onCancelled()
		{
			progress.setVisibility(View.GONE);
			syncForm.setVisibility(View.VISIBLE);
			showOKAlertDialog(context, getResources().getString(R.string.e_t_sync_cancelled), null);
			
		}
	}
	
	/**
	 * Called by the system and also directly from dialogs and back; only a running
	 * CommunicationsTask keeps the process alive, and a running getIpTask does not.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// A sync that is running carries on while the screen is away; its end dialog ends the process.
		if (mCommsTask == null || mCommsTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
