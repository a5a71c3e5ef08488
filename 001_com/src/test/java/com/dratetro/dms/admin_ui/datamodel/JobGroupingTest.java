/*
 * Builds small job tables by hand and wraps them in the collapsible decorator with the job row
 * grouper and the derived-value calculator. The tests then read the displayed rows to check which
 * jobs fold together and what the group row shows.
 */
package com.dratetro.dms.admin_ui.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.util.Arrays;
import java.util.Date;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The job table's grouping as the admin UI puts it together: jobs of one batch fold into a
 * composite row whose status, progress and priority are derived from its jobs.
 */
public class JobGroupingTest {

	/**
	 * One 12-column model row: the job record in column 0, its state in column 1 and its percent
	 * in column 6; the profile name is set only on the record.
	 */
	private static Object[] row(String id, String batch, String state, int percent, int priority) {
		UIJobDisplayInfo job = new UIJobDisplayInfo();
		job.jobid = id;
		job.batch = batch;
		job.stateInfo = state;
		job.pcomplete = percent;
		job.mPriority = priority;
		job.profileName = "low";
		Object[] row = new Object[12];
		row[0] = job;
		row[1] = state;
		row[6] = Integer.valueOf(percent);
		return row;
	}

	@Test
	public void batchJobsFoldIntoOneRowWithDerivedValues() {
		DefaultTableModel jobs = new DefaultTableModel(0, 12);
		jobs.addRow(row("1", "B1", "Completed", 100, 1));
		jobs.addRow(row("2", "", "Pending", 0, 3));
		jobs.addRow(row("3", "B1", "Error", 40, 5));
		jobs.addRow(row("4", "unavailable", "Pending", 0, 2));
		CollapsibleTableModelDecorator table = new CollapsibleTableModelDecorator(jobs, new JobRowGrouper(), new DerivedJobCalculator());

		// Jobs whose batch is empty or "unavailable" stay ungrouped, so four jobs give three rows:
		// the B1 group first, then jobs 2 and 4.
		assertEquals("B1, job 2 and job 4 each a row", 3, table.getRowCount());
		assertTrue(table.isCompositeRow(0));
		assertFalse(table.isCompositeRow(1) || table.isCompositeRow(2));
		// the widget column comes first: model column c is shown at c + 1
		assertEquals("an error in the batch wins", "Error", table.getValueAt(0, 2));
		assertEquals("B1", table.getValueAt(0, 5));
		// Progress 70 is the mean of job 1's 100 and job 3's 40.
		assertEquals(Integer.valueOf(70), table.getValueAt(0, 7));
		// 5 is job 3's priority, the higher of the batch's 1 and 5.
		assertEquals(Integer.valueOf(5), table.getValueAt(0, 8));
		assertEquals("low", table.getValueAt(0, 4));
		// Children are listed as model row indexes (0 and 2), not as job ids.
		assertEquals(Arrays.asList(Integer.valueOf(0), Integer.valueOf(2)), table.getChildRows(0));
	}

	@Test
	public void batchIsNotFinishedWhileItsFirstJobRuns() {
		DefaultTableModel jobs = new DefaultTableModel(0, 12);
		jobs.addRow(row("1", "B1", "Processing", 50, 1));
		Object[] done = row("2", "B1", "Completed", 100, 1);
		((UIJobDisplayInfo) done[0]).endtime = new Date();
		jobs.addRow(done);
		CollapsibleTableModelDecorator table = new CollapsibleTableModelDecorator(jobs, new JobRowGrouper(), new DerivedJobCalculator());

		assertEquals("Not Finished", table.getValueAt(0, 11));
	}
}
