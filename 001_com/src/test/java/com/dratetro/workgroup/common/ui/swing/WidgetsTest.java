/*
 * Drives two widgets with no one at the keyboard. CheckListChooser is shown modally while a helper
 * thread finds its window and clicks buttons by component name on the event thread;
 * ChecklistComboBox is set, clicked, cleared and read with every step on the event thread. The
 * chooser test relies on showChooser blocking until OK or Cancel, and on its result and the
 * CheckInfo flags telling which was pressed. The combo test counts change notices to check which
 * calls report.
 */
package com.dratetro.workgroup.common.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

/**
 * The column chooser and the filter check lists of the transfer and admin screens.
 */
public class WidgetsTest {

    /**
     * Matches by component name, not shown text, so the chooser's buttons must carry names such as
     * buttonOK.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the chooser to show, then clicks the named buttons in it, on the event thread. */
    private static Thread answerChooser(final String... clicks) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // Polls every 20 ms for up to 10 seconds, clicks in the first chooser it finds
                    // showing, then ends; if none shows, the thread just ends.
                    long end = System.currentTimeMillis() + 10000;
                    while (System.currentTimeMillis() < end) {
                        for (final Window w : Window.getWindows()) {
                            if (w instanceof CheckListChooser && w.isShowing()) {
                                // The event thread keeps dispatching while the modal dialog blocks
                                // the test thread, so invokeAndWait can run the clicks there.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        for (String name : clicks) {
                                            ((AbstractButton) find(w, name)).doClick();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    // The exception ends only this thread; join in the test does not rethrow it.
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * A fresh list for each call, since the chooser's effect is read from the flags of the
     * CheckInfo objects passed in.
     */
    private static List<CheckListChooser.CheckInfo> columns() {
        return Arrays.asList(new CheckListChooser.CheckInfo("Name", "Name", true),
                new CheckListChooser.CheckInfo("Status", "Status", false));
    }

    @Test(timeout = 30000)
    public void chooserUpdatesTheChecksOnOkOnly() throws Exception {
        List<CheckListChooser.CheckInfo> infos = columns();
        // Name and Status are both toggled, so on OK Name ends unchecked and Status checked.
        Thread answer = answerChooser("Name", "Status", "buttonOK");
        assertTrue(CheckListChooser.showChooser(null, "Choose columns", infos));
        answer.join();
        assertFalse(infos.get(0).checked);
        assertTrue(infos.get(1).checked);

        infos = columns();
        // After Cancel the flags stay as given although Name was toggled in the dialog.
        answer = answerChooser("Name", "buttonCancel");
        assertFalse(CheckListChooser.showChooser(null, "Choose columns", infos));
        answer.join();
        assertTrue(infos.get(0).checked);
        assertFalse(infos.get(1).checked);
    }

    @Test
    public void checklistSelectionIsSetReadAndReported() throws Exception {
        final ChecklistComboBox combo = new ChecklistComboBox();
        final DefaultComboBoxModel model = new DefaultComboBoxModel(new Object[] { "Cancelled", "Error", "Running" });
        final List<Object> reported = new ArrayList<Object>();
        // All combo calls run in one invokeAndWait, so the assertions run on the event thread and
        // a failure there comes back wrapped in the exception invokeAndWait throws.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                combo.setModel(model);
                combo.setTitle("Status");
                combo.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        reported.add(combo.getSelectedItems());
                    }
                });

                combo.setSelectedItems(Arrays.asList("Running", "Error"));
                // The selection comes back in model order, Error before Running, not in the order
                // it was passed.
                assertEquals(Arrays.asList("Error", "Running"), combo.getSelectedItems());
                assertEquals(Arrays.asList(Arrays.asList("Error", "Running")), reported);

                // a click on an item's box adds it
                for (Component c : ((Container) combo.getComponent(1)).getComponents()) {
                    // Component 1 of the combo is expected to hold one check box per model item,
                    // in model order.
                    if ("Cancelled".equals(((JCheckBox) c).getText())) {
                        ((JCheckBox) c).doClick();
                    }
                }
                assertEquals(Arrays.asList("Cancelled", "Error", "Running"), combo.getSelectedItems());

                // a selection made before its item arrives is kept and shows once it does
                combo.setSelectedItems(Arrays.asList("Paused"));
                // A selection of an item the model does not have yet is kept as given.
                assertEquals(Arrays.asList("Paused"), combo.getSelectedItems());
                model.addElement("Paused");
                assertEquals(Arrays.asList("Paused"), combo.getSelectedItems());
                // Paused is the fourth model item, so its box is child 3 and must be checked.
                assertTrue(((JCheckBox) ((Container) combo.getComponent(1)).getComponent(3)).isSelected());

                combo.clearSelectedItems();
                assertEquals(Collections.emptyList(), combo.getSelectedItems());
                combo.selectAllItems();
                assertEquals(Arrays.asList("Cancelled", "Error", "Running", "Paused"), combo.getSelectedItems());
                // Null clears the selection just as clearSelectedItems does.
                combo.setSelectedItems(null);
                assertEquals(Collections.emptyList(), combo.getSelectedItems());
                // Six notices: the count matches one for each of the five selection calls and one
                // for the click, which leaves none for adding Paused to the model.
                assertEquals(6, reported.size());
            }
        });
    }
}
