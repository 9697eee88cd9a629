/*
 * Shows the app's preference screen and handles four action items: reset, export, import and
 * about. onCreate picks a theme, loads the preference XML, adds an ad banner unless the stored
 * Activate flag is true, and registers this activity as the click listener for those four keys.
 * Reset, export and import each ask for confirmation first. Export and import use one shared file
 * path on external storage.
 */
package privarel.sysinfowidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private Context mContext = null;
	private SharedPreferences Prefs;
	private AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//Get screen's size category
		if(Utility.getScreenLayout(this) < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			//Set black as theme
			this.setTheme(android.R.style.Theme_Black);
		}
		
		// Load preferences Layout
		super.onCreate(savedInstanceState);
		mContext = this;
		// These default shared preferences are the store that addPreferencesFromResource binds its
		// items to, so reads here see the values the screen edits.
		Prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//Set fullscreen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared as well.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Set the layout
		setContentView(R.layout.settings);
		// The keys looked up below (exportprefs, importprefs, reset, about) must be defined in
		// this XML, because the findPreference results are used without a null check.
		addPreferencesFromResource(R.xml.preferences);

		// If the application was not activated, show google Ads
		if (!Prefs.getBoolean("Activate", false)) {
			
			//Get the layout
			LinearLayout layout = (LinearLayout) findViewById(R.id.settings_layout);
			
			//Tablet
			if (Utility.getScreenLayout(mContext)==Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// Create an ad
				adView = new AdView(this, AdSize.IAB_BANNER,"YOUR_AD_UNIT_ID");
			}
			//Smartphones
			else {
				// Create an ad
				adView = new AdView(this, AdSize.BANNER,"YOUR_AD_UNIT_ID");
			}

			// Add the adView to it
			adView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// settings_layout must be a LinearLayout in R.layout.settings; the banner is added
			// after its existing children.
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			AdRequest adR = new AdRequest();
			// The keywords only steer which ads are requested; a HashSet ignores any duplicates.
			Set<String> Keywords = new HashSet<String>();
			Keywords.add("system");
			Keywords.add("informations");
			Keywords.add("android");
			Keywords.add("memory");
			Keywords.add("cpu");
			Keywords.add("ram");
			Keywords.add("rom");
			Keywords.add("applications");
			Keywords.add("manager");
			Keywords.add("cache");
			Keywords.add("battery");
			adR.setKeywords(Keywords);
			adR.setTesting(false);
			
			//Start loading the adds
			adView.loadAd(adR);
		}

		// Set listener for pref item clicking
		Preference pref = findPreference("exportprefs");
		pref.setOnPreferenceClickListener(this);
		Preference pref2 = findPreference("importprefs");
		pref2.setOnPreferenceClickListener(this);
		Preference pref3 = findPreference("reset");
		pref3.setOnPreferenceClickListener(this);
		Preference pref4 = findPreference("about");
		pref4.setOnPreferenceClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// --- Destroy the ad ---
		if (adView != null) {
			// adView stays null when the app is activated, so this check keeps onDestroy from
			// touching an ad that was never created.
			adView.destroy();
		}

		// --- Request garbage collection ---
		System.gc();
	}

	public boolean onPreferenceClick(Preference preference) {

		// Keys are compared ignoring case; a key that matches none of the four branches does
		// nothing.
		if (preference.getKey().equalsIgnoreCase("reset")) {
			AlertDialog.Builder adbReset = new AlertDialog.Builder(mContext);
			adbReset.setTitle(R.string.prefs_resetdefault);
			adbReset.setIcon(android.R.drawable.ic_menu_revert);
			adbReset.setMessage(R.string.prefs_resetdefault_message);
			adbReset.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							// clear removes every stored preference, including the Activate flag,
							// so the ad banner comes back on the next onCreate; finish then closes
							// the screen.
							SharedPreferences.Editor edit = Prefs.edit();
							edit.clear();
							edit.commit();

							dialog.dismiss();
							finish();
						}
					});
			adbReset.setNegativeButton(R.string.no, null);
			adbReset.show();
		} else if (preference.getKey().equalsIgnoreCase("exportprefs")) {
			AlertDialog.Builder adbExport = new AlertDialog.Builder(mContext);
			adbExport.setTitle(R.string.prefs_exportprefs);
			adbExport.setIcon(android.R.drawable.ic_menu_set_as);
			adbExport.setMessage(R.string.prefs_exportprefs_message);
			adbExport.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							// Export and import build the same path, SysInfoWidget/Settings.cfg
							// under external storage, so an import reads what an export wrote; the
							// screen stays open after an export.
							String SDCard = Environment.getExternalStorageDirectory().toString();

							Utility.ExportPrefs(mContext, 
										SDCard+"/SysInfoWidget/Settings.cfg",
										Prefs, 
										getString(R.string.prefs_exportprefs_ok), 
										getString(R.string.prefs_exportprefs_error));
							dialog.dismiss();
						}
					});
			adbExport.setNegativeButton(R.string.no, null);
			adbExport.show();
		} else if (preference.getKey().equalsIgnoreCase("importprefs")) {
			AlertDialog.Builder adbImport = new AlertDialog.Builder(mContext);
			adbImport.setTitle(R.string.prefs_importprefs);
			adbImport.setIcon(android.R.drawable.ic_menu_upload);
			adbImport.setMessage(R.string.prefs_importprefs_message);
			adbImport.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							String SDCard = Environment.getExternalStorageDirectory().toString();

							Utility.ImportPrefs(mContext, 
											SDCard+"/SysInfoWidget/Settings.cfg",
											Prefs, 
											getString(R.string.prefs_importprefs_ok), 
											getString(R.string.prefs_importprefs_error));
							dialog.dismiss();
							// Unlike export, import closes the screen once the file has been
							// loaded.
							finish();
						}
					});
			adbImport.setNegativeButton(R.string.no, null);
			adbImport.show();
		} else if (preference.getKey().equalsIgnoreCase("about")) {
			// Besides the about text, the box carries the news text read from the raw news
			// resource, and its labels use the ok and news strings.
			String Message = Utility.AboutText(mContext,false,false,false);
			Utility.ShowBox(mContext, "About...", 
							getResources().getDrawable(R.drawable.about), 
							Message, 
							true, getString(R.string.ok), "About...", 
							true, getString(R.string.news),
							getResources().getDrawable(R.drawable.icon), 
							Utility.ReadTxt(mContext, R.raw.news), 
							true, getString(R.string.news), 
							true);				
		}
		
		// Returning false leaves the click unconsumed, so the preference's own default click
		// handling still runs.
		return false;
	}
}
