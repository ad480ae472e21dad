/*
 * Drives a schedule panel through its Swing components and reads back the cron expression it
 * encodes. The test picks the second entry of the first combo box and fills the time and interval
 * fields of the daily section. It then decodes the repository schedule string with cron.
 */
package com.talnoro.ghTester.suite.custom.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The daily schedule is sent as a cron expression: every N days counts days of the month, and
 * every weekday stays so when the panel is disabled and enabled again.
 */
class SchedulePanelTest {

	@Test
	void aDailyScheduleRunsEveryNDaysOrEveryWeekday() {
		final SchedulePanel panel = new SchedulePanel(true, null);
		((JComboBox<?>) panel.getComponent(0)).setSelectedIndex(1);
		// The indexes follow the panel's layout: child 1 of the panel's child 1 is taken as the
		// daily section.
		final Container daily = (Container) ((Container) panel.getComponent(1)).getComponent(1);
		final List<JTextField> fields = new ArrayList<>();
		JRadioButton weekdays = null;
		for (final java.awt.Component c : daily.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			} else if (c instanceof JRadioButton) {
				weekdays = (JRadioButton) c;
			}
		}
		final Calendar halfPastNine = Calendar.getInstance();
		halfPastNine.set(2024, Calendar.MARCH, 4, 9, 30, 0);
		// Only the time is formatted into the field, so 9:30 gives seconds 0, minutes 30 and hours
		// 9, and an interval of 2 gives day-of-month 1/2.
		fields.get(0).setText(DateFormat.getTimeInstance().format(halfPastNine.getTime()));
		fields.get(1).setText("2");
		assertEquals("0 30 9 1/2 * ?", cron(panel));

		weekdays.doClick();
		panel.setEnabled(false);
		panel.setEnabled(true);
		// After the weekday choice, day-of-month becomes ? and day-of-week 2-6, and a disable and
		// enable of the panel keeps that choice.
		assertEquals("0 30 9 ? * 2-6", cron(panel));
	}

	private static String cron(final SchedulePanel panel) {
		final String repo = panel.getScheduleInfo().getRepositoryScheduleString();
		// The part after "Repeat/" is URL-safe Base64; mapping '_' to '/' and '-' to '+' makes it
		// standard Base64 for the basic decoder.
		final String encoded = repo.substring("Repeat/".length()).replace('_', '/').replace('-', '+');
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
