/*
 * Drives SysInfoProvider through Robolectric's app widget shadow: placing a widget runs an update
 * whose text is read from widget_txt, using the disks and memory from Host.disks. The tests cover
 * which sections show under each preference, theme colours, the battery receiver the provider
 * keeps in a static field, the refresh alarm chain and the tap that opens details. Preferences are
 * committed before place() because the update reads them at that point.
 */
package privarel.sysinfowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application context;
	private SharedPreferences prefs;
	private AppWidgetManager widgets;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		widgets = AppWidgetManager.getInstance(context);
		alarms = shadowOf((AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE));
		// Static fields persist between tests in the same sandbox, so a receiver or status left by
		// an earlier test would otherwise be seen.
		SysInfoProvider.batteryLevelReceiver = null;
		SysInfoProvider.strBattStatus = "";
		Host.disks(context);
	}

	private int place() {
		return shadowOf(widgets).createWidget(SysInfoProvider.class, R.layout.widget_black);
	}

	private CharSequence text(int widgetId) {
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_txt)).getText();
	}

	@Test
	public void w1_storageSectionsWithFreeOverTotal() {
		CharSequence text = text(place());
		// With decimals on, SD's 8,192,000 bytes shows as 7.8MB, while exact figures such as 512MB
		// carry no fraction.
		assertEquals("System\n512MB/1GB\nSD card\n7.8MB/100MB\nInternal\n1.5GB/2GB\nCache\n50MB/200MB\n", text.toString());
		// By default, free figures are green and totals are cyan.
		assertEquals(Color.GREEN, Host.colorOf(text, "512MB"));
		assertEquals(Color.CYAN, Host.colorOf(text, "1GB"));
		// 8,192,000 bytes free is under the 10,000,000-byte line: red.
		assertEquals(0xFFFC0000, Host.colorOf(text, "7.8MB"));
	}

	@Test
	public void w1_togglesOnlyFreeDecimalsRamAndMissingCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		prefs.edit().putBoolean("SS_Widget", false).putBoolean("IS_Widget", false).putBoolean("RAM_Widget", true)
				.putBoolean("OnlyFree_Widget", true).putBoolean("Decimals_Widget", false).commit();
		String text = text(place()).toString();
		// OnlyFree shows the free figure alone; the unmounted card reads "Not present", and RAM
		// shows its 300 MB free.
		assertEquals("SD card\nNot present\nCache\n50 MB\nRAM\n300 MB\n", text);
	}

	@Test
	public void w2_themeLayoutAndColours() {
		// As the assertions show, theme 1 with total colour 3 and free colour 5 gives a light
		// background, black text, red totals and blue free figures.
		prefs.edit().putString("Theme_Widget", "1").putString("TotColor_Widget", "3").putString("FreeColor_Widget", "5").commit();
		View view = shadowOf(widgets).getViewFor(place());
		GradientDrawable background = (GradientDrawable) view.getBackground();
		assertEquals(0xEEF0F0F0, background.getColor().getDefaultColor());
		TextView txt = view.findViewById(R.id.widget_txt);
		assertEquals(Color.BLACK, txt.getCurrentTextColor());
		assertEquals(Color.RED, Host.colorOf(txt.getText(), "1GB"));
		assertEquals(Color.BLUE, Host.colorOf(txt.getText(), "512MB"));
		// The white theme's own red for low space.
		assertEquals(0xFFC20400, Host.colorOf(txt.getText(), "7.8MB"));
	}

	@Test
	public void w3_batteryLineFollowsBroadcastsAndIsDropped() {
		prefs.edit().putBoolean("Battery_Widget", true).commit();
		int id = place();
		assertTrue(text(id).toString().endsWith("Battery\nLoading…"));
		// 45 of 50 is 90%, reported as charging.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		CharSequence text = text(id);
		assertTrue(text.toString(), text.toString().endsWith("Battery\nCharging 90%"));
		assertEquals(Color.GREEN, Host.colorOf(text, "90%"));
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100)
				.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		// A 10% level takes the low colour.
		assertEquals(0xFFFC0000, Host.colorOf(text(id), "10%"));

		// The receiver is saved first so that its later absence from the registered receivers can
		// be checked.
		BroadcastReceiver receiver = SysInfoProvider.batteryLevelReceiver;
		prefs.edit().putBoolean("Battery_Widget", false).commit();
		// With the preference off, an update unregisters the receiver and clears the static field.
		SysInfoProvider.updateAppWidgets(context);
		assertNull(SysInfoProvider.batteryLevelReceiver);
		assertTrue(shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).stream()
				.noneMatch(registered -> registered == receiver));
		assertFalse(text(id).toString().contains("Battery"));
	}

	@Test
	public void w4_alarmChainRefreshesAndRearms() throws Exception {
		prefs.edit().putInt("Refresh_Widget", 30).commit();
		int id = place();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Refresh_Widget is in seconds: 30 arms an alarm 30,000 ms ahead, with 2 s of slack for
		// the time the test takes.
		assertEquals(30000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
		prefs.edit().putBoolean("SS_Widget", false).commit();
		// The alarm's broadcast rebuilds the widget with SS off and arms the next alarm.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(text(id).toString().contains("System"));
		assertNotNull(alarms.peekNextScheduledAlarm());

		// A control intent refreshes too.
		prefs.edit().putBoolean("SC_Widget", false).commit();
		new SysInfoProvider().makeControlPendingIntent(context, "refresh", id).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(text(id).toString().contains("Cache"));

		// An interval of 0 ends the chain: after this alarm fires, no new alarm is armed.
		prefs.edit().putInt("Refresh_Widget", 0).commit();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void w4_deletingTheLastWidgetCancelsTheAlarm() {
		// Arms the alarm directly with no widget placed, so the deletion of id 7 leaves no widgets
		// at all.
		SysInfoProvider.setAlarm(context, false);
		assertNotNull(alarms.peekNextScheduledAlarm());
		// The host has removed the widget before it tells the provider.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClassName(context, SysInfoProvider.class.getName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void w5_tapOpensDetails() {
		// widget_LL1 carries the click that starts the details activity.
		shadowOf(widgets).getViewFor(place()).findViewById(R.id.widget_LL1).performClick();
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(SysInfoDetails.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void getDimensioneRules() {
		// The cases trace the outputs: under 1024 stays in bytes; 1536 is 1.5KB with one decimal,
		// or 2KB when the second argument is false; 2048 gives 2.0KB or 2KB depending on the last
		// argument; 150000 / 1024 = 146.48 shows as 146KB; the fourth argument adds a space before
		// the unit.
		assertEquals("1023B", Utility.GetDimensione(1023, true, 1, false, true));
		assertEquals("1023 B", Utility.GetDimensione(1023, true, 1, true, true));
		assertEquals("1.5KB", Utility.GetDimensione(1536, true, 1, false, true));
		assertEquals("2.0KB", Utility.GetDimensione(2048, true, 1, false, false));
		assertEquals("2KB", Utility.GetDimensione(2048, true, 1, false, true));
		assertEquals("146KB", Utility.GetDimensione(150000, true, 1, false, true));
		assertEquals("2KB", Utility.GetDimensione(1536, false, 1, false, true));
		assertEquals("99.5 MB", Utility.GetDimensione((long) (99.5 * Host.MB), true, 2, true, true));
		assertEquals("150MB", Utility.GetDimensione(150 * Host.MB, true, 2, false, true));
		assertEquals("1500.25 GB", Utility.GetDimensione(1500 * 1024 * Host.MB + 256 * Host.MB, true, 2, true, true));
		assertEquals("2GB", Utility.GetDimensione(1536 * Host.MB, false, 2, false, true));
	}
}
