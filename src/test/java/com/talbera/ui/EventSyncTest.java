/*
 * Checks event sync for convention 1 across two opens of the category screen. The first open fills
 * the table and stores the update marker under event_updated_date_1. The second open applies the
 * change log, which deletes some events and flags others inactive. shownIds collects event ids
 * from getAllEventsSortedByDate into a TreeSet, so the string it returns is sorted and free of
 * duplicates whatever the cursor order is.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.talbera.Host;
import com.talbera.db.DBAdapter;
import com.talbera.utils.CommonUtil;

import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSyncTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Event sync: the first fills convention 1 and keeps its marker; the next sends it and applies the deletes and inactive flags. */
	@Test
	public void firstSyncFillsAndNextAppliesTheLog() {
		EventsTest.openConvention();
		assertEquals("2026-11-20 12:00:00", CommonUtil.getStringFromSharedPreference("event_updated_date_1", null, app));
		assertEquals("[101, 102, 103, 104, 105, 106, 107, 108, 109]", shownIds(-1));

		EventsTest.openConvention();
		assertEquals("[101, 102, 103, 104, 105, 106, 107]", shownIds(1));
		DBAdapter db = DBAdapter.getInstance(app);
		db.open();
		// After the second sync, event 109 has no row while 108 still has one row but is no longer
		// listed, so the listing leaves out events flagged inactive.
		assertEquals("0 1", db.getEvent(109).getCount() + " " + db.getEvent(108).getCount());
		db.close();
	}

	private String shownIds(long convention) {
		DBAdapter db = DBAdapter.getInstance(app);
		db.open();
		Cursor c = db.getAllEventsSortedByDate(convention);
		TreeSet<Long> ids = new TreeSet<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ids.add(c.getLong(c.getColumnIndex("event_id")));
		}
		c.close();
		db.close();
		return ids.toString();
	}
}
