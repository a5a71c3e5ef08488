/*
 * Groups the rows of a table whose column 0 holds TransactionStatus objects. Rows whose attribute
 * carries the same SID tag share one RowGroupInfo, keyed "SID" plus the tag value. Each other row
 * gets its own group keyed by its Integer index. Groups keep the order of their first row.
 */
package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator.RowGroupInfo;
import com.dratetro.workgroup.tm.TransactionStatus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

public class TransactionRowGrouper implements CollapsibleTableModelDecorator.RowGrouper {

	/**
	 * The greedy leading .* makes the capture come from the last "[SID=" in the attribute, up to
	 * the next "]".
	 */
	private Pattern mStudioIDPattern = Pattern.compile(".*\\[SID\\=(.*?)\\].*");
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator.RowGrouper#getGroupedRowIndexes(javax.swing.table.TableModel)
	 */
	public List getGroupedRowIndexes(TableModel model) {
		LinkedList l = new LinkedList();
		HashMap groupMap = new HashMap();
		
		int numrows = model.getRowCount();
		for (int i = 0; i < numrows; i++) {
			TransactionStatus t = (TransactionStatus) model.getValueAt(i, 0);
			String attr = t.getAttribute();
			Matcher match = mStudioIDPattern.matcher(attr);			
			//check here for matching studio ids in the attribute
			if (match.matches()) {
				String id = "SID" + match.group(1);				
				RowGroupInfo newGroup = (RowGroupInfo) groupMap.get(id);
				if (newGroup == null) {
					newGroup = new RowGroupInfo(id);
					groupMap.put(id, newGroup);
					l.add(newGroup);
				}
				newGroup.addRowIndex(i);
			} else {
				// For example, rows "a [SID=7]", "b" and "[SID=7] c" yield group SID7 with rows 0
				// and 2, then group 1 with row 1.
				RowGroupInfo newGroup = new RowGroupInfo(new Integer(i));
				newGroup.addRowIndex(i);
				l.add(newGroup);
			}
		}
		return l;
	}

}
