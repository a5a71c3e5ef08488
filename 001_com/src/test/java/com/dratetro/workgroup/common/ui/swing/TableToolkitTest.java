/*
 * Builds the stack a JTable sees and drives it through header clicks and cell edits, with a test
 * grouper and calculator: a widget column at view index 0, then the base columns. Tests check the
 * rows the decorator shows, the sorter's index maps, tab-delimited export, and column layouts
 * saved to and restored from a Preferences node. setUp rebuilds everything for each test, and
 * tearDown removes the node so saved layouts do not carry into later runs.
 */
package com.dratetro.workgroup.common.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The table toolkit as the admin and transfer screens put it together: a JTable over a
 * CollapsibleTableModelDecorator over a TableSorter over the data, with hidable persisted columns.
 */
public class TableToolkitTest {

    /** Groups rows by the batch in column 1, like the screens' row groupers; "" = no batch. */
    static class BatchGrouper implements CollapsibleTableModelDecorator.RowGrouper {
        /**
         * Groups follow first appearance in the model. Each row with an empty batch starts its own
         * group named by its column 0 value; the map entry for "" is replaced each time and never
         * reused. Rows sharing a batch join one group named by the batch. For the seed data this
         * gives c, B1 with rows 1 and 3, and d.
         */
        public List getGroupedRowIndexes(TableModel model) {
            List groups = new LinkedList();
            Map byBatch = new HashMap();
            for (int i = 0; i < model.getRowCount(); i++) {
                String batch = (String) model.getValueAt(i, 1);
                CollapsibleTableModelDecorator.RowGroupInfo info =
                        (CollapsibleTableModelDecorator.RowGroupInfo) byBatch.get(batch);
                if (info == null || batch.length() == 0) {
                    info = new CollapsibleTableModelDecorator.RowGroupInfo(batch.length() == 0 ? model.getValueAt(i, 0) : batch);
                    byBatch.put(batch, info);
                    groups.add(info);
                }
                info.addRowIndex(i);
            }
            return groups;
        }
    }

    /** Composite rows show the batch as name and the average progress. */
    static class AverageCalculator implements CollapsibleTableModelDecorator.DerivedValueCalculator {
        /**
         * rowIndex is unused; the result depends only on the child rows and the column.
         */
        public Object calculateDerivedValue(TableModel model, List rows, int rowIndex, int colIndex) {
            if (colIndex == 2) {
                int total = 0;
                for (Object r : rows) {
                    total += ((Integer) model.getValueAt(((Integer) r).intValue(), 2)).intValue();
                }
                // Integer division truncates: rows of 50, 100 and 0 give 150 / 3 = 50.
                return Integer.valueOf(total / rows.size());
            }
            // Any other column shows the first child's value, with column 0 swapped for column 1
            // so the composite row's name is its batch.
            return model.getValueAt(((Integer) rows.get(0)).intValue(), colIndex == 0 ? 1 : colIndex);
        }
    }

    private DefaultTableModel data;
    private TableSorter sorter;
    private CollapsibleTableModelDecorator decorator;
    private JTable table;
    private Preferences prefs;

    @Before
    public void setUp() {
        data = new DefaultTableModel(new Object[] { "Name", "Batch", "Progress" }, 0);
        data.addRow(new Object[] { "c", "", Integer.valueOf(10) });
        data.addRow(new Object[] { "a", "B1", Integer.valueOf(50) });
        data.addRow(new Object[] { "d", "", Integer.valueOf(30) });
        data.addRow(new Object[] { "b", "B1", Integer.valueOf(100) });
        sorter = new TableSorter(data);
        decorator = new CollapsibleTableModelDecorator(sorter, new BatchGrouper(), new AverageCalculator());
        table = new JTable(decorator);
        // Sizes on the table and its header give getHeaderRect and getCellRect real positions for
        // the made-up mouse events without showing a window.
        table.setSize(400, 200);
        table.getTableHeader().setSize(400, 20);
        sorter.setTableHeader(table.getTableHeader());
        // The sorter is tied to the table's header, and with the -1 offset header column 0, the
        // widget column, maps to no base column, which the first test expects to sort nothing.
        sorter.setColumnOffset(-1);
        // A fixed node under the user root; each test's saved layouts stay there until tearDown
        // removes it.
        prefs = Preferences.userRoot().node("com/dratetro/test/TableToolkitTest");
    }

    @After
    public void tearDown() throws Exception {
        prefs.removeNode();
    }

    /**
     * The click lands 2 pixels inside the header cell and is passed straight to each header
     * listener, so no event queue is involved.
     */
    private void clickHeader(int viewColumn) {
        int x = table.getTableHeader().getHeaderRect(viewColumn).x + 2;
        MouseEvent e = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false);
        for (MouseListener l : table.getTableHeader().getMouseListeners()) {
            l.mouseClicked(e);
        }
    }

    /**
     * Decorator column 1 is base column 0, Name; composite rows give their batch through the
     * calculator.
     */
    private List<String> names() {
        List<String> names = new LinkedList<String>();
        for (int r = 0; r < decorator.getRowCount(); r++) {
            names.add(String.valueOf(decorator.getValueAt(r, 1)));
        }
        return names;
    }

    @Test
    public void headerClickSortsThroughTheColumnOffset() {
        // header column 1 is base column 0 (Name), behind the "" widget column
        clickHeader(1);
        // Ascending by name the sorter orders a, b, c, d; grouping then shows B1 (a and b), c, d,
        // so view row 0 of the sorter is model row 1.
        assertEquals(Arrays.asList("B1", "c", "d"), names());
        assertEquals(1, sorter.modelIndex(0));
        assertEquals(3, sorter.modelIndex(1));
        assertEquals(0, sorter.modelIndex(2));
        // modelIndex must undo viewIndex for every model row.
        for (int m = 0; m < data.getRowCount(); m++) {
            assertEquals(m, sorter.modelIndex(sorter.viewIndex(m)));
        }
        // a second click sorts descending, the widget column sorts nothing
        clickHeader(1);
        assertEquals(Arrays.asList("d", "c", "B1"), names());
        // Descending gives d, c, b, a, so view row 0 is model row 2.
        assertEquals(2, sorter.modelIndex(0));
        clickHeader(0);
        assertEquals(Arrays.asList("d", "c", "B1"), names());
        // integers sort by value, not by text
        clickHeader(3);
        // Ascending by progress gives c 10, d 30, a 50, b 100, hence c, d, B1; sorting the text
        // would put "100" before "30" and give c, B1, d.
        assertEquals(Arrays.asList("c", "d", "B1"), names());
    }

    @Test
    public void groupsShowDerivedValuesAndExpandToChildRows() throws Exception {
        assertEquals(4, decorator.getColumnCount());
        assertEquals("", decorator.getColumnName(0));
        assertEquals("Name", decorator.getColumnName(1));
        // Four data rows show as three: c, the composite B1 for rows 1 and 3, and d; its progress
        // is (50 + 100) / 2 = 75.
        assertEquals(3, decorator.getRowCount());
        assertFalse(decorator.isCompositeRow(0));
        assertEquals("c", decorator.getValueAt(0, 1));
        assertTrue(decorator.isCompositeRow(1));
        assertEquals(Integer.valueOf(75), decorator.getValueAt(1, 3));
        assertEquals(Arrays.asList(Integer.valueOf(1), Integer.valueOf(3)), decorator.getChildRows(1));
        // Base row 3 is b in the unsorted data.
        assertEquals("b", decorator.getBaseModelValueAt(3, 0));

        // a click on the widget of the composite row expands it, and starts no edit
        CollapsibleRowWidgetCellEditor widget = new CollapsibleRowWidgetCellEditor(decorator);
        // One widget object acts as both renderer and editor of column 0.
        table.getColumnModel().getColumn(0).setCellEditor(widget);
        table.getColumnModel().getColumn(0).setCellRenderer(widget);
        int y = table.getCellRect(1, 0, true).y + 2;
        assertFalse(table.editCellAt(1, 0, new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 2, y, 1, false)));
        // The child rows a and b follow their composite row; the composite row itself is not a
        // child, and children are not composite.
        assertEquals(Arrays.asList("c", "B1", "a", "b", "d"), names());
        assertFalse(decorator.isChildRow(1));
        assertTrue(decorator.isChildRow(2) && decorator.isChildRow(3));
        assertFalse(decorator.isCompositeRow(2));
        // A child row shows its own value, here b's 100, not the average.
        assertEquals(Integer.valueOf(100), decorator.getValueAt(3, 3));

        // the group stays expanded when the data changes and is grouped again
        data.addRow(new Object[] { "e", "B1", Integer.valueOf(0) });
        // Adding e regroups the data; B1 now holds a, b and e, stays expanded, and averages (50 +
        // 100 + 0) / 3 = 50.
        assertEquals(Arrays.asList("c", "B1", "a", "b", "e", "d"), names());
        assertEquals(Integer.valueOf(50), decorator.getValueAt(1, 3));
        y = table.getCellRect(1, 0, true).y + 2;
        table.editCellAt(1, 0, new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 2, y, 1, false));
        // A second press on the same widget collapses the group back to one row.
        assertEquals(Arrays.asList("c", "B1", "d"), names());
    }

    @Test
    public void exportWritesTheNamedColumnsOfTheShownRows() throws Exception {
        File file = File.createTempFile("export", ".txt");
        try {
            TableUtils.exportTableModelTabDelimited(decorator, new HashSet<String>(Arrays.asList("Name", "Progress")), file);
            // Only the named columns are written, header line first, for the rows the decorator
            // shows; the composite row gives B1 and 75, and the empty-named widget column is left
            // out.
            assertEquals(Arrays.asList("Name\tProgress", "c\t10", "B1\t75", "d\t30"), Files.readAllLines(file.toPath()));
        } finally {
            file.delete();
        }
    }

    /**
     * Each call builds a new JTable over the same decorator with a HidableColumnModel and restores
     * what was saved under the prefix. The persister is not kept, yet the next call sees the
     * changes, so the test relies on it saving as the columns change.
     */
    private HidableColumnModel newTable(String prefix) {
        JTable t = new JTable(decorator);
        HidableColumnModel columns = new HidableColumnModel();
        t.setColumnModel(columns);
        t.createDefaultColumnsFromModel();
        TableColumnPersister persister = new TableColumnPersister(prefs, t, columns, Arrays.asList("Name", "Progress"), prefix);
        persister.restore();
        return columns;
    }

    /**
     * Identifiers of the visible columns in view order.
     */
    private List<Object> shown(HidableColumnModel columns) {
        List<Object> ids = new LinkedList<Object>();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            ids.add(columns.getColumn(i).getIdentifier());
        }
        return ids;
    }

    @Test
    public void hiddenColumnsOrderAndWidthsComeBackFromPreferences() {
        HidableColumnModel columns = newTable("job_");
        // only the default columns are shown at first
        assertEquals(Arrays.asList("Name", "Progress"), shown(columns));

        columns.setColumnVisible("Batch", true);
        columns.setColumnVisible("Name", false);
        // Showing Batch adds it after Progress and hiding Name leaves Progress, Batch, so moving
        // index 1 to 0 gives Batch, Progress.
        columns.moveColumn(1, 0);
        columns.getColumn(0).setWidth(123);
        assertEquals(Arrays.asList("Batch", "Progress"), shown(columns));

        HidableColumnModel again = newTable("job_");
        assertEquals(Arrays.asList("Batch", "Progress"), shown(again));
        // The width set before comes back as the preferred width.
        assertEquals(123, again.getColumn(0).getPreferredWidth());
        again.setColumnVisible("Name", true);
        // A column shown again is added at the end.
        assertEquals(Arrays.asList("Batch", "Progress", "Name"), shown(again));

        // another prefix is another table
        assertEquals(Arrays.asList("Name", "Progress"), shown(newTable("user_")));
    }
}
