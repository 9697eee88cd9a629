/*
 * Registers fixed StatFs figures for the four storage directories and sets available memory on the
 * shadowed activity manager, so that every test starts from the same host. It also confirms
 * dialogs and then drains the main looper, and reads span colours out of styled text for colour
 * checks.
 */
package privarel.sysinfowidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import java.io.File;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What the tests' host reports: disk and memory figures (Robolectric's StatFs answers 0 unasked). */
final class Host {
	/**
	 * 1,048,576 bytes; the int product fits well within range before it widens to long.
	 */
	static final long MB = 1024 * 1024;

	/** Registers a disk of totalMB with freeBytes free (a multiple of StatFs' 4096-byte block). */
	static void disk(File dir, long totalMB, long freeBytes) {
		int block = ShadowStatFs.BLOCK_SIZE;
		// Free and available are both set to freeBytes; the counts are blocks, for example 100 MB
		// total gives 104,857,600 / 4096 = 25,600 blocks.
		ShadowStatFs.registerStats(dir, (int) (totalMB * MB / block), (int) (freeBytes / block), (int) (freeBytes / block));
	}

	/** System 1 GB (512 MB free), SD card 100 MB (8,192,000 bytes free), data 2 GB (1.5 GB free), cache 200 MB (50 MB free). */
	static void disks(Context context) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		disk(Environment.getRootDirectory(), 1024, 512 * MB);
		disk(Environment.getExternalStorageDirectory(), 100, 8192000);
		disk(Environment.getDataDirectory(), 2048, 1536 * MB);
		disk(Environment.getDownloadCacheDirectory(), 200, 50 * MB);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Only availMem is set; totalMem keeps its default.
		memory.availMem = 300 * MB;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** Taps a dialog's positive button; the dialog hands the click on through the main looper. */
	static void clickYes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the looper lets whatever the click posted, such as the next dialog or a toast,
		// happen before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour of the span that covers the first occurrence of part in text, or 0 if none. */
	static int colorOf(CharSequence text, String part) {
		// The loop returns on its first pass, so only the first span that getSpans reports counts.
		int at = text.toString().indexOf(part);
		for (ForegroundColorSpan span : ((Spanned) text).getSpans(at, at + part.length(), ForegroundColorSpan.class))
			return span.getForegroundColor();
		return 0;
	}
}
