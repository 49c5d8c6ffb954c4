/*
 * Formats a record stamped at 15:04:05 local time through Log.LogFormatter. It checks that the
 * line starts with the date as month/day/year and the time on a 12-hour clock, so hour 15 shows as
 * 03.
 */
package com.callenix.ecm.capture.util;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class LogTest {

	@Test
	public void anAfternoonRecordShowsTwelveHourTime() {
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.MARCH, 5, 15, 4, 5);
		LogRecord record = new LogRecord(Level.INFO, "saved");
		record.setMillis(afternoon.getTimeInMillis());
		String line = new Log.LogFormatter().format(record);
		assertTrue(line, line.startsWith("03/05/2026 03:04:05 "));
	}
}
