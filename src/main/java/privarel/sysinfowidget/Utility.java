/*
 * Static helpers for an Android widget app: size and time formatting, device identity and memory
 * readings, screen metrics, bitmap decoding and scaling, file copy, preference export and import,
 * dialogs, a volume bar, widget alarms and pending intents, and blocking network calls. The only
 * shared state is sitePinged, which Ping resets and its worker thread sets. AboutText builds its
 * HTML by calling many of the other helpers, including Ping, so with debug info on it can block
 * for up to about 30 seconds. ExportPrefs and ImportPrefs share one line format,
 * key;value;TypeSimpleName, and both skip keys that start with "version" or "proactiv".
 */
package privarel.sysinfowidget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class Utility{
	
	/**
	 * Prefix for log tags; BingSearchImages and DownloadFile append their own suffix to it.
	 */
	private static final String LOG_TAG = "Acme_Labs_Utility";
	/**
	 * Volatile so that the polling loop in Ping sees the write made by the connection thread
	 * without further synchronization.
	 */
	private static volatile boolean sitePinged = false;
	
	
	/**
	 * Uses float division, so there is no truncation. The result is above 1 when the larger screen
	 * side is smaller than MaxSize, for example 1280 / 800 = 1.6. AboutText passes 1280.
	 */
	public static float CalculateDimScale(Context mContext, int MaxSize){
		
		/* Restutuisce la scala di dimensionamento immagine.
		 * Ad esempio: con MaxSize=1024, per visualizzare un disegno a schermo intero
		 * di 2048x1536 basta passare 0.5
		 */
		
		float ret = (float)MaxSize / (float)Math.max(Utility.getWidth(mContext), Utility.getHeight(mContext));
		return ret;
	}
	
	/**
	 * Scales by 10^Rpl, rounds to the nearest integer with Math.round, then scales back. Example:
	 * Round(12.345f, 1) gives p = 10, 123.45 rounds to 123, and the result is 12.3. Rpl 0 gives
	 * plain rounding to a whole number.
	 */
	public static float Round(float Rval, int Rpl) {
		float p = (float) Math.pow(10,Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}
	
	/**
	 * Uses binary units (1024). Decimals are applied only below 100 in the KB and MB ranges, and
	 * at any size in the GB range. Example with decimals true and numDecimals 1: 1536 bytes gives
	 * "1.5KB", 2048 bytes gives "2.0KB" (or "2KB" with remove0), and 153600 bytes (150 KB) skips
	 * decimals and gives "150KB".
	 */
	public static String GetDimensione(long bytes, boolean decimals, int numDecimals, boolean spaced, boolean remove0){
		
		/* Calcola le dimensioni di un file dal numero di byte.
		 * Parametri: bytes = numero di byte
		 * 			  decimals = visualizza i decimali?
		 * 			  spaced = separa dimensione e unità con spazio?
		 * 			  remove0 = rimuove gli ultimi decimali superflui?
		 * Restituisce stringa con dimensione ad esempio: 10MB.
		 */
		 
		String ret = "";
		
		// Below 1024 the byte count prints as an integer, whatever the decimals and remove0 flags
		// say.
		if (bytes < 1024){
			ret = String.valueOf(bytes) + "B";
			if (spaced) ret = ret.replace("B", " B");										//Dimensione tra 0B e 1023B.
		}
		else if (bytes < 1024*1024){														//Converte in KB.
			// bytes/1024 is integer division, so 102399 bytes (99.99 KB) still gets decimals while
			// 102400 does not.
			if (bytes/1024<100 && decimals){
				ret = String.valueOf(Utility.Round((float)bytes/1024F,numDecimals)) + "KB";	//Arrotonda ai decimali da configurare.
				// Float.toString prints a whole value as "2.0" whatever numDecimals is, so this
				// turns "2.0KB" into "2KB" and leaves "2.5KB" untouched.
				if (remove0) ret = ret.replace(".0K","K");										//Rimuove l'ultimo decimale se zero.
			}
			else ret = String.valueOf((long)Utility.Round((float)bytes/1024F,0)) + "KB";	//Non arrotonda ai decimali.
			// Runs after remove0 because that replacement needs ".0K" to sit right next to the
			// unit.
			if (spaced) ret = ret.replace("KB", " KB");
		}
		else if (bytes < 1024*1024*1024){													//Converte in MB.
			// Same 100-unit cutoff as the KB branch, here measured in whole megabytes.
			if (bytes/(1024*1024)<100 && decimals){
				ret = String.valueOf(Utility.Round(bytes/1048576F,numDecimals)) + "MB";		//Arrotonda ai decimali da configurare.
				if (remove0) ret = ret.replace(".0M","M");										//Rimuove l'ultimo decimale se zero.
			}
			else ret = String.valueOf((long)Utility.Round(bytes/1048576F,0)) + "MB";		//Non arrotonda ai decimali.
			if (spaced) ret = ret.replace("MB", " MB");
		}
		else																				//Converte in GB.
		{
			// No 100-unit cutoff here, so 150 GB still gets decimals when they are requested.
			if (decimals){
				ret = String.valueOf(Utility.Round(bytes/1073741824F,numDecimals)) + "GB";	//Arrotonda ai decimali da configurare.
				if (remove0) ret = ret.replace(".0G","G");										//Rimuove l'ultimo decimale se zero.
			}
			else ret = String.valueOf((long)Utility.Round(bytes/1073741824F,0)) + "GB";	//Non arrotonda ai decimali.
			if (spaced) ret = ret.replace("GB", " GB");
		}
		
		return ret;
	}
	
	
	/**
	 * The ComponentName is built only to obtain the context's package name. A
	 * NameNotFoundException is swallowed, and the method then returns null.
	 */
	public static String getVersionName(Context context) {
		
		/* Restituisce il version name (numerico).
		 * Esempio 1.2.3
		 */
		
        String s = null;
        try {
            final ComponentName comp = new ComponentName(context, context.getClass());
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    comp.getPackageName(), 0);
            s = pinfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e) {} 
        return s;
    }
	
	
	/**
	 * Calls TelephonyManager.getDeviceId, which needs the phone-state permission and returns null
	 * on devices without telephony.
	 */
	public static String getIMEI(Context context){
		
		/* Restituisce l'IMEI del telefono.
		 */
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	
	/**
	 * Falls back in order from account email to line number to Settings.Secure.ANDROID_ID. Each
	 * step runs only when the previous one gave null or an empty string.
	 */
	public static String GetClientId(Context ctx){
		
		/* Restituisce l'ID Client dell'utente registrato.
		 * In ordine di importanza: email, tel, android_id
		 */
		
		String _clientId = GetEmail(ctx); 
		if(_clientId == null || _clientId.equalsIgnoreCase("")) {
			_clientId = GetPhoneNumber(ctx); 
		}
		if(_clientId == null || _clientId.equalsIgnoreCase("")) { 
			_clientId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		return _clientId; 
	} 
	
	
	/**
	 * Any exception, including a SecurityException when the permission is missing, yields null. An
	 * empty line number is passed through, and GetClientId treats it like null.
	 */
	public static String GetPhoneNumber(Context ctx){

		/* Restituisce il numero di telefono dal phoneManager.
		 */
		
	    String _phoneNumber = null; 
	    try { 
	        TelephonyManager mTelephonyMgr; 
	        mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
	        _phoneNumber = mTelephonyMgr.getLine1Number(); 
	    } 
	    catch (Exception ex) {
	    }
	    return _phoneNumber;
	} 
	
	
	/**
	 * The first pass looks only at accounts of type "com.google". Because the loop keeps
	 * overwriting _email, the last name containing "@" wins. Only when that pass finds nothing
	 * does the second pass scan every account, again with the last match winning. An exception
	 * returns whatever was found so far.
	 */
	public static String GetEmail(Context ctx){

		/* Restituisce l'email dall'account AccountManager.
		 */
		
		String _email = null; 
		try { 
			AccountManager accountManager = AccountManager.get(ctx); 
			Account[] accounts = accountManager.getAccountsByType("com.google"); 
			for (Account account : accounts) { 
				String name = account.name; 
				if(name.contains("@")){ 
					_email = name; 
				} 
			} 
			if(_email!=null && !_email.equalsIgnoreCase("")){ 
				return _email; 
			} 
			accounts = accountManager.getAccounts(); 
			for (Account account : accounts) { 
				String name = account.name; 
				if(name.contains("@")){ 
					_email = name; 
				} 
			} 
		} 
		catch (Exception ex) {
		} 
		return _email;
	} 
	
	
	/**
	 * The first line of /proc/stat is the aggregate "cpu" line, which has two spaces after the
	 * label. Splitting on single spaces therefore leaves toks[1] empty, so toks[2..4] are the
	 * user, nice and system jiffies and toks[5] is idle.
	 */
	public static void readCPU() {
		
		/* Legge dal file del sistema informazioni sull CPU.
		 */
		   
	   try {
		   BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
		   String load = reader.readLine();
		   reader.close();
		   String[] toks = load.split(" ");
	       
		   long cpu1= Long.parseLong(toks[2])+Long.parseLong(toks[3])+Long.parseLong(toks[4]);
		   long idle1=Long.parseLong(toks[5]);
	    }
	   catch (IOException ex) {
	       ex.printStackTrace();
	   }
	}
	
	/**
	 * Parses the first /proc/meminfo line, for example "MemTotal:   1843200 kB". Splitting on ":"
	 * and trimming gives "1843200 kB", and the first space-separated token is 1843200. The value
	 * is in kilobytes and is 0 on IOException.
	 */
	public static long readTotalRAM() {
		
		/* Legge dal file del sistema informazioni sulla RAM totale.
		 */
	   
	   long ret = 0;
	   
	   try {
		   BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
		   String load = reader.readLine();
		   reader.close();
		   String MemTotal = load.split(":")[1].trim().split(" ")[0].trim();
		   ret = Long.parseLong(MemTotal);
	    }
	   catch (IOException ex) {
	       ex.printStackTrace();
	   }
	   return ret;
	}
	
	/**
	 * availMem is in bytes, unlike readTotalRAM, which returns kilobytes. Divide by 1024 before
	 * comparing the two.
	 */
	public static long readFreeRAM(Context context) {
		
		/* Legge la RAM libera.
		 */
	   
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	
    /**
     * Copies the raw resource one byte at a time, then decodes the bytes with the platform default
     * charset. A read error keeps the bytes read so far. A missing resource id throws from
     * openRawResource, outside the try block.
     */
    public static String ReadTxt(Context context, int ResId){
    	
    	/* Legge il contenuto di una risorsa raw e lo pone in una stringa.
    	 */
    	
    	String res = null;
    	
        InputStream inputStream = context.getResources().openRawResource(ResId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
	        i = inputStream.read();
	        while (i != -1)
	        {
	        	byteArrayOutputStream.write(i);
	        	i = inputStream.read();
	        }
	        inputStream.close();
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        res = byteArrayOutputStream.toString();
        return res;
    }
	
	
	/**
	 * Counts a network that is still connecting as online. A null active network, for example in
	 * airplane mode, gives false.
	 */
	public static boolean isOnline(Context context) {
		
		/* Restituisce true se il telefono è connesso.
		 */
	   
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    	ret = true; 
	    return ret;
	}
	
	/**
	 * Starts a worker thread that issues the HTTP request, then polls sitePinged once a second for
	 * up to 30 seconds on the calling thread. It returns true as soon as the flag is seen, and
	 * false at once when isOnline says there is no network. The worker is not stopped after the
	 * timeout.
	 */
	public static boolean Ping(Context context, final String addressURL) {
		
		/* Esegue un ping sull'indirizzo indicato.
		 * Se la connessione non va dopo il
		 * timeout ritorna il risultato false.
		 */
		
		boolean ret = false;
		
		// Reset before the worker starts, so that success from an earlier call is not reported.
		sitePinged = false;
		if (isOnline(context)){
			Runnable r = new Runnable() { 
			    public void run() {
			        try { 
			            //Connection test
			            URL url = new URL(addressURL); 
			            HttpURLConnection urlc = (HttpURLConnection)url.openConnection(); 
			            urlc.setRequestProperty("User-Agent", "Android Application:" + Build.VERSION.RELEASE); 
			            urlc.setRequestProperty("Connection", "close"); 
			            urlc.setConnectTimeout(30 * 1000);
			            urlc.connect();
			            // Only an HTTP 200 response sets the flag; any other status leaves it
			            // false.
			            if (urlc.getResponseCode() == 200){
			            	sitePinged = true;
			            }
			        } 
			        catch (MalformedURLException e1) {
			            //NO SITE TO CONNECT
			        } 
			        catch (IOException e) {
			            //CHECK: YOU ARE CONNECTED TO THE NET BUT YOU HAVE NOT ACCESS TO THE SITE 
			        }
			    }
			};
			Thread mThread = new Thread(r);
			mThread.start();
			int timeout = 30 * 1000;
			// The flag is checked before each sleep, so the loop makes 30 checks (30000 down to 0
			// in 1000 ms steps). A success that arrives after the last check is not returned.
			while (timeout > 0){
				if (sitePinged){
					ret = sitePinged;
					break;
				}
				timeout -= 1000;
				// An interrupt is ignored and the countdown simply continues.
				try {
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) {
				}
			}
		}
		return ret;
    }
	
	
	/**
	 * The Boolean parameters are auto-unboxed, so a null for any of them throws
	 * NullPointerException. Debug mode adds Android version, screen scale, size, orientation,
	 * layout, DPI, connectivity, a ping result, the client id and the email to the text.
	 */
	public static String AboutText(Context context, Boolean ShowProText, Boolean ProVersionActivated, Boolean ShowDebugInfo){
		
		/* Compone il testo HTML della finestra di About.
		 */
		
		String ret = "<font color=white>";
		ret = ret + "<div align=center><font size=4 color=#63C0E4><b>" + context.getString(R.string.app_name) + "</b></font><br>" + context.getString(R.string.about_Created) + " <font color=red><b><i>" + context.getString(R.string.app_author) + "</i></b></font><br>";
		ret = ret + "<b>" + context.getString(R.string.version) + " " + getVersionName(context) + "</b><br><br>";
		if (ShowProText)
			ret = ret + context.getString(R.string.version) + " PRO: <b>" + (ProVersionActivated?context.getString(R.string.yes):context.getString(R.string.no)) + "</b>";
		ret = ret + "</div>";
		if(ShowDebugInfo){
			ret = ret + "<br><br><b>--- Info debug ---</b><br>Android: <b>" + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")</b><br>";
			// The scale shown is CalculateDimScale against 1280, for example 1280 / 1920 ≈ 0.67 on
			// a 1080x1920 display.
			ret = ret + "Scale: <b>" + Utility.CalculateDimScale(context, 1280) + "</b><br>Screen: <b>" + getWidth(context) + "x" + getHeight(context) + "</b><br>";
			ret = ret + "Orientation: <b>" + getOrientationText(context) + "</b><br>Layout: <b>" + getScreenLayoutText(context) + "</b><br>DPI: <b>" + getScreenDPI(context) + " " + getScreenDPIText(context) + "</b><br><br>";
			// Ping runs synchronously here, so building the text can take up to about 30 seconds
			// when the device is online.
			ret = ret + "Online connected: <b>" + (isOnline(context)?context.getString(R.string.yes):context.getString(R.string.no)) + "</b><br>Acme Labs site ping: <b>" + (Ping(context,context.getString(R.string.app_mysite))?context.getString(R.string.yes):context.getString(R.string.no)) + "</b><br>Client ID: <b>" + GetClientId(context) + "</b><br>Email: <b>" + GetEmail(context) + "</b>";
		}
		ret = ret + "</font>";
		
		return ret;
	}

	
	/**
	 * The negative button always shows ButtonOkText and just dismisses. With ShowSecondBox the
	 * positive button opens a second dialog. Under callInverse the arguments are swapped, so the
	 * second dialog gets the first dialog as its own second box, with ButtonText as its positive
	 * label, and the user can switch back and forth. ButtonText labels nothing in the current
	 * dialog; it is only passed on.
	 */
	public static void ShowBox(final Context context, final String Title, final Drawable Icon, final String Text, final Boolean isWebText,
							   final String ButtonOkText, 
							   final String ButtonText, final Boolean ShowSecondBox,
							   final String SecondTitle, final Drawable SecondIcon, final String SecondText,
							   final Boolean isSecondWebText,
							   final String SecondButtonText, final Boolean callInverse) {
		
		/* Mostra il box generico con messaggio e bottone.
		 */

		AlertDialog.Builder AD = new AlertDialog.Builder(context);
		AD.setTitle(Title);
		AD.setIcon(Icon);
		if(isWebText){
			WebView TextWeb = new WebView(context);
			// The HTML is loaded with a null base URL and "about:blank" as the history URL, so
			// relative links in Text have nothing to resolve against.
			TextWeb.loadDataWithBaseURL(null, Text, "text/html", "utf-8","about:blank");
			TextWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// The background is transparent so the dialog theme shows behind the HTML.
			TextWeb.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams TextNewsLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			TextWeb.setLayoutParams(TextNewsLayoutParams);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(TextWeb);
			AD.setView(layout);
		}
		else AD.setMessage(Text);
		if(ShowSecondBox){
			AD.setPositiveButton(SecondButtonText, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  if(callInverse) Utility.ShowBox(context, SecondTitle, SecondIcon, SecondText, isSecondWebText, ButtonOkText, SecondButtonText, true, Title, Icon, Text, isWebText, ButtonText, true);
			    	  else Utility.ShowBox(context, SecondTitle, SecondIcon, SecondText, isSecondWebText, ButtonOkText, SecondButtonText, false, "", null, "",false, "", false);
			      }
			});
		}
		AD.setNegativeButton(ButtonOkText, null);
		AD.show();
	}
	
	
	/**
	 * Uses two decode passes. The first reads only the dimensions; the second decodes with a
	 * power-of-two inSampleSize. The result is then copied into the requested config and
	 * mutability, and the intermediate bitmap is recycled. Returns null for a missing file, an I/O
	 * error or undecodable data.
	 */
	public static Bitmap LoadBitmapFromFile(String f, int IMAGE_MAX_SIZE, Bitmap.Config config, Boolean isMutable){
		
		/* Decodifica e scala l'immagine secondo i parametri.
		 */
		
	    Bitmap b = null;
	    Bitmap tmp = null;
	    try{
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        // The stream is closed and reopened because the bounds pass has already consumed it.
	        fis.close();
	        int scale = 1;
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	            // scale = 2^round(log2(maxSide / IMAGE_MAX_SIZE)). For 3000x2000 with
	            // IMAGE_MAX_SIZE 1024: log2(2.93) = 1.55, which rounds to 2, so scale is 4 and the
	            // output is 750x500. For 1300 px: log2(1.27) = 0.34, which rounds to 0, so scale
	            // is 1 and the result stays larger than IMAGE_MAX_SIZE.
	            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	        }
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        FileInputStream fis1 = new FileInputStream(f);
	        tmp = BitmapFactory.decodeStream(fis1, null, o2);
	        fis1.close();
	        if (tmp != null){
	        	// Bitmap.copy returns null when the conversion is not supported, so b can be null
	        	// even after a successful decode.
	        	b = tmp.copy(config, isMutable);
	        	tmp.recycle();
	        }
	    } 
	    catch (FileNotFoundException e) {
	    }	
		catch (IOException e) {
		}
	    return b;
	}
	
	/**
	 * Same two-pass scheme as LoadBitmapFromFile, applied to a byte array. A null array throws
	 * inside the try block and yields null.
	 */
	public static Bitmap LoadBitmapFromBytes(byte[] bts, int IMAGE_MAX_SIZE, Bitmap.Config config, Boolean isMutable){
		
		/* Decodifica e scala l'immagine secondo i parametri.
		 */
		
	    Bitmap b = null;
	    Bitmap tmp = null;
	    try{
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(bts, 0, bts.length, o);
	        int scale = 1;
	        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	            scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	        }
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        tmp = BitmapFactory.decodeByteArray(bts, 0, bts.length, o2);
	        if (tmp != null){
	        	b = tmp.copy(config, isMutable);
	        	tmp.recycle();
	        }
	    } 
	    catch (Exception e) {
	    }	
	    return b;
	}
	
	/**
	 * Keeps halving while both halved sides stay at least requiredSize. Example: 1000x600 with
	 * requiredSize 200 becomes 500x300 at scale 2; the next halving would give a height of 150,
	 * below 200, so the loop stops. The shorter side therefore ends at or above requiredSize
	 * unless it started below it.
	 */
	public static Bitmap LoadBitmapFromResource(Resources res, int id, int requiredSize, Bitmap.Config config, Boolean isMutable){
		
		/* Decodifica e scala l'immagine secondo i parametri.
		 */
		
	    Bitmap b = null;
	    Bitmap tmp = null;
	    try{
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
    		BitmapFactory.decodeResource(res, id, o);
            //Find correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = requiredSize;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while(true){
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE){
                    break;
                }
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
            //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        tmp = BitmapFactory.decodeResource(res, id, o2);
	        if (tmp != null){
	        	b = tmp.copy(config, isMutable);
	        	tmp.recycle();
	        }
	    } 
	    catch (Exception e) {}
	    
	    return b;
	}
    
    /**
     * Scale is the longer side divided by IMAGE_MAX_SIZE when the longer side is larger, otherwise
     * 1. Example: 2000x1000 with a maximum of 500 gives scale 4 and output 500x250. The new size
     * is truncated to int. The source bitmap is not recycled. A null input gives null.
     * IMAGE_MAX_SIZE 0 makes the size 0, so createBitmap throws and the method returns null.
     */
    public static Bitmap ScaledBitmap(Bitmap bmp, int IMAGE_MAX_SIZE, Bitmap.Config config){
    	
    	/* Ridimensiona il bitmap.
    	 */
    	
    	Bitmap b = null;
    	float scale = 1;
	    try {
	        if (bmp != null) {
	            if (bmp.getWidth() > bmp.getHeight()) scale = bmp.getWidth();
	            else scale = bmp.getHeight();
	            if (scale > IMAGE_MAX_SIZE) scale = scale / IMAGE_MAX_SIZE;
	            else scale = 1;
	            b = Bitmap.createBitmap((int)(bmp.getWidth()/scale), (int)(bmp.getHeight()/scale), config);
	            Canvas c = new Canvas(b);
	            c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, b.getWidth(), b.getHeight()), null);
	        }
	    } 
	    catch (Exception e) {}
	    return b;
    }
    
    /**
     * Works from the drawable's intrinsic size. Any non-BitmapDrawable throws ClassCastException,
     * and an intrinsic size of -1 makes createBitmap throw; both are caught and return null.
     */
    public static Bitmap ScaledBitmapFromDrawable(Drawable drw, int IMAGE_MAX_SIZE, Bitmap.Config config){
    	
    	/* Ridimensiona il bitmap.
    	 */
    	
    	Bitmap b = null;
    	float scale = 1;
	    try {
	        if (drw != null) {
	            if (drw.getIntrinsicWidth() > drw.getIntrinsicHeight()) scale = drw.getIntrinsicWidth();
	            else scale = drw.getIntrinsicHeight();
	            if (scale > IMAGE_MAX_SIZE) scale = scale / IMAGE_MAX_SIZE;
	            else scale = 1;
	            b = Bitmap.createBitmap((int)(drw.getIntrinsicWidth()/scale), (int)(drw.getIntrinsicHeight()/scale), config);
	            Canvas c = new Canvas(b);
	            c.drawBitmap(((BitmapDrawable) drw).getBitmap(), new Rect(0, 0, drw.getIntrinsicWidth(), drw.getIntrinsicHeight()), new Rect(0, 0, b.getWidth(), b.getHeight()), null);
	        }
	    } 
	    catch (Exception e) {}
	    return b;
    }
    
    
    /**
     * Returns false when the source file is missing or I/O fails. Append false truncates DestFile
     * before writing. Copies in 1 KB chunks until read reports end of stream.
     */
    public static boolean copyfile(String SrcFile, String DestFile, boolean Append){
    	
    	/* Copia un file in un altro.
    	 * Se Append=true fa l'append; se Append=false 
    	 * ricrea DestFile.
    	 */
    	
    	boolean ret = false;
    	
    	try {
	        File f1 = new File(SrcFile);
	        File f2 = new File(DestFile);
	        if (f1.exists()){
	            InputStream in = new FileInputStream(f1);
	            OutputStream out;
	            if (Append) out = new FileOutputStream(f2, true);
	            else out = new FileOutputStream(f2);
	
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0){
	                    out.write(buf, 0, len);
	            }
	            in.close();
	            out.close();
	            ret = true;
	        }
    	}
		catch (FileNotFoundException e) {
        } 
		catch (IOException e) {
        }
    	return ret;
	}

	/**
	 * Writes one line per preference, for example "RefreshRate;30;Integer". A value containing ";"
	 * gives more than three fields, and ImportPrefs skips such lines. Float, Long and Set values
	 * are written but ImportPrefs does not restore them. A bare file name has no parent, so
	 * getParentFile() is null and the method ends in the error toast.
	 */
	public static boolean ExportPrefs(Context context, String fileSettings, SharedPreferences Prefs, String TextOk, String TextError)    {
		
    	/* Export impostazioni preferenze Shared su file.
    	 */
    	
		boolean ret = false;
		
		try {
	        new File(fileSettings).getParentFile().mkdirs();
	        FileWriter outFile = new FileWriter(fileSettings);
	        PrintWriter out = new PrintWriter(outFile);
	        Map<String,?> PrefsList = Prefs.getAll();
	        
	        for (String Pref : PrefsList.keySet()) {
		        if (!Pref.toLowerCase(Locale.getDefault()).startsWith("version") && !Pref.toLowerCase(Locale.getDefault()).startsWith("proactiv")){ 
		        	out.println(Pref + ";" + PrefsList.get(Pref).toString() + ";" + PrefsList.get(Pref).getClass().getSimpleName());
		        }
	        }
	        out.flush();
			out.close();
	        outFile.close();
	        ret = true;
	        if(TextOk!=null) Toast.makeText(context, TextOk + fileSettings, Toast.LENGTH_SHORT).show();
    	} 
    	catch (Exception ex){
    		if(TextError!=null) Toast.makeText(context, TextError + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    	}
		return ret;
    }
	
	/**
	 * A missing file returns false with no toast.
	 */
	public static boolean ImportPrefs(Context context, String fileSettings, SharedPreferences Prefs, String TextOk, String TextError){
		
    	/* Import impostazioni preferenze Shared da file.
    	 */
		
		String line;
		SharedPreferences.Editor editor;
		boolean ret = false;
		
		final File filePrefs = new File(fileSettings);
	    final boolean exists = filePrefs.exists();
	    try{
	    	if (exists){
	    		BufferedReader br = new BufferedReader(new FileReader(fileSettings));
		    	editor = Prefs.edit();
		    	// The clear is committed before parsing begins. Every key is removed, including
		    	// the "version"/"proactiv" keys that are never re-imported. An exception partway
		    	// through leaves only the lines applied so far, and those are never committed.
		    	editor.clear();
		    	editor.commit();
	    		while((line = br.readLine()) != null) {
		    	   String[] lineSplit = line.split(";");
		    	   // Only lines that split into exactly three fields are applied. An exported
		    	   // empty string, "Key;;String", still gives three fields.
		    	   if (lineSplit.length==3){
			    	   if (!lineSplit[0].toLowerCase(Locale.getDefault()).startsWith("version") && !lineSplit[0].toLowerCase(Locale.getDefault()).startsWith("proactiv")){ 
			    		   // Integer.decode also accepts signs and 0x/# hex, and reads a leading 0
			    		   // as octal, so "010" would become 8. A bad number throws and aborts the
			    		   // rest of the import.
			    		   if (lineSplit[2].equalsIgnoreCase("integer"))
					    		editor.putInt(lineSplit[0], Integer.decode(lineSplit[1]));
			    		   else if (lineSplit[2].equalsIgnoreCase("string"))
					    		editor.putString(lineSplit[0], lineSplit[1]);
			    		   else if (lineSplit[2].equalsIgnoreCase("boolean"))
					    		editor.putBoolean(lineSplit[0], Boolean.parseBoolean(lineSplit[1]));
			    	   }
		    	   }
		    	}
	    		br.close();
	        	// This second commit is what stores the restored values.
	        	editor.commit();
	        	ret = true;
	            if(TextOk!=null) Toast.makeText(context, TextOk, Toast.LENGTH_SHORT).show();
	    	}
        } 
    	catch (Exception ex){
    		if(TextError!=null)	Toast.makeText(context, TextError + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	    }
		return ret;
    }
	
	
	/**
	 * Detaches the drawable's callback so it stops referencing its view, then recycles the
	 * underlying bitmap if it is not already recycled. Only BitmapDrawable is supported; any other
	 * subclass throws ClassCastException.
	 */
	public static void DisposeDrawable(Drawable drawable){
		if (drawable != null){
			drawable.setCallback(null);
			if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) ((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}
	
	public static void DisposeBitmap(Bitmap bmp){
		if (bmp != null) bmp.recycle();
	}
	
	/**
	 * Wrapping the send intent in a chooser makes the user pick a target each time. Starting it
	 * from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
	 */
	public static void ShareText(Context context, String subject, String text, String title){
		
		/* Condivide un testo con email, ecc...
		 */
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, title));
	}
	
	/**
	 * Chars greater than the string length, or negative, throws StringIndexOutOfBoundsException.
	 * MillisToTime uses this for zero-padding: "00"+5 gives "005", and Right gives "05".
	 */
	public static String Right(String Text, int Chars){
		
		/* Restituisce n Chars da destra di una stringa.
		 */
		
		return Text.substring(Text.length()-Chars);
	}
	
	/**
	 * Splits only on "/". Example: "/sdcard/a.b.png" gives "a.b.png", or "a.b" without the
	 * extension. A name like ".nomedia" becomes empty when the extension is dropped.
	 */
	public static String GetFileName(String FileName, Boolean WithExtension){
		
		/* Restituisce il nome del file dal percorso.
		 */
		
		String ret = FileName;
		int dotPos = FileName.lastIndexOf("/");
		if (dotPos >= 0) ret = FileName.substring(dotPos+1);
		if (!WithExtension){
			dotPos = ret.lastIndexOf(".");
			if (dotPos >= 0) ret = ret.substring(0, dotPos);
		}
		return ret;
	}
	
	/**
	 * Searches the whole path for the last dot, so "/data/my.dir/file" gives ".dir/file". A name
	 * without a dot gives an empty string.
	 */
	public static String GetExtension(String FileName, Boolean WithDot){
		
		/* Restituisce l'extension di un file dal nome e percorso.
		 */
		
		String ret = "";
		int dotPos = FileName.lastIndexOf(".");
		if (dotPos >= 0){
			if (WithDot) ret = FileName.substring(dotPos);
			else ret = FileName.substring(dotPos+1);
		}
		return ret;
	}
	
	public static String MillisToTime(long progress){
		
		/* Converte i millisecondi in HH:mm:ss
		 */
		
		String ret = "";
		Date strCurrPos = new Date(progress);
        // Hours and minutes come from the millis themselves, as getHours and getMinutes are local
        // time. 3725000 ms gives 01:02:05; durations under one hour print as mm:ss.
        int Hours = (int) (progress / 3600000 % 24);
        
        // Seconds come from Date.getSeconds() on the same millis. Hours wrap at 24 through the
        // modulo, so exactly 24 h prints as mm:ss. Example: 90000 ms gives Hours 0 and "01:30".
        if (Hours>0 && Hours < 24) ret = Right("00"+Hours,2) + ":" + Right("00"+(progress / 60000 % 60),2) + ":" + Right("00"+strCurrPos.getSeconds(),2);
        else ret = Right("00"+(progress / 60000 % 60),2) + ":" + Right("00"+strCurrPos.getSeconds(),2);
		return ret;
	}
	
	
	/**
	 * Call this before anything else uses the bar. It sets the bar's maximum to the stream
	 * maximum, syncs the current volume, then attaches the listener. The listener ignores
	 * fromUser, so programmatic setProgress calls also change the volume and clear "VolumeMute".
	 */
	public static void initVolumeBar(final Context context, final SeekBar bar, final int stream, final ImageButton btnBar, final int drwBarOn, final SharedPreferences Prefs) {
		
		/* Gestisce la barra del volume.
		 */
		
		final AudioManager AuMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		bar.setMax(AuMgr.getStreamMaxVolume(stream)); 
		// Runs before the listener is attached, so this first sync does not write the volume or
		// the preference.
		setVolumeBar(context, bar, stream); 
		
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override 
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Flags 0 means no system volume UI and no feedback sound.
				AuMgr.setStreamVolume(stream, progress, 0); 
				// At progress 0 the button image is left as it is; only a positive value switches
				// it to drwBarOn.
				if (progress > 0) btnBar.setImageResource(drwBarOn);
				final SharedPreferences.Editor editor = Prefs.edit();
				// Set to false on every change, including a move to 0, and committed synchronously
				// each time.
				editor.putBoolean("VolumeMute", false);
				editor.commit();
			}
			
			@Override 
			public void onStartTrackingTouch(SeekBar bar) {
			}
			@Override 
			public void onStopTrackingTouch(SeekBar bar) {
			} 
		});
	}
	
	/**
	 * Once initVolumeBar has attached its listener, a changed progress here triggers it. The
	 * stream is then set to the value it already has, and "VolumeMute" is cleared.
	 */
	public static void setVolumeBar(final Context context, SeekBar bar, final int stream) {
		AudioManager AuMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		bar.setProgress(AuMgr.getStreamVolume(stream)); 
	}
	
	public static int getMaxVolumeBar(final Context context, final int stream) {
		AudioManager AuMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		return AuMgr.getStreamMaxVolume(stream);  
	}

	
	/**
	 * Adding 0.5 rounds positive results to the nearest pixel before the cast truncates. At
	 * density 1.5, 11 dp gives 16.5 + 0.5 = 17 px.
	 */
	public static int dp2px(Context context, int dip) {
		
		/* Converte il valore da DP in PX.
		 */
		
		final Resources r = context.getResources();
		final float scale = r.getDisplayMetrics().density;
	    int px = (int) (dip * scale + 0.5f);
		return px;
	}
	
	/**
	 * At density 1.5, 17 px gives 11.33 + 0.5 = 11.83, which truncates to 11 dp.
	 */
	public static int px2dp(Context context, int px) {
		
		/* Converte il valore da PX in DP.
		 */
		
		final Resources r = context.getResources();
		final float scale = r.getDisplayMetrics().density;
	    int dip = (int) (px / scale + 0.5f);
		return dip;
	}
	
	
	/**
	 * Display.getWidth follows the current rotation, so width and height swap when the device
	 * turns; getOrientation relies on this.
	 */
	public static int getWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	public static int getHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	
	
	/**
	 * API 8 and later return a Surface.ROTATION_* value; earlier versions return a
	 * Configuration.ORIENTATION_* value from getOrientation. The two constant sets are not
	 * interchangeable.
	 */
	public static int getRotation(Context context){
		
		/* Restituisce la rotazione dello schermo.
		 */
		
		int rotation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
		    rotation = display.getRotation();
		}
		else rotation = getOrientation(context);
		return rotation;
	}
	
	
	/**
	 * Orientation is derived from the display size alone. For example, 720x1280 gives portrait and
	 * equal sides give ORIENTATION_SQUARE.
	 */
	public static int getOrientation(Context context){
		
		/* Restituisce l'orientamento dello schermo.
		 */
	    
	    int W = getWidth(context);
	    int H = getHeight(context);
	    return (W>H?Configuration.ORIENTATION_LANDSCAPE:(W<H?Configuration.ORIENTATION_PORTRAIT:(W==H?Configuration.ORIENTATION_SQUARE:Configuration.ORIENTATION_UNDEFINED)));
	}
	
	public static String getOrientationText(Context context){
        String s;
        switch(getOrientation(context)){
        	case Configuration.ORIENTATION_LANDSCAPE:
        		s = "Landscape";
        		break;
        	case Configuration.ORIENTATION_PORTRAIT:
        		s = "Portrait";
        		break;
        	case Configuration.ORIENTATION_SQUARE:
        		s = "Square";
        		break;
        	default:
        		s = "Undefined";
        }
        return s;
	}
	
	/**
	 * setRequestedOrientation expects ActivityInfo.SCREEN_ORIENTATION_* constants, not the
	 * Configuration.ORIENTATION_* values returned by getOrientation.
	 */
	public static void setScreenOrientation(Activity activity, int requestedOrientation) {
		
		/* Imposta l'orientamento dello schermo.
		 */
		
		activity.setRequestedOrientation(requestedOrientation);
	}
	
	
	public static int getScreenLayout(Context context){
		
		/* Restituisce il layout dello schermo.
		 */
		
		int result = 0;
	    // Before API 4 the result is SCREENLAYOUT_SIZE_UNDEFINED; from then on only the size bits
	    // of screenLayout are kept by the mask.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) result = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
	    else{
	    	Configuration config = context.getResources().getConfiguration();
	    	result = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    }
	    return result;
	}
	
	public static String getScreenLayoutText(Context context){
        String s;
        switch(getScreenLayout(context)){
        	case Configuration.SCREENLAYOUT_SIZE_SMALL:
        		s = "Small";
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        		s = "Normal";
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_LARGE:
        		s = "Large";
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        		s = "X-Large";
        		break;
        	default:
        		s = "Undefined";
        }
        return s;
	}
	
	/**
	 * Returns 0 before API 4. Otherwise returns densityDpi, for example 160 on a medium-density
	 * screen.
	 */
	public static int getScreenDPI(Context context){
		
		/* Restituisce la densità dello schermo.
		 */
		
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) return 0;
	    else{
	    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    	return metrics.densityDpi;
	    }
	}
	
	public static String getScreenDPIText(Context context){
        String s;
        int dpi = getScreenDPI(context);
        // The ranges are up to 120 for LDPI, up to 160 for MDPI, and up to 240 for HDPI; anything
        // above is labelled XHDPI, so 320 and 480 both give "XHDPI". A tvdpi screen at 213 gives
        // "HDPI", and 0 gives an empty string.
        if (dpi > 0 && dpi <= DisplayMetrics.DENSITY_LOW) s = "LDPI";
        else if (dpi > DisplayMetrics.DENSITY_LOW && dpi <= DisplayMetrics.DENSITY_MEDIUM) s = "MDPI";
        else if (dpi > DisplayMetrics.DENSITY_MEDIUM && dpi <= DisplayMetrics.DENSITY_HIGH) s = "HDPI";
        else if (dpi > DisplayMetrics.DENSITY_HIGH) s = "XHDPI";
		else s= "";
        return s;
	}
	
	
	public static void setAlarm(Context context, int appWidgetId, boolean stop, String URI_SCHEME, int refreshSeconds) {
		
		/* Imposta la scadenza dell'allarme di aggiornamento.
		 */
		
		Intent widgetUpdate = new Intent();
		widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate,
		PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (!stop){
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
			SystemClock.elapsedRealtime(),
			refreshSeconds * 1000, newPending);
		}
		else alarms.cancel(newPending);
	}
	
	/**
	 * The activity branch sets no action, data or extras, so with request code 0 every widget gets
	 * the same PendingIntent for a given class. The broadcast branch adds the action, the widget
	 * id extra and a per-widget data URI, which keeps the intents of different widgets distinct.
	 */
	public static PendingIntent makePendingIntent(Context context, int widgetId, Class<?> objClass, Boolean getActivity, String action, String URI_SCHEME, int pendingIntentFlags) {
		
		/* Crea il PendingIntent per la launch di Activity o Broadcast.
		 */
		
		PendingIntent pendingIntent;
		Intent intent = new Intent(context, objClass);
		if (getActivity) pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);
		else{
			intent.setAction(action);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/#open"),String.valueOf(widgetId)));
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags);
		}
		return pendingIntent;
	}
	
	
	/**
	 * Runs the network request on the calling thread. On the main thread of newer Android versions
	 * this throws, the exception is logged, and the list comes back empty. Any null filter
	 * argument also ends in the catch. Results collected before an error are still returned.
	 */
	public static ArrayList<String> BingSearchImages(Context mContext, String Text, Integer MaxResults, String ImageSize, String AspectRatio, String Style, String BingAppID) {
		
		/* Utilizza le API di Bing Search per cercare le immagini.
		 * Occorre un AppId Bing registrato.
		 * 
		 * Parametri: Text = descrizione immagini da cercare
		 * 			  MaxResults = numero massimo di immagini da recuperare
		 * 			  ImageSize = filtro dimensione
		 * 			  AspectRatio = filtro proporzioni
		 * 			  Style = filtro stile
		 * 			  BingAppID = chiave registrata Bing
		 */
		
		ArrayList<String> ret = new ArrayList<String>();
		
		// The text is lowercased in the default locale, some punctuation becomes spaces, and some
		// accented vowels lose their accents. It is then URL-encoded and "+" is turned into %20.
		// Example: "Tramonto, Mare" becomes "tramonto  mare" and then "tramonto%20%20mare".
		try {
			//Bing Search URL
			String query = "http://api.bing.net/xml.aspx?AppId=" + BingAppID + "&Query=" + URLEncoder.encode(Text.toLowerCase().replace("'", " ").replace("@", " ").replace("-", " ").replace("_", " ").replace(".", " ").replace(",", " ").replace("à", "a").replace("á", "a").replace("è", "e").replace("é", "e").replace("ì", "i").replace("í", "i").replace("ò", "o").replace("ó", "o").replace("ù", "u").replace("ç", "c"), "UTF-8").replace("+", "%20") + "&Sources=Image&image.count=" + MaxResults + "&adult=off";
			// Each filter is appended as its own image.filters parameter when it is not empty.
			if (!ImageSize.equals(""))
				query = query + "&image.filters=size:" + ImageSize;
			if (!AspectRatio.equals(""))
				query = query + "&image.filters=aspect:" + AspectRatio;
			if (!Style.equals(""))
				query = query + "&image.filters=style:" + Style;
			//Prendo il file XML con i risultati
			URL url = new URL(query);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String str;
			String XMLfile = "";
			while ((str = in.readLine()) != null) {  
				// Lines are joined without separators, so a tag split across lines is still found.
				XMLfile = XMLfile + str;
			}
			in.close();
			//Cerco gli url delle immagini
			int posIni = XMLfile.indexOf("<mms:MediaUrl>", 0);
			while (posIni >= 0){
				if (posIni >= 0){
					int posEnd = XMLfile.indexOf("</mms:MediaUrl>", posIni);
					if (posEnd >= 0){
						// 14 is the length of the opening tag "<mms:MediaUrl>", so the substring
						// starts right after it.
						ret.add(XMLfile.substring(posIni + 14, posEnd));
						// The next search starts at the closing tag. The loop ends when no further
						// opening tag exists, or when an opening tag has no closing tag.
						posIni = XMLfile.indexOf("<mms:MediaUrl>", posEnd);
					}
					else break;
				}
			}
		}
		catch (Exception e) {
			Log.e(LOG_TAG + "_BingSearchImages","Generic error: " + e.getMessage());
		}
		return ret;
	}
	
	
	/**
	 * A malformed URL is logged and the method returns. For images, the stream is decoded and
	 * re-encoded as PNG; PNG is lossless, so the 75 quality is ignored. Other files are buffered
	 * whole in memory and then written. The output file is created before the body is read, so a
	 * failed image decode leaves it empty. HTTP error statuses make getInputStream throw, and the
	 * error is logged.
	 */
	public static void DownloadFile(String fileUrl, String fileOut, Boolean IsImage){
		
		/* Esegue il download di un file.
		 */
		
		URL myFileUrl = null;          
		try {
			myFileUrl = new URL(fileUrl);
		} 
		catch (MalformedURLException e) {
			Log.e(LOG_TAG + "_DownloadFile","Malformed URL!!!");
			return;
		}
		try {
			HttpURLConnection conn= (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(fileOut);
			if (fos != null){
				if (IsImage){
					//Crea l'immagine
					Bitmap bmImg = BitmapFactory.decodeStream(is);
					//Salva l'immagine su disco
					if (bmImg != null){
						bmImg.compress(Bitmap.CompressFormat.PNG, 75, fos);
						bmImg.recycle();
					}
				}
				else{
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer bab = new ByteArrayBuffer(64);
					int current = 0;
					while((current = bis.read()) != -1){
						bab.append((byte)current);
					}
					fos.write(bab.toByteArray());
				}
				fos.close();
			}
		} 
		catch (IOException e) {
			Log.e(LOG_TAG + "_DownloadFile","IOException!!!");
		}
	}
	
	
	/**
	 * Recurses into the children first, then removes them. Only background drawables have their
	 * callbacks cleared. AdapterView subclasses throw UnsupportedOperationException on
	 * removeAllViews, and that exception is swallowed.
	 */
	public static void unbindDrawables(View view) {
		
		/* Rilascia le risorse grafiche.
		 */
		
		if (view == null) return;
	    if (view.getBackground() != null) view.getBackground().setCallback(null);
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        try{
	        	((ViewGroup) view).removeAllViews();
	        }
	        catch(Exception ex){}
	    }
	}
	
}
