/*
 * Exercises the settings activity: default values and click listeners of each key, the refresh
 * seek-bar dialog, export and import through SysInfoWidget/Settings.cfg on external storage, reset
 * and the About box. Rows are opened by clicking their list position, the resulting dialog is
 * taken as the latest one, and Host.clickYes confirms it. Each open() builds a new activity, so it
 * reads the preferences as they stand. Export lines have the form key;value;type.
 */
package privarel.sysinfowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.ads.AdView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;
	private File file;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The one file that both export and import use, under the shadowed external storage
		// directory.
		file = new File(Environment.getExternalStorageDirectory(), "SysInfoWidget/Settings.cfg");
	}

	private Settings open() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** Taps the preference's row in the list and returns the dialog that opens. */
	private static AlertDialog tap(Settings settings, String key) {
		// Clicking the matching adapter position takes the same path as a tap and opens that
		// preference's dialog; if no row has the key, nothing is clicked and an earlier dialog, or
		// null, comes back.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference preference && key.equals(preference.getKey()))
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Depth-first search that returns the first view of the type, the starting view included, or
	 * null if there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup group)
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void s1_everyKeyWithTheCodesDefaultsAndAnAd() {
		Settings settings = open();
		for (String key : new String[] { "Theme_Widget", "TextColor_Widget", "TotColor_Widget", "FreeColor_Widget", "Theme_Details" })
			assertEquals(key, "0", ((ListPreference) settings.findPreference(key)).getValue());
		for (String key : new String[] { "Decimals_Widget", "SS_Widget", "SD_Widget", "IS_Widget", "SC_Widget" })
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		for (String key : new String[] { "OnlyFree_Widget", "RAM_Widget", "Battery_Widget", "FreePerc_Details" })
			assertFalse(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		assertTrue(settings.findPreference("Refresh_Widget") instanceof SeekBarPreference);
		for (String key : new String[] { "exportprefs", "importprefs", "reset", "about" })
			assertTrue(key, settings.findPreference(key).getOnPreferenceClickListener() == settings);
		assertTrue(find(settings.findViewById(R.id.settings_layout), AdView.class).isShown());

		prefs.edit().putBoolean("Activate", true).commit();
		// A fresh open after activation shows no ad view at all.
		assertNull(find(open().findViewById(R.id.settings_layout), AdView.class));
	}

	@Test
	public void s2_refreshIntervalOnASeekBar() {
		prefs.edit().putInt("Refresh_Widget", 120).commit();
		Settings settings = open();
		AlertDialog dialog = tap(settings, "Refresh_Widget");
		SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The bar runs from 0 to 3600 seconds and starts at the stored 120.
		assertEquals(3600, bar.getMax());
		assertEquals(120, bar.getProgress());
		bar.setProgress(300);
		LinearLayout layout = (LinearLayout) bar.getParent();
		// The second child beside the bar shows the live value with an " s" suffix.
		assertEquals("300 s", ((TextView) layout.getChildAt(1)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves the stored 120 in place even though the bar moved to 300.
		assertEquals(120, prefs.getInt("Refresh_Widget", 0));

		dialog = tap(settings, "Refresh_Widget");
		find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(45);
		Host.clickYes(dialog);
		assertEquals(45, prefs.getInt("Refresh_Widget", 0));
	}

	@Test
	public void s3_exportWritesEveryPreference() throws Exception {
		prefs.edit().putInt("Refresh_Widget", 120).putString("Theme_Widget", "2").putBoolean("RAM_Widget", true)
				.putString("Version", "1.0").commit();
		Host.clickYes(tap(open(), "exportprefs"));
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.contains("Refresh_Widget;120;Integer"));
		assertTrue(lines.contains("Theme_Widget;2;String"));
		assertTrue(lines.contains("RAM_Widget;true;Boolean"));
		// Version is stored but left out of the export.
		assertFalse(lines.toString().contains("Version"));
		assertEquals("Settings exported to " + file.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void s3_exportFailureToastsTheError() throws Exception {
		// A plain file is written where the SysInfoWidget directory would go, so creating the
		// export file fails.
		file.getParentFile().getParentFile().mkdirs();
		Files.write(file.getParentFile().toPath(), new byte[0]);
		Host.clickYes(tap(open(), "exportprefs"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
	}

	@Test
	public void s4_importRestoresTypedLinesAndSkipsTheRest() throws Exception {
		file.getParentFile().mkdirs();
		// 0x5A is read as 90, so integers accept hex; the Version and ProActivated lines are not
		// applied, a line with no separators and one with four fields are skipped, and the Float
		// type is not restored.
		Files.write(file.toPath(), List.of("Refresh_Widget;0x5A;Integer", "Theme_Widget;3;String", "RAM_Widget;true;Boolean",
				"Version;9.9;String", "ProActivated;true;Boolean", "malformed", "Note;a;b;String", "Scale;1.5;Float"));
		prefs.edit().putString("Old", "x").putString("Version", "1.0").commit();
		Settings settings = open();
		Host.clickYes(tap(settings, "importprefs"));
		assertEquals(90, prefs.getInt("Refresh_Widget", 0));
		assertEquals("3", prefs.getString("Theme_Widget", ""));
		assertTrue(prefs.getBoolean("RAM_Widget", false));
		// Old and the previously stored Version disappear too, so the import starts from cleared
		// preferences.
		for (String gone : new String[] { "Old", "Version", "ProActivated", "Note", "Scale" })
			assertFalse(gone, prefs.contains(gone));
		assertEquals("Settings imported", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void s4_badIntegerEndsTheImport() throws Exception {
		file.getParentFile().mkdirs();
		// "ten" does not parse, and the Theme_Widget line after it is never applied: import stops
		// at the first bad integer.
		Files.write(file.toPath(), List.of("Refresh_Widget;ten;Integer", "Theme_Widget;3;String"));
		Host.clickYes(tap(open(), "importprefs"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed: "));
		assertFalse(prefs.contains("Theme_Widget"));
	}

	@Test
	public void s5_resetClearsEverything() {
		prefs.edit().putBoolean("Activate", true).putInt("Refresh_Widget", 5).commit();
		Settings settings = open();
		Host.clickYes(tap(settings, "reset"));
		assertTrue(prefs.getAll().isEmpty());
		// Both reset and import finish the activity after they change the preferences.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void s6_aboutBoxSwapsToTheNews() {
		AlertDialog about = tap(open(), "about");
		assertEquals("About...", shadowOf(about).getTitle().toString());
		Host.clickYes(about);
		assertEquals("News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
