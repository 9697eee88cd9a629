/*
 * Shows a details screen that measures system, removable card, internal, cache, RAM and battery
 * usage, writes the figures as coloured HTML text and animates a percentage bar for each. onResume
 * calls refreshDetails, which applies the chosen theme, computes each used (or free) percentage
 * into the Perc fields, registers a battery receiver and posts updateBars. updateBars then climbs
 * every bar toward its target on the shared Handler until all have arrived. Row clicks and menu
 * items open system settings screens, a companion app, a donation page or an online activation
 * check; that check's result is stored in preferences and, through setAds, decides whether the
 * banner is shown. onPause refreshes any home-screen widgets through UpdateWidgets.
 */
package privarel.sysinfowidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity holding both the computed targets and the animation counters as fields, because
 * updateBars runs later on the Handler and reads them there.
 */
public class SysInfoDetails extends Activity {
	private SharedPreferences Prefs;
	public static final String AdMobID = "YOUR_ADMOB_PUBLISHER_ID"; 
	/**
	 * Reply line written by the activation thread and polled by the menu handler; empty means no
	 * answer yet, so it is reset to empty after every attempt.
	 */
	private String MessageActivation = "";
	private AdView adView = null;
	/**
	 * Created with the activity on the main thread, so updateBars and its reposts run on the UI
	 * thread, where the views can be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Target percentages from 0 to 100, filled by refreshDetails and the battery receiver and read
	 * by updateBars; each is used space unless FreePerc_Details flips it to free space.
	 */
	int PercSS = 0;
	int PercSD = 0;
	int PercIS = 0;
	int PercSC = 0;
	int PercRAM = 0;
	int PercBatt = 0;
	/**
	 * Animation state: timeRun counts ticks and barRun is their running sum, the value every
	 * unfinished bar currently shows.
	 */
	int barRun = 0;
	int timeRun = 0;
	/**
	 * HTML colour strings inserted into font tags; refreshDetails replaces them with a brighter or
	 * darker set to match the theme.
	 */
	String ColTot = "#00FFFF";
	String ColRed = "#FC0000";
	String ColGreen = "#00FF00";
	String ColOrange = "#FF6A00";
	String ColYellow = "#FFFF00";
	ProgressBar progBarSS;
	ProgressBar progBarSD;
	ProgressBar progBarIS;
	ProgressBar progBarSC;
	ProgressBar progBarRAM;
	ProgressBar progBarBatt;
	TextView txtPercSS;
	TextView txtPercSD;
	TextView txtPercIS;
	TextView txtPercSC;
	TextView txtPercRAM;
	TextView txtPercBatt;
	private Context mContext = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		Prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		setContentView(R.layout.details);
			
		//Visualizzo news
		if (!Prefs.getString("Version", "").equals(Utility.getVersionName(mContext))){
			// Runs once per installed version: the stored Version defaults to empty, so a first
			// launch also shows the news box, and storing the current name afterwards stops it
			// appearing again until the version name changes.
			String Message = Utility.AboutText(mContext,false,false,false);
			Utility.ShowBox(mContext,
					getString(R.string.news),
					getResources().getDrawable(R.drawable.icon),
					Utility.ReadTxt(mContext, R.raw.news),
					true,
					getString(R.string.ok),
					getString(R.string.news),
					true,
					"About...",
					getResources().getDrawable(R.drawable.about),
					Message,
					true,
					"About...",
					true
			);
			SharedPreferences.Editor editor = Prefs.edit();
			editor.putString("Version",Utility.getVersionName(mContext));  
			editor.commit();
		}
		
		//Apro task manager
		LinearLayout llSS = (LinearLayout) findViewById(R.id.details_LayoutSS);
		// Each storage row opens the matching system settings screen when tapped.
		llSS.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
			}
		});	
		
		//Apro Memory Card
		LinearLayout llSD = (LinearLayout) findViewById(R.id.details_LayoutSD);
		llSD.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS));
			}
		});	
		
		//Apro InternalStorage
		LinearLayout llIS = (LinearLayout) findViewById(R.id.details_LayoutIS);
		llIS.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
			}
		});	
		
		//Apro System Info Applications
		LinearLayout llSC = (LinearLayout) findViewById(R.id.details_LayoutSC);
		llSC.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				startSysInfoApps();
			}
		});	
		
		//Apro Battery
		LinearLayout llBattery = (LinearLayout) findViewById(R.id.details_LayoutBattery);
		llBattery.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Starting the power usage screen throws where no activity handles it, and the
				// device info settings are opened instead.
				try{ 
					startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
				}catch(Exception e){
					startActivity(new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS));
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes all figures and restarts the bar animation every time the screen returns to
		// the foreground.
		refreshDetails();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pushes a widget update when leaving the screen so placed home-screen widgets are
		// redrawn.
		UpdateWidgets(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending animation tick so updateBars does not run after the activity's views
		// are gone.
		mHandler.removeCallbacks(updateBars);
		if (adView != null) adView.destroy();
		System.gc();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent appIntent;
		// Every handled item still reaches the superclass call at the end, whose return value is
		// what the menu receives.
		switch (item.getItemId()){
			case R.id.menu_refresh:
				refreshDetails();
				break;
				
			case R.id.menu_settings:
				appIntent = new Intent(mContext, Settings.class);
				startActivity(appIntent);
				break;
				
			case R.id.menu_applications:
				startSysInfoApps();
				break;
				
			case R.id.menu_donate:
				AlertDialog.Builder adbDonate = new AlertDialog.Builder(mContext);
				adbDonate.setTitle(R.string.menu_donate);
				adbDonate.setIcon(R.drawable.donate);
				adbDonate.setMessage(R.string.menu_donate_dialog);
				adbDonate.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The client id is appended to the donation address so the opened page
						// receives it.
						startActivity(
							new Intent(
									Intent.ACTION_VIEW, 
									Uri.parse(getString(R.string.app_donate) + Utility.GetClientId(mContext))
							)
						);
						Toast.makeText(mContext, getString(R.string.menu_donate_loading), Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});
				adbDonate.setNegativeButton(R.string.no, null);
				adbDonate.show();
				break;

			case R.id.menu_activate:
				// Activation is offered only while the stored Activate flag is false; otherwise a
				// dialog reports that it is already done.
				if (!Prefs.getBoolean("Activate", false)){
					AlertDialog.Builder adbActivate = new AlertDialog.Builder(mContext);
					adbActivate.setTitle(R.string.menu_activate);
					adbActivate.setIcon(R.drawable.keys);
					adbActivate.setMessage(R.string.menu_activate_dialog);
					adbActivate.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The download runs on its own thread and keeps only the last line
								// of the reply in MessageActivation; a malformed URL or any I/O
								// failure stores ERROR instead.
								Runnable r = new Runnable() {
		                            public void run() {
		                            	try {
			                                URL url = new URL(getString(R.string.app_activate) + Utility.GetClientId(mContext));
			                                BufferedReader in = new BufferedReader(
			                                        new InputStreamReader(url.openStream()));
			                                String str;
			                                while ((str = in.readLine()) != null) {
			                                    MessageActivation = str;
			                                }
			                                in.close();
		                            	}catch (MalformedURLException e) {
		                            		MessageActivation = "ERROR";
		                            	}catch (IOException e) {
		                            		MessageActivation = "ERROR";
		                            	}
		                            }
		                        };
		                        new Thread(r).start();
		                        // Polls once a second for up to 30 seconds until the thread writes
		                        // a non-empty reply; after 30 sleeps timeout reaches 0 and the
		                        // loop ends with whatever is stored, possibly still empty.
		                        int timeout=30000;
		                        while((timeout>0) & (MessageActivation.equalsIgnoreCase(""))){
		                        	timeout = timeout - 1000;
		                        	try {
		                        		Thread.sleep(1000);
		                        	}catch (InterruptedException e) {}
		                        }
		                        //Qui ho caricato
		                        if (MessageActivation.equals("OK")){
		                        	AlertDialog.Builder adbOk = new AlertDialog.Builder(mContext);
									adbOk.setTitle(R.string.menu_activate);
									adbOk.setIcon(R.drawable.keys);
									adbOk.setMessage(R.string.menu_activate_OK);
									adbOk.setPositiveButton("Ok", null);
									adbOk.show();
									//Salvo che è attivato
									SharedPreferences.Editor editor = Prefs.edit(); 
									editor.putBoolean("Activate",true);
									editor.commit();
									setAds();
		                        }else{
		                        	AlertDialog.Builder adbNo = new AlertDialog.Builder(mContext);
									adbNo.setTitle(R.string.menu_activate);
									adbNo.setIcon(R.drawable.keys);
									adbNo.setMessage(R.string.menu_activate_NO);
									adbNo.setPositiveButton("Ok", null);
									adbNo.show();
									//Salvo che è disattivato
									SharedPreferences.Editor editor = Prefs.edit(); 
									editor.putBoolean("Activate",false);
									editor.commit();
									setAds();
		                        }
							}catch (Exception e) {
								AlertDialog.Builder adbErr = new AlertDialog.Builder(mContext);
								adbErr.setTitle(R.string.menu_activate);
								adbErr.setIcon(R.drawable.keys);
								adbErr.setMessage(R.string.menu_activate_Error);
								adbErr.setPositiveButton("Ok", null);
								adbErr.show();
							}
							// Cleared after every attempt, including the error path, so the next
							// attempt's wait loop starts from the no-answer state.
							MessageActivation = "";
							dialog.dismiss();
						}
					});
					adbActivate.setNegativeButton(R.string.no, null);
					adbActivate.show();
				}else{
					AlertDialog.Builder adbAlready = new AlertDialog.Builder(mContext);
					adbAlready.setTitle(R.string.menu_activate);
					adbAlready.setIcon(R.drawable.keys);
					adbAlready.setMessage(R.string.menu_activate_Already);
					adbAlready.setPositiveButton("Ok", null);
					adbAlready.show();
				}
				break;
				
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void refreshDetails(){
		// setAds creates the banner on the first call and afterwards only changes its visibility
		// or requests a new ad.
		setAds();
		// Resetting the counters makes the animation start again from zero on every refresh.
		barRun=0;
		timeRun=0;
		LinearLayout ll = (LinearLayout) findViewById(R.id.details_Layout);
		LinearLayout llSS = (LinearLayout) findViewById(R.id.details_LayoutSS);
		LinearLayout llSD = (LinearLayout) findViewById(R.id.details_LayoutSD);
		LinearLayout llIS = (LinearLayout) findViewById(R.id.details_LayoutIS);
		LinearLayout llSC = (LinearLayout) findViewById(R.id.details_LayoutSC);
		LinearLayout llRAM = (LinearLayout) findViewById(R.id.details_LayoutRAM);
		LinearLayout llBattery = (LinearLayout) findViewById(R.id.details_LayoutBattery);
		
		// Theme_Details is stored as a string. Values 0 and 2 select dark rows with bright text
		// colours, on a solid black or gradient background; 1, 3 and 4 select light rows with
		// darker colours.
		int ThemeDetails = Integer.decode(Prefs.getString("Theme_Details","0"));
		if ((ThemeDetails == 0)|(ThemeDetails == 2)) {
			if (ThemeDetails == 0)ll.setBackgroundColor(Color.BLACK);
			else if (ThemeDetails == 2)ll.setBackgroundResource(R.drawable.black_gradient);
			llSS.setBackgroundResource(R.xml.details_row_black);
			llSD.setBackgroundResource(R.xml.details_row_black);
			llIS.setBackgroundResource(R.xml.details_row_black);
			llSC.setBackgroundResource(R.xml.details_row_black);
			llRAM.setBackgroundResource(R.xml.details_row_black);
			llBattery.setBackgroundResource(R.xml.details_row_black);
			ColTot = "#00FFFF";
			ColRed = "#FC0000";
			ColGreen = "#00FF00";
			ColOrange = "#FF6A00";
			ColYellow = "#FFFF00";

		}
		
		else {
			if (ThemeDetails == 1)ll.setBackgroundColor(Color.WHITE);
			else if (ThemeDetails == 3)ll.setBackgroundResource(R.drawable.white_gradient);
			else if (ThemeDetails == 4)ll.setBackgroundResource(R.drawable.blue_gradient);
			llSS.setBackgroundResource(R.xml.details_row_white);
			llSD.setBackgroundResource(R.xml.details_row_white);
			llIS.setBackgroundResource(R.xml.details_row_white);
			llSC.setBackgroundResource(R.xml.details_row_white);
			llRAM.setBackgroundResource(R.xml.details_row_white);
			llBattery.setBackgroundResource(R.xml.details_row_white);
			ColTot = "#0285FF";
			ColRed = "#C20400";
			ColGreen = "#008F00";
			ColOrange = "#C04500";
			ColYellow = "#B49D00";
			
		}
		
		//System Storage
		long FreeSS, TotSS;
		// Block size is cast to long before multiplying because the int product of size and count
		// overflows for volumes above 2 GB. Example: 1,000,000,000 total and 250,000,000 free
		// gives (750,000,000 × 100) / 1,000,000,000 = 75, or 25 when FreePerc_Details is on.
		StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
		TotSS = (long) stat.getBlockSize() * stat.getBlockCount();
		FreeSS = (long) stat.getBlockSize() * stat.getFreeBlocks();
		// A total of 0 yields 0 instead of dividing by zero; the same guard is repeated for every
		// figure below.
		if (TotSS == 0) PercSS = 0;
		else PercSS = (int) (((TotSS - FreeSS)*100)/TotSS);
		if (Prefs.getBoolean("FreePerc_Details", false)){
			PercSS = 100 - PercSS;
		}
		progBarSS = (ProgressBar )findViewById(R.id.details_PrgBarSS);
		// Bars are zeroed here and only reach their values through updateBars.
		progBarSS.setProgress(0);
		TextView txtSS = (TextView) findViewById(R.id.details_txtSS);
		txtPercSS = (TextView) findViewById(R.id.details_txtPercSS);
		String str = "<b>" + getString(R.string.system_storage_long) + "</b><br><font color=";
		// Free space of 10,000,000 bytes or less is shown in the red colour and anything above in
		// green; the total always uses ColTot.
		if (FreeSS <= 10000000L) str = str + ColRed; //10MB
		else str = str + ColGreen;
		txtSS.setText(
			Html.fromHtml(
					str
					+ ">" 
					+ Utility.GetDimensione(FreeSS,true,2,true,true)
					+ "</font> " + getString(R.string.details_free) + " / "
					+ "<font color=" + ColTot + ">" 
					+ Utility.GetDimensione(TotSS,true,2,true,true)
					+ "</font> " + getString(R.string.details_total)
			)
		);		
			
		//Sd Card
		long FreeSD, TotSD;
		StatFs stat1;
		TextView txtSD = (TextView) findViewById(R.id.details_txtSD);
		txtPercSD = (TextView) findViewById(R.id.details_txtPercSD);
		progBarSD = (ProgressBar) findViewById(R.id.details_PrgBarSD);
		progBarSD.setProgress(0);
		String stateSD = Environment.getExternalStorageState();
		// When external storage is not mounted, the SD row's bar and percentage are hidden, which
		// also makes updateBars skip that row.
		if (Environment.MEDIA_MOUNTED.equals(stateSD)) {
			// On emulated external storage the primary external directory lies on internal memory.
			// A fixed card path is therefore tried first, and the external directory is used only
			// when that path is not a directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated()){
				File dir = new File("/mnt/extSdCard");
				if (dir.exists() && dir.isDirectory()){
					stat1 = new StatFs(dir.getAbsolutePath());
				}else{
					stat1 = new StatFs(Environment.getExternalStorageDirectory().getPath());
				}
			}else{
				stat1 = new StatFs(Environment.getExternalStorageDirectory().getPath());
			}
			TotSD = (long) stat1.getBlockSize() * stat1.getBlockCount();
			FreeSD = (long) stat1.getBlockSize() * stat1.getFreeBlocks();
			if (TotSD == 0) PercSD = 0;
			else PercSD = (int) (((TotSD - FreeSD)*100)/TotSD);
			if (Prefs.getBoolean("FreePerc_Details", false)){
				PercSD = 100 - PercSD;
			}
			txtPercSD.setVisibility(View.VISIBLE);
			progBarSD.setVisibility(View.VISIBLE);
			str = "<b>" + getString(R.string.sd_card) + "</b><br><font color=";
			if (FreeSD <= 10000000L) str = str + ColRed; //10MB
			else str = str + ColGreen;
			txtSD.setText(
					Html.fromHtml(
							str 
							+ ">"
							+ Utility.GetDimensione(FreeSD,true,2,true,true)
							+ "</font> " + getString(R.string.details_free) + " / "
							+ "<font color=" + ColTot + ">" 
							+ Utility.GetDimensione(TotSD,true,2,true,true)
							+ "</font> " + getString(R.string.details_total)
					)
			);	
		}else{
			txtPercSD.setVisibility(View.INVISIBLE);
			progBarSD.setVisibility(View.INVISIBLE);
			txtSD.setText(Html.fromHtml("<b>" + getString(R.string.sd_card) + "<br><font color=" + ColOrange + ">" + getString(R.string.sd_card_not_present_long) + "</font></b>"));
		}
		
		//Internal Storage
		long FreeIS, TotIS;
		// When external storage is emulated, the external directory is measured as internal
		// storage; otherwise the data directory is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated()){
			stat1 = new StatFs(Environment.getExternalStorageDirectory().getPath());
		}else{
			stat1 = new StatFs(Environment.getDataDirectory().getPath());
		}
		TotIS = (long) stat1.getBlockSize() * stat1.getBlockCount();
		FreeIS = (long) stat1.getBlockSize() * stat1.getFreeBlocks();
		if (TotIS == 0) PercIS = 0;
		else PercIS = (int) (((TotIS - FreeIS)*100)/TotIS);
		if (Prefs.getBoolean("FreePerc_Details", false)){
			PercIS = 100 - PercIS;
		}
		progBarIS = (ProgressBar )findViewById(R.id.details_PrgBarIS);
		progBarIS.setProgress(0);
		TextView txtIS = (TextView) findViewById(R.id.details_txtIS);
		txtPercIS = (TextView) findViewById(R.id.details_txtPercIS);
		str = "<b>" + getString(R.string.internal_storage_long) + "</b><br><font color=";
		if (FreeIS <= 10000000L) str = str + ColRed; //10MB
		else str = str + ColGreen;
		txtIS.setText(
				Html.fromHtml(
						str 
						+ ">"
						+ Utility.GetDimensione(FreeIS,true,2,true,true)
						+ "</font> " + getString(R.string.details_free) + " / "
						+ "<font color=" + ColTot + ">" 
						+ Utility.GetDimensione(TotIS,true,2,true,true)
						+ "</font> " + getString(R.string.details_total)
				)
		);	
			
		//SystemCache
		long FreeSC, TotSC;
		// Measures the volume of the download cache directory with the same percentage and
		// 10,000,000-byte rules as above.
		StatFs stat2 = new StatFs(Environment.getDownloadCacheDirectory().getPath());
		TotSC = (long) stat2.getBlockSize() * stat2.getBlockCount();
		FreeSC = (long) stat2.getBlockSize() * stat2.getFreeBlocks();
		if (TotSC == 0) PercSC = 0;
		else PercSC = (int) (((TotSC - FreeSC)*100)/TotSC);
		if (Prefs.getBoolean("FreePerc_Details", false)){
			PercSC = 100 - PercSC;
		}
		progBarSC = (ProgressBar )findViewById(R.id.details_PrgBarSC);
		progBarSC.setProgress(0);
		TextView txtSC = (TextView) findViewById(R.id.details_txtSC);
		txtPercSC = (TextView) findViewById(R.id.details_txtPercSC);
		str = "<b>" + getString(R.string.system_cache_long) + "</b><br><font color=";
		if (FreeSC <= 10000000L) str = str + ColRed; //10MB
		else str = str + ColGreen;
		txtSC.setText(
				Html.fromHtml(
						str 
						+ ">"
						+ Utility.GetDimensione(FreeSC,true,2,true,true)
						+ "</font> " + getString(R.string.details_free) + " / "
						+ "<font color=" + ColTot + ">" 
						+ Utility.GetDimensione(TotSC,true,2,true,true)
						+ "</font> " + getString(R.string.details_total)
				)
		);	
				
		//Memoria RAM
		long FreeRAM, TotRAM;
		// readTotalRAM's value is multiplied by 1024 before being compared and formatted together
		// with readFreeRAM's.
		TotRAM = Utility.readTotalRAM()*1024L;
		FreeRAM = Utility.readFreeRAM(mContext);
		if (TotRAM == 0) PercRAM = 0;
		else PercRAM = (int) (((TotRAM - FreeRAM)*100)/TotRAM);
		if (Prefs.getBoolean("FreePerc_Details", false)){
			PercRAM = 100 - PercRAM;
		}
		progBarRAM = (ProgressBar )findViewById(R.id.details_PrgBarRAM);
		progBarRAM.setProgress(0);
		TextView txtRAM = (TextView) findViewById(R.id.details_txtRAM);
		txtPercRAM = (TextView) findViewById(R.id.details_txtPercRAM);
		str = "<b>" + getString(R.string.ram) + "</b><br><font color=";
		if (FreeRAM <= 10000000L) str = str + ColRed; //10MB
		else str = str + ColGreen;
		txtRAM.setText(
				Html.fromHtml(
						str 
						+ ">"
						+ Utility.GetDimensione(FreeRAM,true,2,true,true)
						+ "</font> " + getString(R.string.details_free) + " / "
						+ "<font color=" + ColTot + ">" 
						+ Utility.GetDimensione(TotRAM,true,2,true,true)
						+ "</font> " + getString(R.string.details_total)
				)
		);	
				
		//Batteria
		TextView txtBattery = (TextView) findViewById(R.id.details_txtBattery);
		// Registers a one-shot receiver; the battery text and PercBatt are filled in when it
		// fires, so the animation can start before PercBatt is set.
		batteryLevel();
		
		// Text colours follow the same dark/light split as the backgrounds chosen above.
		if ((ThemeDetails == 0)|(ThemeDetails == 2)) {
			txtSS.setTextColor(Color.WHITE);
			txtPercSS.setTextColor(Color.WHITE);
			txtSD.setTextColor(Color.WHITE);
			txtPercSD.setTextColor(Color.WHITE);
			txtIS.setTextColor(Color.WHITE);
			txtPercIS.setTextColor(Color.WHITE);
			txtSC.setTextColor(Color.WHITE);
			txtPercSC.setTextColor(Color.WHITE);
			txtRAM.setTextColor(Color.WHITE);
			txtPercRAM.setTextColor(Color.WHITE);
			txtBattery.setTextColor(Color.WHITE);
		}else {
			txtSS.setTextColor(Color.BLACK);
			txtPercSS.setTextColor(Color.BLACK);
			txtSD.setTextColor(Color.BLACK);
			txtPercSD.setTextColor(Color.BLACK);
			txtIS.setTextColor(Color.BLACK);
			txtPercIS.setTextColor(Color.BLACK);
			txtSC.setTextColor(Color.BLACK);
			txtPercSC.setTextColor(Color.BLACK);
			txtRAM.setTextColor(Color.BLACK);
			txtPercRAM.setTextColor(Color.BLACK);
			txtBattery.setTextColor(Color.BLACK);
		}
	    // Removing first keeps a single chain of ticks. Two queued copies of updateBars would each
	    // add to barRun, and the bars would climb twice as fast.
	    mHandler.removeCallbacks(updateBars);
	    mHandler.postDelayed(updateBars, 1);	
	}
	
	/**
	 * One animation tick: timeRun grows by 1 and barRun by timeRun, so barRun goes 1, 3, 6, 10,
	 * 15, 21 and so on. A bar shows barRun until barRun passes its target, then shows the target.
	 * Example: a 42% target is reached on tick 9, when barRun becomes 45, and a 100% target on
	 * tick 14, at 105. The tick reposts itself every millisecond until every bar has passed its
	 * target.
	 */
	private Runnable updateBars = new Runnable() {
		@Override
		public void run() {
			boolean stopRun = true;
			timeRun++;
			barRun = barRun + timeRun;
			
			if (barRun > PercSS) {
				progBarSS.setProgress(PercSS);
				txtPercSS.setText(String.valueOf(PercSS) + "%");
			}else{
				progBarSS.setProgress(barRun);
				txtPercSS.setText(String.valueOf(barRun) + "%");
				stopRun = false;
			}

			// A hidden SD bar never keeps the animation running, since stopRun is only cleared for
			// visible rows.
			if (progBarSD.getVisibility() == View.VISIBLE){
				if (barRun > PercSD) {
					progBarSD.setProgress(PercSD);
					txtPercSD.setText(String.valueOf(PercSD) + "%");
				}else{
					progBarSD.setProgress(barRun);
					txtPercSD.setText(String.valueOf(barRun) + "%");
					stopRun = false;
				}
			}

			if (barRun > PercIS) {
				progBarIS.setProgress(PercIS);
				txtPercIS.setText(String.valueOf(PercIS) + "%");
			}else{
				progBarIS.setProgress(barRun);
				txtPercIS.setText(String.valueOf(barRun) + "%");
				stopRun = false;
			}
			
			if (barRun > PercSC) {
				progBarSC.setProgress(PercSC);
				txtPercSC.setText(String.valueOf(PercSC) + "%");
			}else{
				progBarSC.setProgress(barRun);
				txtPercSC.setText(String.valueOf(barRun) + "%");
				stopRun = false;
			}
			
			if (barRun > PercRAM) {
				progBarRAM.setProgress(PercRAM);
				txtPercRAM.setText(String.valueOf(PercRAM) + "%");
			}else{
				progBarRAM.setProgress(barRun);
				txtPercRAM.setText(String.valueOf(barRun) + "%");
				stopRun = false;
			}
			
			
			String strLevel;
			// The battery label is coloured by value: 15 or less is red and bold, up to 30 orange,
			// up to 60 yellow and above that green. Bar and label are skipped while the receiver
			// has not yet looked them up.
			if (barRun > PercBatt) {
				if (progBarBatt != null) progBarBatt.setProgress(PercBatt);
				if (PercBatt <= 15){
					strLevel = "<font color=" + ColRed +"><b>" + PercBatt + "%</b></font>";
				}else {
					if (PercBatt <= 30) strLevel = "<font color=" + ColOrange + ">" + PercBatt + "%</font>";
					else if (PercBatt <= 60) strLevel = "<font color=" + ColYellow +">" + PercBatt + "%</font>";
					else strLevel = "<font color=" + ColGreen + ">" + PercBatt +"%</font>";
				}
			}else{
				if (progBarBatt != null) progBarBatt.setProgress(barRun);
				if (barRun <= 15){
					strLevel = "<font color=" + ColRed +"><b>" + barRun + "%</b></font>";
				}else {
					if (barRun <= 30) strLevel = "<font color=" + ColOrange +">" + barRun + "%</font>";
					else if (barRun <= 60) strLevel = "<font color=" + ColYellow +">" + barRun + "%</font>";
					else strLevel = "<font color=" + ColGreen + ">" + barRun +"%</font>";
				}
				stopRun = false;
			}
			if (txtPercBatt != null) txtPercBatt.setText(Html.fromHtml(strLevel));
			
			// Ends the chain once no bar has cleared stopRun on this tick.
			if (stopRun){
		        mHandler.removeCallbacks(this);
			}else{
		        mHandler.postDelayed(this, 1);
			}
		}
	};
	
	/**
	 * Builds a receiver for the battery-changed broadcast and registers it. That broadcast is
	 * sticky, so registration normally delivers the current state at once.
	 */
	private void batteryLevel(){
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent!=null){
					if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
						// Unregisters on its first delivery, so each refresh reads one snapshot
						// and leaves no receiver behind.
						context.unregisterReceiver(this);
						//Elaborazione messaggi Battery
						int rawlevel = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						// The voltage extra is in millivolts, so 4150 becomes 4.15 V.
						float voltage = intent.getIntExtra("voltage", 0)/1000.0f;
						String technology = intent.getStringExtra("technology");
						int level = -1; // percentage, or -1 for unknown
						// Level is a percentage of scale; for example, level 45 of scale 50 gives
						// 90. A missing level or scale leaves -1.
						if (rawlevel >= 0 && scale > 0) level = (rawlevel * 100) / scale;
						int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
						String strStatus;
						if (status == BatteryManager.BATTERY_STATUS_CHARGING) strStatus = getString(R.string.status_charging);
						else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) strStatus = getString(R.string.status_discharging);
						else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) strStatus = getString(R.string.status_notcharging);
						else if (status == BatteryManager.BATTERY_STATUS_FULL) strStatus = getString(R.string.status_full);
						else strStatus = getString(R.string.unknown);
						int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
						String strHealth;
						if (health == BatteryManager.BATTERY_HEALTH_GOOD) strHealth = getString(R.string.health_good);
						else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) strHealth = getString(R.string.health_overheat);
						else if (health == BatteryManager.BATTERY_HEALTH_DEAD) strHealth = getString(R.string.health_dead);
						else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) strHealth = getString(R.string.health_overvoltage);
						else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) strHealth = getString(R.string.health_unspecifiedfailure);
						else strHealth = getString(R.string.unknown);
						// The temperature extra is in tenths of a degree Celsius: 415 becomes 41.5
						// °C, shown in orange (40 to under 50) beside 41.5 × 1.8 + 32 = 106.7 °F.
						// Readings of 50 and above are red and bold; below 40 they are green.
						float temperature = intent.getIntExtra("temperature", 0)/10.0f;
						String strTemp;
						if (temperature >= 50){
							strTemp = "<b><font color=" + ColRed +">" + temperature + "°C</font> / <font color=" + ColRed +">" + Utility.Round(temperature*1.8f+32,1) + "°F</font></b>";
						}else{
							if (temperature >= 40){
								strTemp = "<font color=" + ColOrange + ">" + temperature + "°C</font> / <font color=" + ColOrange + ">" + Utility.Round(temperature*1.8f+32,1) + "°F</font>";
							}else{
								strTemp = "<font color=" + ColGreen + ">" + temperature + "°C</font> / <font color=" + ColGreen + ">" + Utility.Round(temperature*1.8f+32,1) + "°F</font>";
							}
						}

						//Inserisco le percentuali nella barra
						progBarBatt = (ProgressBar) findViewById(R.id.details_PrgBarBattery);
						// The bar is looked up and zeroed here so updateBars animates it from
						// scratch, and setting PercBatt gives later ticks their battery target.
						progBarBatt.setProgress(0);
						PercBatt = level;
						//Inserisco le info
						TextView txtBattery = (TextView) findViewById(R.id.details_txtBattery);
						txtPercBatt = (TextView) findViewById(R.id.details_txtPercBattery);
						// Status, health, voltage, temperature and technology are joined as HTML
						// lines in the battery row.
						String str = "<b>" + getString(R.string.battery) + "</b><br>";
						str = str + getString(R.string.status) + ": " + strStatus + "<br>";
						str = str + getString(R.string.health) + ": " + strHealth + "<br>";
						str = str + getString(R.string.voltage) + ": " + voltage + "V<br>";
						str = str + getString(R.string.temperature) + ": " + strTemp + "<br>";
						str = str + getString(R.string.technology) + ": " + technology;
						txtBattery.setText(Html.fromHtml(str));
					}
				}
			}
		};
		
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}
	
	
	/**
	 * Ensures a single banner exists in the main layout. It shows the banner with a fresh ad
	 * request unless Activate is stored as true; in that case the banner is set to GONE and takes
	 * no space.
	 */
	private void setAds(){
		
		if (adView == null){
			LinearLayout ll = (LinearLayout) findViewById(R.id.details_Layout);
			// Banner size follows the screen size class: extra-large screens get the leaderboard,
			// large ones the IAB banner and all others the standard banner.
			if (Utility.getScreenLayout(mContext) == Configuration.SCREENLAYOUT_SIZE_XLARGE) adView = new AdView(this, AdSize.IAB_LEADERBOARD, AdMobID);
			else if (Utility.getScreenLayout(mContext) == Configuration.SCREENLAYOUT_SIZE_LARGE) adView = new AdView(this, AdSize.IAB_BANNER, AdMobID);
			else adView = new AdView(this, AdSize.BANNER, AdMobID);
			ll.addView(adView);
		}
		
		if (Prefs.getBoolean("Activate", false)) adView.setVisibility(View.GONE);
		else {
			adView.setVisibility(View.VISIBLE);
			//Inizializzo la richiesta
			AdRequest adR = new AdRequest();
			//Chiavi generiche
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
			adView.loadAd(adR);
		}
	}
		
	/**
	 * Opens the companion applications app by explicit component. If starting it throws, for
	 * instance when that app is not installed, a toast is shown and its store listing is opened
	 * instead.
	 */
	private void startSysInfoApps() {
		try {
			Intent intent = new Intent(Intent.	ACTION_MAIN);
			intent.setComponent(new ComponentName("privarel.sysinfoapplications", "privarel.sysinfoapplications.SysInfoApplications"));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, getString(R.string.menu_applications_error), Toast.LENGTH_LONG).show();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=privarel.sysinfoapplications"));
			mContext.startActivity(i);
		}
	}
	
	/**
	 * Static so any context can call it; it updates the widgets and calls setAlarm only when at
	 * least one SysInfoProvider widget is placed.
	 */
	public static void UpdateWidgets(Context context){
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SysInfoProvider.class));
		if (appWidgetIds.length > 0){	//Controllo se esistono widget attivi
			SysInfoProvider.updateAppWidgets(context);
			SysInfoProvider.setAlarm(context,false);
		}
	}
	  
}
