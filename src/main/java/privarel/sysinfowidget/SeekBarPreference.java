/*
 * Lets the user pick a whole number between a minimum and a maximum in a dialog, and stores it as
 * an int preference. The constructor reads the limits, default, message and suffix from XML
 * attributes. onCreateDialogView loads the stored value and builds the dialog. The seek bar
 * listener keeps mValue in step with the bar, and onDialogClosed saves it only when the dialog is
 * confirmed.
 */
package privarel.sysinfowidget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Standard attributes are read from the android namespace; only min comes from the app's own
	 * namespace.
	 */
	private static final String androidns="http://schemas.android.com/apk/res/android";
	private static final String myappns="http://schemas.android.com/apk/res/privarel.sysinfowidget";

	private SeekBar mSeekBar;
	private TextView mSplashText,mValueText;
	private Context mContext;
	
	private String mDialogMessage, mSuffix;
	/**
	 * mValue is the current choice; it changes while the user drags, so it can hold an unsaved
	 * value until the dialog closes.
	 */
	private int mDefault, mMin, mMax, mValue=0;
	
	public SeekBarPreference(Context context, AttributeSet attrs) { 
		super(context,attrs); 
		mContext = context;
		
		mDialogMessage = attrs.getAttributeValue(androidns,"dialogMessage");
		mSuffix = attrs.getAttributeValue(androidns,"text");
		mDefault = attrs.getAttributeIntValue(androidns,"defaultValue", 0);
		mMin = attrs.getAttributeIntValue(myappns,"min", 0);
		mMax = attrs.getAttributeIntValue(androidns,"max", 100);
		
		if(mDialogMessage == null) { mDialogMessage = ""; } 		
		if(mSuffix == null) { mSuffix = ""; }
	} 
	
	@Override 
	protected View onCreateDialogView() {
		// Reloading from storage each time the dialog opens drops any value left over from a
		// dragged but cancelled dialog.
		if (shouldPersist()) { mValue = getPersistedInt(mDefault); }
		
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		mSplashText = new TextView(mContext);

		if(mDialogMessage != null) {
			mSplashText.setText(mDialogMessage);
		}
		layout.addView(mSplashText);

		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(32);
		mValueText.setText(String.valueOf(mValue) + mSuffix);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mValueText,params);

		mSeekBar = new SeekBar(mContext);
		mSeekBar.setPadding(10, 0, 10, 0);
		// A seek bar always counts from zero, so its range is shifted by mMin: with min 5 and max
		// 60 the bar runs 0 to 55, and progress p stands for 5 + p.
		mSeekBar.setMax(mMax - mMin);
		mSeekBar.setProgress(mValue-mMin);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));      
		return layout;
	}

	@Override 
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if(positiveResult) {
			if(shouldPersist()) { persistInt(mValue); }
			notifyChanged();
		}
	}
	
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Undoes the mMin shift made when the dialog was built, so mValue and the label show the
		// real value.
		mValue = mMin + value;
		mValueText.setText(String.valueOf(mValue) + mSuffix);
	}
	
	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}
}
