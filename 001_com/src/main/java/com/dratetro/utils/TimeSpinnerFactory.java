package com.dratetro.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

/**
 * Spinners over the times of a day in 15 minute steps, written in the locale's short time form
 * (e.g. "12:00 AM" in the US locale).
 */
public class TimeSpinnerFactory {

	public static Vector GetTimeValuesInLocaleSpecific15MinuteIncrements() {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
		Vector values = new Vector();
		for (int i = 0; i < 96; i++) {
			values.add(format.format(cal.getTime()));
			cal.add(Calendar.MINUTE, 15);
		}
		return values;
	}

	/**
	 * A spinner over the given values, showing value when it is one of them.
	 */
	public static JSpinner CreateSpinner(String value, Vector values) {
		SpinnerListModel model = new SpinnerListModel(values);
		if (value != null && values.contains(value)) model.setValue(value);
		return new JSpinner(model);
	}
}
