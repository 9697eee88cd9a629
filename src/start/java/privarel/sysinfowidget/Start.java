/*
 * Copies the root filesystem's total, free and usable space onto each of the four directories the
 * app queries through StatFs, and copies /proc/meminfo's available and total memory onto the
 * shadowed activity manager. Both are set before any activity exists, because the screens read
 * them while they set up. Output waits for five seconds of main-looper time, then lists the title,
 * the title of any dialog that is showing, and each row with its percentage, followed by the text
 * of the placed widget.
 */
package privarel.sysinfowidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command (see README): the app in its host, Robolectric. The host is given this machine's
 * disk and memory figures, the launcher intent opens the details screen, one widget is placed, and
 * what the user would see is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File disk = new File("/");
		// registerStats takes counts of ShadowStatFs.BLOCK_SIZE blocks, so each byte figure is
		// divided by that size; for example, a 100 GB disk with 4096-byte blocks gives
		// 107,374,182,400 / 4096 = 26,214,400 blocks.
		long blockSize = ShadowStatFs.BLOCK_SIZE;
		// All four directories get the same root-disk figures, so every storage row describes the
		// one disk.
		for (File dir : new File[] { Environment.getRootDirectory(), Environment.getExternalStorageDirectory(),
				Environment.getDataDirectory(), Environment.getDownloadCacheDirectory() })
			ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / blockSize), (int) (disk.getFreeSpace() / blockSize),
					(int) (disk.getUsableSpace() / blockSize));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// /proc/meminfo gives kB, hence the multiplication by 1024 to get bytes; a key that is not
		// found yields 0.
		memory.availMem = meminfo("MemAvailable:") * 1024;
		memory.totalMem = meminfo("MemTotal:") * 1024;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the package's launch intent, so whatever activity the manifest
		// declares as the entry point is the one started.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity details = Robolectric.buildActivity(launcher, launch).setup().get();
		// Five seconds of looper time lets posted work, such as the bar fill and any startup
		// dialog, run before anything is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("== " + details.getTitle() + " ==");
		// getLatestAlertDialog is null when no dialog was built, hence the null check before
		// printing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("[dialog] " + shadowOf(dialog).getTitle());
		// Each pair is a row's label view and its percentage view; line breaks in the label become
		// spaces so that each row prints on one line.
		for (int[] row : new int[][] { { R.id.details_txtSS, R.id.details_txtPercSS }, { R.id.details_txtSD, R.id.details_txtPercSD },
				{ R.id.details_txtIS, R.id.details_txtPercIS }, { R.id.details_txtSC, R.id.details_txtPercSC },
				{ R.id.details_txtRAM, R.id.details_txtPercRAM }, { R.id.details_txtBattery, R.id.details_txtPercBattery } })
			System.out.println(text(details, row[0]).replace('\n', ' ') + "  " + text(details, row[1]));

		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		// createWidget runs the provider's update for the new id, so widget_txt already holds text
		// when it is read below.
		int widgetId = shadowOf(widgets).createWidget(SysInfoProvider.class, R.layout.widget_black);
		System.out.println("== Widget ==");
		System.out.println(((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_txt)).getText());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the number on the first line that starts with key, formed by stripping every
	 * non-digit; for example, "MemTotal:  16318480 kB" gives 16318480, and no matching line gives
	 * 0.
	 */
	private static long meminfo(String key) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			for (String line; (line = reader.readLine()) != null;)
				if (line.startsWith(key))
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
		}
		return 0;
	}
}
