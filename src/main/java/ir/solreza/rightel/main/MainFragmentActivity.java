/*
 * Hosts the app's main screen: a custom action bar over a content frame whose fragment is swapped
 * by action-bar actions, public click methods that take a View, and incoming VIEW intents. At
 * creation it reads Firebase Remote Config into the shared configsMap, subscribes to messaging
 * topics, then fetches fresh config. A successful fetch rebuilds the map, stores the package
 * version in preferences, posts refreshPackage and, when the remote last_version is above the
 * installed one, starts the updater, asking for storage permission first on Android 6 and later.
 * NotificationCenter observers deliver a File that a single non-cancelable dialog hands to the
 * package installer. Runtime permission requests are run one at a time by an atomic flag that
 * survives recreation.
 */
package ir.solreza.rightel.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.markupartist.android.widget.ActionBar;

import ir.solreza.rightel.R;
import ir.solreza.rightel.RightelApplication;
import ir.solreza.rightel.db.MessageDbHelper;
import ir.solreza.rightel.fragments.DirectChargeFragment;
import ir.solreza.rightel.fragments.InternetStatusFragment;
import ir.solreza.rightel.fragments.ShoorGuideFragment;
import ir.solreza.rightel.fragments.SimcardsFragment;
import ir.solreza.rightel.fragments.SupportFragment;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.model.ConfigEntry;
import ir.solreza.rightel.util.FontOverride;
import ir.solreza.rightel.util.NotificationCenter;
import ir.solreza.rightel.util.UpdaterUtil;
import ir.solreza.rightel.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainFragmentActivity extends AppCompatActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Each of these topics is subscribed on every onCreate.
     */
    private static final String[] TOPICS = {"rightel", "rightel_charge", "rightel_charge_3_3"};
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String PREFERENCE_PERMISSION_DENIED = "PREFERENCE_PERMISSION_DENIED";
    private static final String PARAM_REQUEST_IN_PROCESS = "requestPermissionsInProcess";
    private static final int REQUEST_PERMISSION = 3;
    private static final int REQUEST_PERMISSION_WRITE = 4;
    /**
     * Set while a system permission dialog is pending; read and set in checkPermissionInternal,
     * cleared in onRequestPermissionsResult and showRationale.
     */
    private AtomicBoolean mRequestPermissionsInProcess = new AtomicBoolean();
    public static ActionBar mActionbar;
    public static ActionBar.Action supportAction , messageAction;
    public static final String LAST_VERSION_KEY = "last_version";
    public static final String LAST_PACKAGE_VERSION_KEY = "last_package_version";
    private boolean doubleBackToExitPressedOnce;
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Static, so it outlives any one activity instance; keyed by the entries of prefixes, each key
     * holding that group's entries sorted by order, and rebuilt by loadConfigs.
     */
    public static Map<String, List<ConfigEntry>> configsMap;
    /**
     * Remote Config key groups; loadConfigs builds keys as prefix, index and suffix, e.g.
     * "SMS_3_TITLE", for indexes 1 through 40.
     */
    final String[] prefixes = new String[]{"INTERNET_NODATA_BASIC_" , "INTERNET_NODATA_PROF_" , "INTERNET_HAJM_" , "INTERNET_DATA_" , "DEKA_","SMS_","CALL_"};

    /**
     * The last install prompt, kept so onDestroy can tell whether it was still showing.
     */
    private Dialog dialog;
    FirebaseAnalytics mFirebaseAnalytics;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    static{
        configsMap = Collections.synchronizedMap(new HashMap<String, List<ConfigEntry>>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontOverride.setDefaultFont(this, "MONOSPACE", "fonts/IRANSansMobile.ttf");
        setContentView(R.layout.main_pure_rtl);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Until a fetch is activated, the getters return these XML defaults, which is what
        // loadConfigs reads on a first launch.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Fills configsMap from defaults or previously activated values straight away, so the map
        // is populated before the network fetch completes; it needs mFirebaseRemoteConfig set
        // above.
        loadConfigs();
        fetchConfig();


        // Initialization or subscription failures are printed, not thrown, so startup goes on
        // without topics.
        try {
            FirebaseApp.initializeApp(this);
            for (String topic : TOPICS) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        } catch (Exception notification) {
            notification.printStackTrace();
        }
        mActionbar= (ActionBar) findViewById(R.id.actionbar);

        mActionbar.setHomeAction(new ActionBar.IntentAction(this, MainFragmentActivity.createIntent(this), R.drawable.ic_title_home_default));
        mActionbar.setDisplayHomeAsUpEnabled(true);
        mActionbar.setTitle("");
        mActionbar.setIndicatorEnabled(false);

        // Runs before the default-fragment check so the fragment chosen for a VIEW intent is not
        // immediately replaced by DirectChargeFragment.
        boolean handled = newIntentRecieved(getIntent());


        // Restores the pending-request flag so a request started before recreation is not issued a
        // second time.
        if (savedInstanceState != null) {
            boolean tmp = savedInstanceState.getBoolean(PARAM_REQUEST_IN_PROCESS, false);
            mRequestPermissionsInProcess.set(tmp);
        }
        // On recreation the FragmentManager restores the previous fragment itself, so the default
        // is added only on a fresh start with no handled intent.
        if (savedInstanceState == null && !handled) {
            Fragment fragment = new DirectChargeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commitAllowingStateLoss();
        }

        // Replaces the content with SupportFragment without a back stack entry, so Back afterwards
        // goes through the double-press exit logic rather than returning to the previous fragment.
        supportAction = new ActionBar.AbstractAction(R.drawable.icon_support) {

            @Override
            public void performAction(View view) {
                Fragment fragment = new SupportFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            }
        };
        mActionbar.setPoshtibani(supportAction, getResources().getString(R.string.menu_poshtibani));
        ImageButton mMenu = mActionbar.getmHomeBtn();
        // Toggles the menu titles panel; any visibility other than INVISIBLE, GONE included,
        // becomes INVISIBLE, so a panel that starts GONE needs two taps to appear.
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout menu_titles = (LinearLayout) findViewById(R.id.menu_titles);
                if (menu_titles.getVisibility() == View.INVISIBLE) {
                    menu_titles.setVisibility(View.VISIBLE);
                } else {
                    menu_titles.setVisibility(View.INVISIBLE);
                }

            }
        });

        try {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
        }catch (Exception e){

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a permission request pending during recreation still blocks new requests until
        // onRequestPermissionsResult clears it.
        outState.putBoolean(PARAM_REQUEST_IN_PROCESS, mRequestPermissionsInProcess.get());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three observers are added on every resume; onPause removes only messageReceivedByServer,
        // so newVersion and downloadNewVersion stay registered until onDestroy and are handled
        // while paused too.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messageReceivedByServer);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.newVersion);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.downloadNewVersion);

    }


    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messageReceivedByServer);
    }

    @Override
    public void onDestroy() {
        // Closes the shared MessageDbHelper instance when this activity is destroyed.
        MessageDbHelper.getInstance().close();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.downloadNewVersion);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.newVersion);
        // An install prompt that goes away unanswered with this activity no longer blocks the next.
        if (dialog != null && dialog.isShowing())
            RightelApplication.isDialogShowed = false;
        super.onDestroy();
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        if (id == NotificationCenter.messageReceivedByServer) {
        }else if (id == NotificationCenter.newVersion) {
            // dialogSync and isDialogShowed allow only one install prompt across the app. The flag
            // is cleared by the dialog button, which is why the dialog is not cancelable, or when
            // the activity showing it is destroyed.
            synchronized (RightelApplication.dialogSync) {
                if (RightelApplication.isDialogShowed) {
                    return;
                }
                RightelApplication.isDialogShowed = true;
                try {
                    // args[0] must be the APK File; a wrong or missing argument throws inside the
                    // try and is only logged.
                    final File file = (File) args[0];
                    final String msg = "نسخه جدید مانیکس آماده نصب است.";
                    // Stored in the field so onDestroy can reset the one-prompt flag if this
                    // dialog is still up.
                    dialog = new MaterialDialog.Builder(this)
                            .title("نسخه جدید")
                            .content(msg)
                            .cancelable(false)
                            .neutralText(R.string.ok)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Cleared before the installer starts so a later newVersion
                                    // notification can show a new prompt.
                                    RightelApplication.isDialogShowed = false;
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(MainFragmentActivity.this, "ir.solreza.rightel.provider", file);
                                    } else {
                                        uri = Uri.fromFile(file);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Lets the installer read the content URI it is given.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    MainFragmentActivity.this.startActivity(intent);
                                }
                            }).show();
                } catch (Exception e) {
                    Log.e("InstallAPK", "Exception! " + e);
                }
            }
        }
        else if(id == NotificationCenter.downloadNewVersion){
            // Re-runs the fetch, which repeats the version comparison and may start the updater
            // again.
            fetchConfig();
        }

    }

    /**
     * Returns true only when the intent is a VIEW with data and InternetStatusFragment was shown;
     * a null intent or any exception yields false.
     */
    public boolean newIntentRecieved(Intent intent) {

        boolean fired = false;
        String action = null;
        if (intent != null) {
            try {
                action = intent.getAction();
                final String uri = intent.getDataString();

                if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                    Fragment fragment = new InternetStatusFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commitAllowingStateLoss();
                    fired = true;
                }
            } catch (Exception e) {
                try {
                    // getCause() may be null; the inner catch swallows the exception that would
                    // then follow.
                    Log.e("Main New Intent", e.getCause().getMessage());
                } catch (Exception ex) {
                }
            }
        }
        return fired;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing instance of this activity in the task
     * instead of stacking another copy on top.
     */
    public static Intent createIntent(final Context context) {
        final Intent i = new Intent(context, MainFragmentActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return i;
    }

    /**
     * Added to the back stack, so Back returns to the previous fragment rather than reaching the
     * exit toast.
     */
    public void clickShoorGuide(View v){
        Fragment fragment = new ShoorGuideFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack("direct")
                .commitAllowingStateLoss();
    }
    public void clickUpdateMessageLink(View v){
        // Opens the configured update link in whatever app handles VIEW for it; a null or blank
        // link does nothing.
        String url = ConfigManager.getUpdateLink(this);
        if(url!=null&&!url.trim().equals("")){

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Back stack entries come here from fragments added with addToBackStack, such as the guide
        // and SIM screens; with none left, Back needs a second press within 2000 ms to finish.
        int count =fm.getBackStackEntryCount();
        if(count==0) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج یک بار دیگر دکمه برگشت را بزنید.", Toast.LENGTH_SHORT).show();
            // Disarms the exit after 2000 ms: presses 1.5 s apart finish the activity, presses 2.5
            // s apart show the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }else{
            super.onBackPressed();
        }
    }
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public void selectFromBook(View view) {
        // Limiting the picker to phone items makes the returned URI point at a phone data row,
        // which getContactPickerNumber then queries for NUMBER and TYPE.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }
    public void selectSim1(View view) {
        // Puts the stored first SIM number in the number field; when none is stored, blank after
        // trimming, the SIM setup screen opens on the back stack.
        String value = ConfigManager.getSim1Number(view.getContext());
        TextView phone_text_view= (TextView) findViewById(R.id.rightel_no);
        phone_text_view.setText(value);
        if(value.trim().length()==0){
            Fragment fragment = new SimcardsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack("direct")
                    .commitAllowingStateLoss();
        }
    }
    public void selectSim2(View view) {
        // Same flow as selectSim1, for the second SIM number.
        String value = ConfigManager.getSim2Number(view.getContext());
        TextView phone_text_view= (TextView) findViewById(R.id.rightel_no);
        phone_text_view.setText(value);
        if(value.trim().length()==0){
            Fragment fragment = new SimcardsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack("direct")
                    .commitAllowingStateLoss();
        }
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case CONTACT_PICKER_RESULT:
                // Only the contact picker request is handled; cancelled picks and other request
                // codes go straight to super.
                if (android.app.Activity.RESULT_OK == resultCode) {
                    String number = getContactPickerNumber(data);
                    if(number!=null){
                        try {
                            // When the current fragment has no such field, the lookup yields null
                            // or a failed cast and the catch shows a toast instead.
                            EditText rightel_no = (EditText) findViewById(R.id.rightel_no);
                            rightel_no.setText(number);

                        }catch (Exception e){
                            Toast.makeText(this,"در اجرای درخواست مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(reqCode, resultCode, data);
    }
    /**
     * Reads the NUMBER column of the first row behind the picked URI and normalizes it to a
     * local-format number of at most 11 characters; on any failure, including no URI or no row, it
     * shows a toast and returns null.
     */
    protected String getContactPickerNumber(Intent data) {
        // Get the URI that points to the selected contact
        String number = null;
        try {
            Uri uri = data.getData();

            if (uri != null) {
                Cursor c = null;
                try {
                    String[] a = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE };
                    c= getContentResolver().query(uri, a, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // Column 0 is NUMBER because of the projection order above.
                        number = c.getString(0);
                        c.getString(1);
                    }
                }finally{
                    if (c != null&&!c.isClosed()) {
                        c.close();
                    }
                }
            }
            if(number==null){
                // Sends an empty result into the same catch as query errors, so the caller gets
                // null plus the toast.
                throw(new Exception());
            }
            // Example: "+98 (912) 000-1111" loses spaces, dashes and brackets to "+989120001111",
            // then "+98" becomes "0", giving "09120001111".
            number = number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("+98", "0");
            // Handles the 00 international form: "00989120001111" becomes "0" plus "9120001111",
            // i.e. "09120001111".
            if( number.startsWith("0098")){
                number ="0"+number.substring(4);
            }
            // Keeps at most the first 11 characters; a shorter number is left unchanged.
            number = number.substring(0,Math.min(11, number.length()));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"در اجرای درخواست مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
            number = null;
        }
        return number;
    }
    /**
     * Below Android 6 permissions are granted at install, so nothing is requested.
     */
    public void checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionInternal(permissions);
        }
    }
    /**
     * Same, with a caller-chosen request code that onRequestPermissionsResult dispatches on.
     */
    public void checkPermissions(String[] permissions,int PERMISSION_REQUEST_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionInternal(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissionInternal(String[] permissions) {
        // Uses REQUEST_PERMISSION, whose denials lead to the rationale dialogs.
        return checkPermissionInternal(permissions,REQUEST_PERMISSION);
    }
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissionInternal(String[] permissions,int PERMISSION_REQUEST_CODE) {
        // Collects only permissions not yet granted; if all are granted, or a request is already
        // pending, nothing is asked and false is returned.
        final ArrayList<String> requestPerms = new ArrayList<String>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED
                    && !userDeniedPermissionAfterRationale(permission)) {
                requestPerms.add(permission);
            }
        }
        // getAndSet lets only one permission request run at a time. The flag is saved across
        // recreation and is cleared when the answer arrives in onRequestPermissionsResult.
        if (requestPerms.size() > 0 && !mRequestPermissionsInProcess.getAndSet(true)) {
            ActivityCompat.requestPermissions(this, requestPerms.toArray(new String[requestPerms.size()]),
                    PERMISSION_REQUEST_CODE);
            // True means a system permission dialog is now pending.
            return true;
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first so the rationale dialog or the updater below can start a new request.
        mRequestPermissionsInProcess.set(false);
        if (requestCode == REQUEST_PERMISSION) {
            // grantResults runs parallel to permissions; e.g. [WRITE_EXTERNAL_STORAGE, SEND_SMS]
            // with [DENIED, GRANTED] shows only the storage rationale, and a denied permission
            // other than these two gets no dialog.
            final int len = permissions.length;
            for (int i = 0; i < len; i++) {
                final String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        showRationale(permission, R.string.permission_denied_WRITE_EXTERNAL_STORAGE);
                    } else if (android.Manifest.permission.SEND_SMS.equals(permission)) {
                        showRationale(permission, R.string.permission_denied_SEND_SMS);
                    }
                }
            }
        }
        else if(requestCode==REQUEST_PERMISSION_WRITE){
            // Runs the updater whether or not the storage permissions were granted.
            UpdaterUtil.getInstance().installNewVersion(MainFragmentActivity.this);

        }
    }
    public void fetchConfig(){
        // Zero seconds, so every call asks the service; the developer-mode check below leaves it
        // at zero either way.
        long cacheExpiration = 0;
        // If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from
        // the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // Captured for the listener, which is tied to this activity and is removed by the Tasks
        // API when the activity stops.
        final FragmentActivity mContext = this;
        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed fetch changes nothing: the map and the stored version keep
                        // their previous values.
                        if (task.isSuccessful()) {
                            // Fetch successful. Parameter values that were fetched from the
                            // service are not activated automatically but are now available
                            // to apply. Call the activate method on the Firebase Remote
                            // Config to make them available in the current app session.
                            mFirebaseRemoteConfig.activateFetched();
                            // Rebuilds configsMap from the newly activated values before
                            // refreshPackage is posted, so observers of that notification see the
                            // new entries.
                            loadConfigs();
                            long last_version_long = mFirebaseRemoteConfig.getLong(LAST_VERSION_KEY);
                            // Narrowed to int to compare with the installed version; remote values
                            // above Integer.MAX_VALUE would wrap.
                            int last_version  = (int)last_version_long;
                            String last_package_version_string = mFirebaseRemoteConfig.getString(LAST_PACKAGE_VERSION_KEY);
                            try{
                                // Stored in the default preferences under the same name as the
                                // remote parameter; a failed save is ignored.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainFragmentActivity.this);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(LAST_PACKAGE_VERSION_KEY,last_package_version_string);
                                editor.commit();
                            }catch (Exception e){
                            }
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.refreshPackage);
                            // E.g. installed version 12 with remote last_version 14 starts an
                            // update; an equal or higher installed version does nothing.
                            int systemVersion= Utilities.getSystemVersion(RightelApplication.applicationContext);
                            if(systemVersion<last_version){
                                boolean hasPermission = true;
                                // Before Android 6 hasPermission stays true, since storage access
                                // is granted at install.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                       hasPermission = true;
                                    }else{
                                        hasPermission = false;
                                    }
                                }

                                if(hasPermission){
                                    UpdaterUtil.getInstance().installNewVersion(mContext);
                                }else{
                                    // Asks for both storage permissions with
                                    // REQUEST_PERMISSION_WRITE, so the answer lands in the branch
                                    // that runs the updater; if a request is already pending,
                                    // nothing is asked and the update waits for a later fetch.
                                    checkPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSION_WRITE);
                                }
                            }
                        }
                    }
                });
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void showRationale(final String permission, int promptResId) {
        // Shown only when the system reports that a rationale applies, i.e. after a plain denial
        // and not after the user chose to stop being asked; otherwise the pending flag is just
        // cleared.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                && !userDeniedPermissionAfterRationale(permission)) {
            //Show Information about why you need the permission
            new MaterialDialog.Builder(this)
                    .title("دسترسی داده نشده")
                    .titleGravity(GravityEnum.END)
                    .content(promptResId)
                    .contentGravity(GravityEnum.END)
                    .buttonsGravity(GravityEnum.END)
                    .cancelable(false)
                    .negativeText("متوجه شدم")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try{
                                dialog.dismiss();
                            }catch (Exception e){

                            }
                            // Re-requests the same permission with REQUEST_PERMISSION, so a
                            // further denial can bring this dialog back.
                            mRequestPermissionsInProcess.set(false);
                            checkPermissions(new String[]{permission});
                        }
                    })
                    .show();
        } else {
            mRequestPermissionsInProcess.set(false);
        }
    }
    private boolean userDeniedPermissionAfterRationale(String permission) {
        return false;
    }

    private void setUserDeniedPermissionAfterRationale(final String permission) {
    }
    /**
     * For each prefix it reads indexes 1 to 40, keeps entries with a non-empty title, sorts them
     * by order and stores the list under the prefix.
     */
    private void loadConfigs(){
        // Cleared first so groups or entries removed remotely do not linger from an earlier load.
        configsMap.clear();
        for(String prefix : prefixes){
            List<ConfigEntry> configEntries = new ArrayList<ConfigEntry>();
            for(int i = 1 ;i<=40;i++){
                String title = mFirebaseRemoteConfig.getString(prefix + i + "_TITLE");
                String subTitle = mFirebaseRemoteConfig.getString(prefix + i + "_SUBTITLE");
                String code = mFirebaseRemoteConfig.getString(prefix + i + "_CODE");
                // Missing keys read as the library defaults of empty string, false and 0, so an
                // entry with a title but no _ORDER key sorts with order 0.
                boolean enable = mFirebaseRemoteConfig.getBoolean(prefix + i + "_ENABLE");
                long order = mFirebaseRemoteConfig.getLong(prefix + i + "_ORDER");
                // Only the title decides whether an entry exists, so gaps are allowed; e.g. titles
                // at indexes 1, 2 and 7 give three entries.
                if(!TextUtils.isEmpty(title)){
                    ConfigEntry configEntry= new ConfigEntry(prefix,title,subTitle,code,order,enable);
                    configEntries.add(configEntry);
                }
            }
            // Ascending by order; Collections.sort is stable, so equal orders keep index order,
            // e.g. orders 5, 0, 5 at indexes 1, 2, 3 give the sequence 2, 1, 3.
            Collections.sort(configEntries,new Comparator<ConfigEntry>() {
                @Override
                public int compare(ConfigEntry o1, ConfigEntry o2) {
                    return Long.valueOf(o1.order).compareTo(Long.valueOf(o2.order));
                }
            });
            configsMap.put(prefix, configEntries);

        }
    }


}
