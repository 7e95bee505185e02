package com.telnevia.exchange.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnevia.exchange.R;

/**
 * Date picker dialog for text in the "2011年1月1日" form. The picker starts at initDateTime, the
 * title follows the picked date, and "设置" writes it into the given EditText.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private DatePicker datePicker;
	private AlertDialog ad;
	private String dateTime;
	private String initDateTime;
	private Activity activity;
	
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}
	
	public void datePicKDialog(final EditText inputDate) {
		LinearLayout dateLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);
		// initDateTime is split the same way UserCenterInfo splits the birthday text.
		String date = spliteString(initDateTime, "日", "index", "front");
		String monthDay = spliteString(date, "年", "index", "back");
		datePicker.init(Integer.parseInt(spliteString(date, "年", "index", "front")),
				Integer.parseInt(spliteString(monthDay, "月", "index", "front")) - 1,
				Integer.parseInt(spliteString(monthDay, "月", "index", "back")), this);
		ad = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
					}
				})
				.setNegativeButton("取消", null).show();
		onDateChanged(datePicker, 0, 0, 0);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		dateTime = datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月"
				+ datePicker.getDayOfMonth() + "日";
		ad.setTitle(dateTime);
	}
	
	/**
	 * The part of srcStr before ("front") or after ("back") the first pattern; every caller passes
	 * "index" (first) for indexOrLast. Without the pattern, "front" gives the whole string and "back"
	 * gives "". For example ("1990年12月5日", "年", "index", "back") gives "12月5日".
	 */
	public static String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack) {
		int loc = srcStr.indexOf(pattern);
		if (frontOrBack.equalsIgnoreCase("front"))
			return loc == -1 ? srcStr : srcStr.substring(0, loc);
		return loc == -1 ? "" : srcStr.substring(loc + pattern.length());
	}
}
