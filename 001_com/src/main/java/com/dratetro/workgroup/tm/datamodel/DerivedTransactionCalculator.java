/*
 * Computes the single value shown in each column of a collapsed group of transaction rows, given
 * the group's row indices (as Integers) into the underlying TableModel, whose column 0 holds the
 * TransactionStatus object. Some columns copy the first row's value; others aggregate over every
 * row: the most urgent state, the truncated mean of column 7, the earliest start and latest finish
 * date, the distinct server names, the summed rate and the first non-empty error. Every path reads
 * from the rows list, so callers must pass at least one row.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.tm.TransactionStatus;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

/**
 * Class DerivedTransactionCalculator calculates the derived
 * values that correspond to rows in a collapsed set of
 * transactions in the display
 * 
 */
public class DerivedTransactionCalculator
		implements CollapsibleTableModelDecorator.DerivedValueCalculator {

	/**
	 * Matches the whole attribute and captures the digits after the last '.' inside a "[SID=...]"
	 * tag, e.g. "job [SID=host.a.42] x" yields "42".
	 */
	private Pattern mStudioIDPattern;

	/**
	 * Create a new DerivedTransactionCalculator 
	 */
	public DerivedTransactionCalculator() {
		mStudioIDPattern = Pattern.compile(".*\\[SID\\=.*\\.(\\d*)\\].*");
	}

	/**
	 * Calculate the derived value from the given list of rows
	 * 
	 * @param model the underlying table model
	 * @param rows the rows in the underlying model corresponding to the derived value
	 * @param row current row index
	 * @param column current column index
	 * @return object to display at that position in the table.
	 */
	public Object calculateDerivedValue(TableModel model, List rows, int row, int column) {
		int rowidx;
		TransactionStatus t;

		switch (column) {
		case 0:	
		case 1:
			// Studio ID taken from the attribute of the first transaction
			rowidx = ((Integer) rows.get(0)).intValue();			
			t = (TransactionStatus) model.getValueAt(rowidx, 0);
			String attr = t.getAttribute();
			Matcher match = mStudioIDPattern.matcher(attr);
			if (match.matches()) {
				String id = match.group(1);
				return new Integer(id);
			}
			// Attributes without the SID tag show -1 instead of an ID.
			return new Integer(-1);
		case 2:
			rowidx = ((Integer) rows.get(0)).intValue();
			return model.getValueAt(rowidx, column);
		case 3:
			boolean isError = false;
			boolean isRunning = false;
			boolean isPaused = false;
			boolean isPending = false;
			boolean isCompleted = false;
			boolean isCancelled = false;
			// Holds the last row's transaction after the loop, for the fallback return below.
			t = null;
			Iterator i = rows.iterator();
			while (i.hasNext()) {
				rowidx = ((Integer) i.next()).intValue();
				t = (TransactionStatus) model.getValueAt(rowidx, 0);						
				if (t.getState().equals(TransactionStatus.STATE_ERROR)) {
					isError = true;
				}
				else if (t.getState().equals(TransactionStatus.STATE_RUNNING)) {		
					isRunning = true;
				}
				else if (t.getState().equals(TransactionStatus.STATE_PAUSED)) {
					isPaused = true;
				}
				else if (t.getState().equals(TransactionStatus.STATE_PENDING)) {		
					isPending = true;
				}
				else if (t.getState().equals(TransactionStatus.STATE_COMPLETED)) {		
					isCompleted = true;
				}
				else if (t.getState().equals(TransactionStatus.STATE_CANCELED)) {		
					isCancelled = true;
				}
			}
			// Priority is error, running, paused, pending, completed, cancelled, whatever the row
			// order; e.g. one COMPLETED row and one RUNNING row give RUNNING.
			if (isError) {
				return TransactionStatus.STATE_ERROR.toString();
			}
			else if (isRunning) {
				return TransactionStatus.STATE_RUNNING.toString();
			}
			else if (isPaused) {
				return TransactionStatus.STATE_PAUSED.toString();
			}
			else if (isPending) {
				return TransactionStatus.STATE_PENDING.toString();
			}
			else if (isCompleted) {
				return TransactionStatus.STATE_COMPLETED.toString();
			}
			else if (isCancelled) {
				return TransactionStatus.STATE_CANCELED.toString();
			}
			// Reached only when no row has any of the six known states; the last row's state is
			// shown.
			return t.getState().toString();

		case 4: 
		case 5: 
		case 6: 
			rowidx = ((Integer) rows.get(0)).intValue();
			return model.getValueAt(rowidx, column);
		case 7: 
			int total = 0;

			Iterator i1 = rows.iterator();
			while (i1.hasNext()) {
				rowidx = ((Integer) i1.next()).intValue();					
				total += ((Integer) model.getValueAt(rowidx, column)).intValue();	
			}
			// Integer division truncates the mean, e.g. values 10 and 15 give 25 / 2 = 12.
			return (new Integer(total / rows.size()));
		case 8: 
			rowidx = ((Integer) rows.get(0)).intValue();
			return model.getValueAt(rowidx, column);
		case 9: 
		{
			// Starts from the first row and keeps the earliest Date by millisecond comparison.
			Date startDate = (Date) model.getValueAt(((Integer) rows.get(0)).intValue(),
				column);
			for (int i2 = 1; i2 < rows.size(); i2++) {
				rowidx = ((Integer) rows.get(i2)).intValue();					
				Date d = (Date) model.getValueAt(rowidx, column);
				if (d.getTime() < startDate.getTime()) {
                    startDate = d;
				}
			}
			return startDate;
		}
		case 10: 
		{
			// Same scan as column 9, but keeps the latest Date.
			Date finishDate = (Date) model.getValueAt(((Integer) rows.get(0)).intValue(),
				column);
			for (int i3 = 1; i3 < rows.size(); i3++) {
				rowidx = ((Integer) rows.get(i3)).intValue();					
				Date d = (Date) model.getValueAt(rowidx, column);
				if (d.getTime() > finishDate.getTime()) {
					finishDate = d;
				}
			}
			return finishDate;
		}
		case 11: 			
			rowidx = ((Integer) rows.get(0)).intValue();
			return model.getValueAt(rowidx, column);
		case 12: 
			// The set removes duplicate server names; the joined order follows HashSet iteration,
			// not row order.
			HashSet s = new HashSet();
			StringBuffer buf = new StringBuffer();

			Iterator i4 = rows.iterator();
			while (i4.hasNext()) {
				rowidx = ((Integer) i4.next()).intValue();
				Object value = model.getValueAt(rowidx, column);
				if (!s.contains(value)) {
					s.add(value);
				}
			}

			Iterator i5 = s.iterator();
			while (i5.hasNext()) {
				// The cast requires every value in this column to be a String.
				String servername = (String) i5.next();
				buf.append(servername);
				buf.append(", ");
			}

			// Drops the trailing ", " added after the last name, e.g. "a, b, " becomes "a, b".
			return buf.substring(0, buf.length() - 2);
		case 13: 
			float totalrate = 0;
			Iterator i6 = rows.iterator();
			while (i6.hasNext()) {
				rowidx = ((Integer) i6.next()).intValue();					
				totalrate += ((Float) model.getValueAt(rowidx,
					column)).floatValue();
			}
			// Rates are summed across the group, unlike column 7, which is averaged.
			return (new Float(totalrate));
		case 14: 
		case 15: 
			rowidx = ((Integer) rows.get(0)).intValue();
			return model.getValueAt(rowidx, column);
		case 16: 
			Iterator i7 = rows.iterator();
			while (i7.hasNext()) {
				rowidx = ((Integer) i7.next()).intValue();					
				String error = (String) model.getValueAt(rowidx,
					column);
				// Returns the first row, in list order, whose error text is neither null nor
				// empty.
				if ((error != null) && !error.equals("")) {
                    return error;
				}
			}
			return "";
		default:
			// Only columns 0 to 16 are defined.
			throw new IndexOutOfBoundsException();
		}
	}
}
