/*
 * Launches the details activity against the fixed disks and the 300 MB of free memory that
 * Host.disks registers, and checks row text, bar progress, percentages and colours. Other tests
 * send battery broadcasts, tap rows and menu items, confirm dialogs through Host.clickYes, then
 * read which activity, toast or dialog followed. Preferences are committed before launch because
 * the activity reads them during setup. Started activities, toasts and dialogs are read as the
 * latest one, so each check must come straight after the action that produced it.
 */
package privarel.sysinfowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private Application context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Runs before each test so that every launch finds the same disk and memory figures; tests
		// that need other figures override them afterwards.
		Host.disks(context);
	}

	/**
	 * One second of main-looper time lets the step-by-step bar fill finish before any value is
	 * read.
	 */
	private ActivityController<SysInfoDetails> launch() {
		ActivityController<SysInfoDetails> controller = Robolectric.buildActivity(SysInfoDetails.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller;
	}

	private static String text(SysInfoDetails details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	private static int progress(SysInfoDetails details, int id) {
		return ((ProgressBar) details.findViewById(id)).getProgress();
	}

	/**
	 * Returns the latest dialog, which is the item's own dialog only if the item opens one.
	 */
	private static AlertDialog clickMenu(SysInfoDetails details, int id) {
		shadowOf(details).clickMenuItem(id);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void d1_rowsShowFiguresAndBarsFillStepByStep() {
		// Built without launch() so that the bar can be sampled after only 1 ms, partway through
		// its fill.
		SysInfoDetails details = Robolectric.buildActivity(SysInfoDetails.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		int first = progress(details, R.id.details_PrgBarSS);
		// Mid-fill, the system bar must be above 0 and still below its final 50.
		assertTrue(first > 0 && first < 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The figures follow Host.disks; the SD card's 8,192,000 free bytes show as 7.81 MB.
		assertEquals("System storage\n512 MB free / 1 GB total", text(details, R.id.details_txtSS));
		assertEquals("SD card\n7.81 MB free / 100 MB total", text(details, R.id.details_txtSD));
		assertEquals("Internal storage\n1.5 GB free / 2 GB total", text(details, R.id.details_txtIS));
		assertEquals("System cache\n50 MB free / 200 MB total", text(details, R.id.details_txtSC));
		// Only the free part is fixed; total RAM depends on the machine running the test, so the
		// rest of the text is not compared.
		assertTrue(text(details, R.id.details_txtRAM).startsWith("RAM\n300 MB free / "));
		// readTotalRAM's figure times 1024 gives bytes, from which the expected RAM percentage is
		// computed below.
		long totalRam = Utility.readTotalRAM() * 1024;
		// The third column is the used percentage, rounded down: SD is (104,857,600 - 8,192,000) /
		// 104,857,600 = 92.2, giving 92; system 512 of 1024 MB used gives 50; data 512 of 2048
		// gives 25; cache 150 of 200 gives 75.
		int[][] rows = { { R.id.details_PrgBarSS, R.id.details_txtPercSS, 50 }, { R.id.details_PrgBarSD, R.id.details_txtPercSD, 92 },
				{ R.id.details_PrgBarIS, R.id.details_txtPercIS, 25 }, { R.id.details_PrgBarSC, R.id.details_txtPercSC, 75 },
				{ R.id.details_PrgBarRAM, R.id.details_txtPercRAM, (int) ((totalRam - 300 * Host.MB) * 100 / totalRam) } };
		for (int[] row : rows) {
			assertEquals(row[2], progress(details, row[0]));
			assertEquals(row[2] + "%", text(details, row[1]));
		}
		// The SD free figure takes the same colour the widget uses for low free space; the default
		// theme is a black background with white text.
		assertEquals(0xFFFC0000, Host.colorOf(((TextView) details.findViewById(R.id.details_txtSD)).getText(), "7.81 MB"));
		assertEquals(Color.BLACK, ((ColorDrawable) details.findViewById(R.id.details_Layout).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) details.findViewById(R.id.details_txtSS)).getCurrentTextColor());
	}

	@Test
	public void d1_themeAndFreePercentage() {
		// Theme 1 with free percentages instead of used ones, committed before launch so that
		// setup reads them.
		prefs.edit().putString("Theme_Details", "1").putBoolean("FreePerc_Details", true).commit();
		SysInfoDetails details = launch().get();
		assertEquals(Color.WHITE, ((ColorDrawable) details.findViewById(R.id.details_Layout).getBackground()).getColor());
		// Under this theme the row backgrounds are state-list drawables.
		assertTrue(details.findViewById(R.id.details_LayoutSS).getBackground() instanceof StateListDrawable);
		assertEquals(Color.BLACK, ((TextView) details.findViewById(R.id.details_txtSS)).getCurrentTextColor());
		assertEquals(0xFF0285FF, Host.colorOf(((TextView) details.findViewById(R.id.details_txtSS)).getText(), "1 GB"));
		// 8 matches 100 minus the used 92, and the data row's 75 is 100 minus 25.
		assertEquals(8, progress(details, R.id.details_PrgBarSD));
		assertEquals("75%", text(details, R.id.details_txtPercIS));
	}

	@Test
	public void d1_missingCardHidesItsBar() {
		// This runs after setUp mounted the card, so the launch sees the card as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SysInfoDetails details = launch().get();
		assertEquals("SD card\nSD card not present", text(details, R.id.details_txtSD));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.details_PrgBarSD).getVisibility());
	}

	@Test
	public void d2_batteryRowFromBroadcast() {
		SysInfoDetails details = launch().get();
		// Level 45 of scale 50 is 90%; voltage 4200 shows as 4.2V, and temperature 455 shows as
		// 45.5°C, which is 113.9°F.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_FULL).putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra("voltage", 4200).putExtra("temperature", 455).putExtra("technology", "Li-ion"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CharSequence battery = ((TextView) details.findViewById(R.id.details_txtBattery)).getText();
		assertEquals("Battery\nStatus: Full\nHealth: Good\nVoltage: 4.2V\nTemperature: 45.5°C / 113.9°F\nTechnology: Li-ion",
				battery.toString());
		assertEquals(0xFFFF6A00, Host.colorOf(battery, "45.5°C"));
		// The bar only moves on the next refresh's animation; the level is kept for it.
		shadowOf(details).clickMenuItem(R.id.menu_refresh);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(90, progress(details, R.id.details_PrgBarBattery));
		CharSequence level = ((TextView) details.findViewById(R.id.details_txtPercBattery)).getText();
		assertEquals("90%", level.toString());
		assertEquals(Color.GREEN, Host.colorOf(level, "90%"));
	}

	@Test
	public void d3_newsBoxOnlyOnANewVersion() {
		// The first launch finds no stored version, so it shows News and stores "1.0".
		launch();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(news).getTitle().toString());
		assertEquals("1.0", prefs.getString("Version", ""));
		// Yes on News opens About, and Yes on About opens News again, so the two dialogs lead to
		// each other.
		Host.clickYes(news);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About...", shadowOf(about).getTitle().toString());
		Host.clickYes(about);
		assertEquals("News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// After the reset, a null latest dialog proves that the second launch, with the version
		// already stored, showed nothing.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void d4_rowTapsOpenSystemScreens() {
		SysInfoDetails details = launch().get();
		// getNextStartedActivity pops started intents in order, so each check must follow its own
		// click.
		details.findViewById(R.id.details_LayoutSS).performClick();
		assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
		details.findViewById(R.id.details_LayoutSD).performClick();
		assertEquals(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
		details.findViewById(R.id.details_LayoutIS).performClick();
		assertEquals(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
		details.findViewById(R.id.details_LayoutBattery).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(context).getNextStartedActivity().getAction());
		details.findViewById(R.id.details_LayoutSC).performClick();
		// The cache row opens the separate privarel.sysinfoapplications package.
		assertEquals("privarel.sysinfoapplications", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void d4_missingScreensFallBack() {
		SysInfoDetails details = launch().get();
		// Only these two intents resolve; with checkActivities on, starting an intent that does
		// not resolve throws, which drives the app into its fallbacks.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=privarel.sysinfoapplications"));
		Intent deviceInfo = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
		for (Intent intent : new Intent[] { market, deviceInfo }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "system";
			info.activityInfo.name = "Screen";
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
		}
		shadowOf(context).checkActivities(true);
		// The companion package does not resolve, so the app toasts and opens its market listing
		// instead.
		details.findViewById(R.id.details_LayoutSC).performClick();
		assertEquals("SysInfo Applications is not installed", ShadowToast.getTextOfLatestToast());
		assertEquals(market.getData(), shadowOf(context).getNextStartedActivity().getData());
		// The power-usage screen does not resolve either, so the battery row falls back to
		// device-info settings.
		details.findViewById(R.id.details_LayoutBattery).performClick();
		assertEquals(deviceInfo.getAction(), shadowOf(context).getNextStartedActivity().getAction());
	}

	@Test
	public void d5_menuRefreshSettingsApplicationsDonate() {
		// An account name with '@' becomes the client id appended to the donation address.
		shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
		SysInfoDetails details = launch().get();
		// The cache disk is changed after launch to show that a refresh re-reads StatFs: 5 MB free
		// of 200 MB.
		Host.disk(Environment.getDownloadCacheDirectory(), 200, 5 * Host.MB);
		shadowOf(details).clickMenuItem(R.id.menu_refresh);
		assertEquals("System cache\n5 MB free / 200 MB total", text(details, R.id.details_txtSC));

		shadowOf(details).clickMenuItem(R.id.menu_settings);
		assertEquals(Settings.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		shadowOf(details).clickMenuItem(R.id.menu_applications);
		assertEquals("privarel.sysinfoapplications", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());

		AlertDialog donate = clickMenu(details, R.id.menu_donate);
		assertEquals("Do you want to make a donation?", message(donate));
		Host.clickYes(donate);
		Intent page = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page address is the app_donate string followed directly by the id from
		// Utility.GetClientId.
		assertEquals(context.getString(R.string.app_donate) + "user@example.com", page.getDataString());
		assertEquals("Loading the donation page…", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clientIdFallsBackFromEmailToPhoneToAndroidId() {
		Secure.putString(context.getContentResolver(), Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", Utility.GetClientId(context));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
		assertEquals("5550100", Utility.GetClientId(context));
		// Only a name with '@' counts; the last such Google account wins.
		shadowOf(AccountManager.get(context)).addAccount(new Account("nickname", "com.google"));
		assertEquals("5550100", Utility.GetClientId(context));
		// An '@' name under another account type still beats the phone number; a later Google
		// account then takes over.
		shadowOf(AccountManager.get(context)).addAccount(new Account("other@example.com", "com.other"));
		assertEquals("other@example.com", Utility.GetClientId(context));
		shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
		assertEquals("me@example.com", Utility.GetClientId(context));
	}

	@Test
	public void d6_activationRefusedByTheServer() throws Exception {
		// The activation request must reach this server on its fixed port; the assertions show
		// that it refuses.
		HttpServer server = activation.ActivationServer.start(activation.ActivationServer.PORT);
		try {
			SysInfoDetails details = launch().get();
			AlertDialog ask = clickMenu(details, R.id.menu_activate);
			assertEquals("Do you want to activate the application?", message(ask));
			Host.clickYes(ask);
			assertEquals("The application is not activated.", message(ShadowAlertDialog.getLatestAlertDialog()));
			// A default of true proves that Activate was written as false, not merely left absent.
			assertFalse(prefs.getBoolean("Activate", true));
		} finally {
			// Stopped in finally so that the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void d6_alreadyActivated() {
		// No server runs here, so the message can only come from the stored flag.
		prefs.edit().putBoolean("Activate", true).commit();
		AlertDialog dialog = clickMenu(launch().get(), R.id.menu_activate);
		assertEquals("The application is already activated.", message(dialog));
	}

	@Test
	public void d7_adBannerUnlessActivatedAndWidgetsRefreshedOnLeaving() {
		// Placed before launch so that leaving the activity has a widget to refresh.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(SysInfoProvider.class, R.layout.widget_black);
		ActivityController<SysInfoDetails> controller = launch();
		LinearLayout layout = controller.get().findViewById(R.id.details_Layout);
		// The ad banner is the last child of the details layout.
		View ad = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());

		// Activation hides the ad on the next refresh, while turning SS_Widget off only shows once
		// pause pushes a widget update.
		prefs.edit().putBoolean("Activate", true).putBoolean("SS_Widget", false).commit();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.GONE, ad.getVisibility());
		controller.pause();
		TextView widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.widget_txt);
		// The missing System section proves that pause rebuilt the widget using the new
		// preference.
		assertFalse(widget.getText().toString().contains("System"));
	}
}
