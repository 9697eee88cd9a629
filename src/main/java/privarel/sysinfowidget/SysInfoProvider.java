/*
 * Draws a home-screen widget whose single text view shows free and total space for system, SD,
 * internal and cache storage, plus optional RAM and battery lines, built as HTML from the default
 * shared preferences. Periodic refresh is a chain of one-shot alarms: setAlarm schedules an
 * ACTION_APPWIDGET_UPDATE broadcast tagged with URI_SCHEME, and onReceive redraws through
 * updateAppWidgets and then re-arms or cancels the alarm. The colour palette and battery readings
 * are static fields shared between updateAppWidgets and a battery receiver registered on the
 * application context. Enabling the first widget starts the alarm, and deleting the last one
 * cancels it.
 */
package privarel.sysinfowidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SysInfoProvider extends AppWidgetProvider
{
	private static final String LOG_TAG = "SysInfoProvider";

	/**
	 * Custom action for broadcasts built by makeControlPendingIntent; onReceive handles it the
	 * same way as an update broadcast.
	 */
	private static final String ACTION_WIDGET_CONTROL = "privarel.sysinfowidget.WIDGET_CONTROL";

	/**
	 * Scheme placed on the data URI of this provider's own intents, so onReceive can tell its own
	 * alarm or control broadcasts apart from plain system update broadcasts.
	 */
	public static final String URI_SCHEME = "sysinfo_widget";
	
	/**
	 * HTML colour strings read while building the widget text; each updateAppWidgets call
	 * overwrites them from the selected theme before any of them is used.
	 */
	static String ColTot = "#0285FF";
	static String ColFree = "#00FF00";
	static String ColRed = "#FC0000";
	static String ColGreen = "#00FF00";
	static String ColOrange = "#FF6A00";
	static String ColYellow = "#FFFF00";
	
	/**
	 * Battery state is static so the single registered receiver and later updateAppWidgets calls
	 * share it. The text shows loading while the status string is still empty or the level is
	 * negative.
	 */
	static BroadcastReceiver batteryLevelReceiver = null;
	static String strBattStatus = "";
	static int intBattLevel = 0;		
			
   @Override public void onEnabled(Context context)
   {
	   Log.i(LOG_TAG, "onEnabled()");
	   // The first alarm is armed here; each later one is armed in onReceive after a redraw.
	   setAlarm(context,false);
	   super.onEnabled(context);
   }
   
   @Override public void onUpdate(Context context,  AppWidgetManager appWidgetManager, int[] appWidgetIds)
   {
	   Log.d(LOG_TAG, "onUpdate()");
	   updateAppWidgets(context);	   
   }
   	
@Override public void onDeleted(Context context, int[] appWidgetIds)
 {
	   Log.d(LOG_TAG, "onDelete()");
	   // The deleted ids have already been given, so the alarm is cancelled only once the manager
	   // reports no remaining instances of this provider.
	   int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SysInfoProvider.class));
	   if (allWidgetIds.length==0)
		    setAlarm(context,true);
	   super.onDeleted(context, appWidgetIds);	   
 }   

 /**
  * Builds one RemoteViews and pushes it to every instance, so all widgets show identical content.
  */
 public static void updateAppWidgets(Context context)
 {
	Log.d(LOG_TAG, "updateAppWidgets()");
	RemoteViews views = null;
		
	SharedPreferences  Prefs = PreferenceManager.getDefaultSharedPreferences(context);
	// Preference values are stored as strings and go through Integer.decode. A missing key decodes
	// "0", which means the black theme and, through GetColor, the theme's default colours.
	int Theme = Integer.decode(Prefs.getString("Theme_Widget","0"));
	int TextColor = Integer.decode(Prefs.getString("TextColor_Widget","0"));
	int TotColor = Integer.decode(Prefs.getString("TotColor_Widget","0"));
	int FreeColor = Integer.decode(Prefs.getString("FreeColor_Widget","0"));
	boolean ShowDecimals = Prefs.getBoolean("Decimals_Widget", true);	
	boolean OnlyFree = Prefs.getBoolean("OnlyFree_Widget", false);
	boolean ShowSS = Prefs.getBoolean("SS_Widget", true);
	boolean ShowSD = Prefs.getBoolean("SD_Widget", true);			
	boolean ShowIS = Prefs.getBoolean("IS_Widget", true);
	boolean ShowSC = Prefs.getBoolean("SC_Widget", true);
	boolean ShowRAM = Prefs.getBoolean("RAM_Widget", false);
	boolean ShowBattery = Prefs.getBoolean("Battery_Widget", false);	
		
	// Each theme picks its layout and fills the shared palette. The white theme uses darker status
	// colours than the other three, which share one set.
	switch (Theme)
	{
		case 0:
			views = new RemoteViews(context.getPackageName(),R.layout.widget_black);
			views.setTextColor(R.id.widget_txt,GetColor(TextColor,Color.WHITE));	
			ColTot = GetColorHTML(TotColor,Color.CYAN);	
			ColFree = GetColorHTML(FreeColor,Color.GREEN);			
			ColRed = "#FC0000";
			ColGreen = "#00FF00";
			ColOrange = "#FF6A00";
			ColYellow = "#FFFF00";			
			break;
		case 1:
			views = new RemoteViews(context.getPackageName(),R.layout.widget_white);
			views.setTextColor(R.id.widget_txt,GetColor(TextColor,Color.BLACK));			
			ColTot = GetColorHTML(TotColor,Color.rgb(2,133,255));	
			ColFree = GetColorHTML(FreeColor,Color.rgb(0,143,0));			
			ColRed = "#C20400";
			ColGreen = "#008F00";
			ColOrange = "#C04500";
			ColYellow = "#B49D00";				
			break;
		case 2:
			views = new RemoteViews(context.getPackageName(),R.layout.widget_transp);
			views.setTextColor(R.id.widget_txt,GetColor(TextColor,Color.WHITE));
			ColTot = GetColorHTML(TotColor,Color.CYAN);	
			ColFree = GetColorHTML(FreeColor,Color.GREEN);				
			ColRed = "#FC0000";
			ColGreen = "#00FF00";
			ColOrange = "#FF6A00";
			ColYellow = "#FFFF00";					
			break;	
		case 3:
			views = new RemoteViews(context.getPackageName(),R.layout.widget_blue);
			views.setTextColor(R.id.widget_txt,GetColor(TextColor,Color.WHITE));	
			ColTot = GetColorHTML(TotColor,Color.CYAN);	
			ColFree = GetColorHTML(FreeColor,Color.GREEN);	
			ColRed = "#FC0000";
			ColGreen = "#00FF00";
			ColOrange = "#FF6A00";
			ColYellow = "#FFFF00";				
			break;						
	}
		
	long TotSS = 0;	
	long FreeSS = 0;
	long TotSD = 0;	
	long FreeSD = 0;
	long TotIS = 0;	
	long FreeIS = 0;
	long TotSC = 0;	
	long FreeSC = 0;
	long TotRAM = 0;	
	long FreeRAM = 0;	
	
	String str = "";
	StatFs stat;	
	
	// Sizes are block size times block count, cast to long first so large volumes do not overflow
	// int. The free value turns red at 10,000,000 bytes or less, so 9,000,000 free bytes shows red
	// and 20,000,000 shows the free colour.
	if (ShowSS)
	{
		 stat = new StatFs(Environment.getRootDirectory().getPath());
		 TotSS = (long)stat.getBlockSize() * (long)stat.getBlockCount();
		 FreeSS = (long)stat.getBlockSize() * (long)stat.getFreeBlocks();	
	     str = "<b>" + context.getString(R.string.system_storage) + "</b><br><font color=";
	     if (FreeSS<=10000000)
	        str += ColRed;
	     else
	        str += ColFree;
		 str += ">" + Utility.GetDimensione(FreeSS,ShowDecimals,1,false,true) + "</font>";
		 if (!OnlyFree)
		    str+= "/<font color=" + ColTot + ">" + Utility.GetDimensione(TotSS,ShowDecimals,1,false,true) + "</font>";
		 str+= "<br>";
	}
	
	if (ShowSD)
	{
	   String stateSD = Environment.getExternalStorageState();
	    
	   if (Environment.MEDIA_MOUNTED.equals(stateSD))
	   {		    
		    // On emulated external storage the /mnt/extSdCard directory is measured if it exists,
		    // and otherwise the standard external storage directory.
		    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && Environment.isExternalStorageEmulated())	//VERSIONE SDK 11 (Android 3.x HONEYCOMB)	
		    {
			   File f = new File("/mnt/extSdCard");
			   if ((f.exists() && f.isDirectory()))
		         stat = new StatFs(f.getAbsolutePath()); 
			   else
			      stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		    }			
		    else
		        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());			    	
		   
		   TotSD = (long)stat.getBlockSize() * (long)stat.getBlockCount();
		   FreeSD = (long)stat.getBlockSize() * (long)stat.getFreeBlocks();	
		     
		   str +=  "<b>" + context.getString(R.string.sd_card) + "</b><br><font color=";
		   if (FreeSD<=10000000)
		         str += ColRed;
		     else
		         str += ColFree;
		   str += ">" + Utility.GetDimensione(FreeSD,ShowDecimals,1,false,true) + "</font>";
		   if (!OnlyFree)
			   str+= "/<font color=" + ColTot + ">" + Utility.GetDimensione(TotSD,ShowDecimals,1,false,true) + "</font>";
		   str+= "<br>";		
	   }
	   else
		   str += "<b>" + context.getString(R.string.sd_card) + "<br><font color=" + ColOrange + ">" + context.getString(R.string.sd_card_not_present) + "</font></b><br>";
	}
	
	if (ShowIS)
	{
	     // With emulated external storage the internal figure comes from the external storage
	     // directory; otherwise it comes from the data directory.
	     if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && Environment.isExternalStorageEmulated())	//VERSIONE SDK 11 (Android 3.x HONEYCOMB)	
	            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());	    
	     else
	          stat = new StatFs(Environment.getDataDirectory().getPath());	    
		 TotIS = (long)stat.getBlockSize() * (long)stat.getBlockCount();
		 FreeIS = (long)stat.getBlockSize() * (long)stat.getFreeBlocks();		  
		 
		 str += "<b>" + context.getString(R.string.internal_storage) + "</b><br><font color=";
	     if (FreeIS<=10000000)
	           str += ColRed;
	     else
	           str += ColFree;
		str += ">" + Utility.GetDimensione(FreeIS,ShowDecimals,1,false,true) + "</font>";	
		if (!OnlyFree)
			str+= "/<font color=" + ColTot + ">" + Utility.GetDimensione(TotIS,ShowDecimals,1,false,true) + "</font>";
		str+= "<br>";		
	}	
	
	if (ShowSC)
	{
		 stat = new StatFs(Environment.getDownloadCacheDirectory().getPath());
	     TotSC = (long)stat.getBlockSize() * (long)stat.getBlockCount();
	     FreeSC = (long)stat.getBlockSize() * (long)stat.getFreeBlocks();
	     
	     str +=  "<b>" + context.getString(R.string.system_cache) + "</b><br><font color=";
	     if (FreeSC<=10000000)
	        str += ColRed;
	     else
	        str += ColFree;
		 str += ">" + Utility.GetDimensione(FreeSC,ShowDecimals,1,false,true) + "</font>";
		 if (!OnlyFree)
			 str+= "/<font color=" + ColTot + ">" + Utility.GetDimensione(TotSC,ShowDecimals,1,false,true) + "</font>";
		 str+= "<br>";		
	}

	if (ShowRAM)
	{
         // The total from Utility.readTotalRAM is scaled by 1024, while the free value is used
         // exactly as returned, before both go through the same formatting and red threshold.
         TotRAM = Utility.readTotalRAM()*1024;
         FreeRAM = Utility.readFreeRAM(context);  

	     str +=  "<b>" + context.getString(R.string.ram) + "</b><br><font color=";
	     if (FreeRAM<=10000000)
	        str += ColRed;
	     else
	        str += ColFree;
		 str += ">" + Utility.GetDimensione(FreeRAM,ShowDecimals,1,false,true) + "</font>";
		 if (!OnlyFree)
		     str+= "/<font color=" + ColTot + ">" + Utility.GetDimensione(TotRAM,ShowDecimals,1,false,true) + "</font>";
		 str+= "<br>";		
	}		
	
	if (ShowBattery)
	{
	  // Registers the battery receiver on first use only. Because ACTION_BATTERY_CHANGED is a
	  // sticky broadcast, the receiver soon gets the current state, which is why the first draw
	  // may show the loading text.
	  StartCheckBatteryStatus(context);
		
	  str += "<b>" + context.getString(R.string.battery) + "</b><br>";
	  if ((strBattStatus.equals("")) || (intBattLevel<0))
	     str+= context.getString(R.string.widget_loading);
	  else
	  {
	     str+= strBattStatus + " ";
	     // Level bands: 15 or less bold red, 16 to 30 orange, 31 to 60 yellow, above 60 green, so
	     // 42 shows yellow.
	     if (intBattLevel<=15)
		    str += "<font color=" + ColRed + "><b>" + intBattLevel + "%</b></font>";	
	     else if (intBattLevel<=30)
		    str += "<font color=" + ColOrange + ">" + intBattLevel + "%</font>";
	     else if (intBattLevel<=60)
		    str += "<font color=" + ColYellow + ">" + intBattLevel + "%</font>";
	     else
		    str += "<font color=" +  ColGreen + ">" + intBattLevel + "%</font>";
	  }	  
	}
    else
    {
       if (batteryLevelReceiver!=null)
       {
    	  // Unregisters through the application context, matching where StartCheckBatteryStatus
    	  // registered it. The field is then cleared so the battery line can register again later.
    	  context.getApplicationContext().unregisterReceiver(batteryLevelReceiver);
    	  batteryLevelReceiver = null;
       }
    }	
		
	if (OnlyFree)
	{
		// Runs over the whole HTML string and puts a space before every KB, MB or GB unit suffix.
		str = str.replaceAll("KB"," KB");
		str = str.replaceAll("MB"," MB");
		str = str.replaceAll("GB"," GB");
	}
	
	views.setTextViewText(R.id.widget_txt, Html.fromHtml(str));
	 
	Intent detailsIntent = new Intent(context, SysInfoDetails.class);
	detailsIntent.putExtra("WidgetOpener", true); 
	// Tapping the layout opens SysInfoDetails with the WidgetOpener extra. FLAG_CANCEL_CURRENT
	// replaces any earlier PendingIntent for the same intent.
	views.setOnClickPendingIntent(R.id.widget_LL1,PendingIntent.getActivity(context, 0, detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT));	
	  
	int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SysInfoProvider.class));
	
    for (int widgetId : allWidgetIds)
    {
       // Each id is updated on its own, so a failure for one widget shows a toast and the loop
       // goes on to the rest.
       try
       {
    	  AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
       }
       catch (Exception ex)
       {
    	  Toast.makeText(context,context.getResources().getString(R.string.error) + " updateAppWidget:\n" + ex.getMessage(),Toast.LENGTH_LONG).show();
       }             
    }   	 
 }  
  
 /**
  * The command and widget id are encoded in the data URI, so PendingIntents for different commands
  * or widgets do not match one another. Because the URI carries URI_SCHEME, onReceive treats the
  * resulting broadcast as a refresh.
  */
 public PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId)
 {
	Intent active = new Intent(context, SysInfoProvider.class);
	active.setAction(ACTION_WIDGET_CONTROL);
	active.putExtra("appWidgetId", appWidgetId);  
	Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/#" + command), String.valueOf(appWidgetId));
	active.setData(data);
	return(PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_ONE_SHOT));
 }

 @Override public void onReceive(Context context, Intent intent)
 {
	String action = intent.getAction();
	Log.d(LOG_TAG, "OnReceive: Action: " + action);	
	   
	if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
	{
   	  // Deletion broadcasts are dispatched to onDeleted directly with the single id from the
   	  // extras, and super.onReceive is skipped for them.
   	  final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
   	     this.onDeleted(context, new int[] { appWidgetId });
	}
	else if ((ACTION_WIDGET_CONTROL.equals(action)) || (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)))
	{
	  // Only intents carrying this provider's scheme redraw here and decide the alarm. A
	  // Refresh_Widget value of zero or less cancels the chain instead of re-arming it.
	  if (URI_SCHEME.equals(intent.getScheme()))
	  {
	     updateAppWidgets(context);
	     SharedPreferences  FilePrefs = PreferenceManager.getDefaultSharedPreferences(context);
	     if (FilePrefs.getInt("Refresh_Widget", 60)>0)
	        setAlarm(context,false);
	     else
	        setAlarm(context,true);			 
	  }
      // Unscheme'd system update broadcasts go on to the base class, which routes them to
      // onUpdate.
      super.onReceive(context, intent);	  
	}
	else
      super.onReceive(context, intent);
 }
	 
 public static void setAlarm(Context context, boolean stop)
 {
	// The action, component and data URI match on every call, so the PendingIntent from the cancel
	// branch matches the one scheduled earlier. FLAG_UPDATE_CURRENT reuses that single
	// PendingIntent.
	Intent widgetUpdate = new Intent(context, SysInfoProvider.class);
	widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widgets"), ""));	
	PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
	AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

	if (!stop)
	{ 
	  SharedPreferences  Prefs = PreferenceManager.getDefaultSharedPreferences(context);
	  Calendar cal = Calendar.getInstance();
	  // Refresh_Widget is in seconds and converted to milliseconds. With the default 60, the alarm
	  // fires 60,000 ms from now.
	  cal.setTimeInMillis(System.currentTimeMillis() +  (Prefs.getInt("Refresh_Widget", 60)*1000));  //millisecondi
	  
	  SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	  Log.i(LOG_TAG, "Set alarm to " + formatDate.format(cal.getTime()) + " for widgets ");  
	  
	  // The alarm is a one-shot RTC_WAKEUP alarm, so refresh continues only because onReceive
	  // calls setAlarm again after each redraw.
	  alarms.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), newPending);
	}
	else
    {	 
       Log.i(LOG_TAG, "Cancel alarm for widgets"); 
       alarms.cancel(newPending);
    }	                
 }  
 
 /**
  * Registration uses the application context, since the context given to a manifest receiver
  * cannot register receivers, and the receiver must outlive this call.
  */
 private static void StartCheckBatteryStatus(final Context context)
 { 
    try
    {
      if (batteryLevelReceiver == null)
      {
         batteryLevelReceiver = new BroadcastReceiver()
         {
            @Override public void onReceive(Context context, Intent intent)
            {	                       	          
       	       String action = intent.getAction();
       	       if (action.equals(Intent.ACTION_BATTERY_CHANGED)) 
       	       { 
   		         int rawlevel = intent.getIntExtra("level", -1);
   		         int scale = intent.getIntExtra("scale", -1);
   		         int Level = -1;
   	 
   		         // The level is turned into a percentage only with a valid raw level and a
   		         // positive scale; for example 45 of 50 gives 90. Otherwise it stays -1, which the
   		         // widget shows as loading.
   		         if (rawlevel >= 0 && scale > 0)
   			       Level = rawlevel * 100 / scale;

   		         int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
   		         String BattStatus;
   		         
   		         if (status == BatteryManager.BATTERY_STATUS_CHARGING)
   		        	 BattStatus = context.getString(R.string.status_charging);
   		         else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
   		        	 BattStatus = context.getString(R.string.status_discharging);
   		         else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
   		        	 BattStatus = context.getString(R.string.status_notcharging);
   		         else if (status == BatteryManager.BATTERY_STATUS_FULL)
   		        	 BattStatus = context.getString(R.string.status_full);
   		         else
   		        	 BattStatus = context.getString(R.string.unknown);
   		         
   		         // Shared state changes, and SysInfoDetails.UpdateWidgets is called, only when the
   		         // level or status text actually differs. This keeps repeated battery broadcasts
   		         // with the same values from causing redraws.
   		         if ((intBattLevel != Level) || (!strBattStatus.equals(BattStatus)))
   		         {
   		        	 intBattLevel = Level;
   		        	 strBattStatus = BattStatus;
   		        	 SysInfoDetails.UpdateWidgets(context);
   		         }
       	       }
            }
         };
         IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
         context.getApplicationContext().registerReceiver(batteryLevelReceiver, batteryLevelFilter);     
      } 
    }
    catch (Exception ex) {}   
 } 	
 
 /**
  * Maps the preference index to a colour. Zero, and any value outside 1 to 10, keep the theme
  * default passed in.
  */
 private static int GetColor(int Value, int DefaultColor)
 {
	int ret = DefaultColor;   
	switch (Value)
	{
		case 0:
           // keeps the default colour
		   break;
		case 1:
			ret = Color.WHITE;
			break;
		case 2:
			ret = Color.BLACK;
			break;
		case 3:
			ret = Color.RED;
			break;
		case 4:
			ret = Color.GREEN;
			break;
		case 5:
			ret = Color.BLUE;
			break;
		case 6:
			ret = Color.YELLOW;
			break;
		case 7:
			ret = Color.rgb(240, 162, 0);
			break;
		case 8:
			ret = Color.rgb(255,180,255);
			break;
		case 9:
			ret = Color.rgb(100,225,255);
			break;
		case 10:
			ret = Color.rgb(150,95,255);
			break;
	}
	return ret; 	 
 }
 
 private static String GetColorHTML(int Value, int DefaultColor)
 {
	 int clr = GetColor(Value,DefaultColor);
	 // Every colour from GetColor is opaque, so toHexString gives eight digits, and dropping the
	 // first two removes the alpha byte. For example, Color.CYAN becomes "ff00ffff", which gives
	 // "#00ffff".
	 String ret = "#" + Integer.toHexString(clr).substring(2);
	 return ret;
 }
 
}
