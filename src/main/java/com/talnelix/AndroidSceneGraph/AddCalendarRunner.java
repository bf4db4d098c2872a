/*
 * Stores a calendar event's fields when constructed. When run, it passes them to the calendar app
 * as an insert intent started through the scene graph. The event is only proposed: the calendar
 * app shows it for the user to save or discard.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;
import android.provider.CalendarContract;

/**
 * Opens the calendar's new-event screen filled with the event's fields.
 */
class AddCalendarRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final long startTime;
	private final long endTime;
	private final boolean isAllDay;
	private final String title;
	private final String location;
	private final String description;
	private final String rule;

	AddCalendarRunner(SceneGraph sceneGraph, long startTime, long endTime, boolean isAllDay,
			String title, String location, String description, String rule) {
		this.sceneGraph = sceneGraph;
		this.startTime = startTime;
		this.endTime = endTime;
		this.isAllDay = isAllDay;
		this.title = title;
		this.location = location;
		this.description = description;
		this.rule = rule;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		// Both times are milliseconds since the epoch, the unit these CalendarContract extras
		// take.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		// The rule is an iCalendar recurrence string, placed under the RRULE column name.
		intent.putExtra(CalendarContract.Events.RRULE, rule);
		sceneGraph.startActivity(intent);
	}
}
