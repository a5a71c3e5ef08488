/*
 * Builds the disk and memory host-health settings screens on configurations backed by a temporary
 * store. Each screen is sized to 500 pixels wide and its preferred height, laid out directly, and
 * then checked through its component bounds. Both screens hold label/field pairs in order, the
 * label at an even index and its field right after it. The disk test expects each label and field
 * side by side; the memory test expects each field on a line below its label.
 */
package com.dratetro.workgroup.framework.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.DiskConfigUI;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.DiskConstants;
import com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.MemoryConfigUI;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The host-health settings screens laid out by ParagraphLayout: one label/field row per setting.
 */
public class ParagraphLayoutTest {

    private static ConfigurationObject settings(String path) throws Exception {
        // Each configuration gets its own temporary directory; deleteOnExit removes it only if it
        // is empty by then.
        File dir = Files.createTempDirectory("config").toFile();
        dir.deleteOnExit();
        return new ConfigurationObject(path, new ConfigurationStore(dir));
    }

    private static void layOut(Container screen, int width) {
        // doLayout places the children without any window. The height is the screen's own
        // preferred height, so the last test can check that every row fits.
        screen.setSize(width, screen.getPreferredSize().height);
        screen.doLayout();
    }

    @Test
    public void diskScreenHasOneRowPerSettingWithStretchedFields() throws Exception {
        ConfigurationObject disk = settings("Disk");
        // Set before the screen is built so its first field shows the value; a float 60 prints as
        // "60.0".
        disk.addProperty(DiskConstants.s_DISK_TIME_WARNING_KEY, 60f);
        DiskConfigUI screen = new DiskConfigUI(disk);
        layOut(screen, 500);

        // Four settings, each a label followed by its field.
        assertEquals(8, screen.getComponentCount());
        Component firstLabel = screen.getComponent(0);
        Component firstField = screen.getComponent(1);
        assertEquals("60.0", ((JTextField) firstField).getText());
        // Bottom of the previous row's field; starting at -1 lets the first row begin at 0.
        int previousY = -1;
        for (int i = 0; i < 8; i += 2) {
            JLabel label = (JLabel) screen.getComponent(i);
            JTextField field = (JTextField) screen.getComponent(i + 1);
            // label column and field column line up across the rows
            assertEquals(firstLabel.getX(), label.getX());
            assertEquals(firstField.getX(), field.getX());
            // The field begins at or past the label's right edge.
            assertTrue(field.getX() > label.getX() + label.getWidth() - 1);
            // label and field share a row, and each row is below the one before
            assertEquals(label.getY() + label.getHeight() / 2, field.getY() + field.getHeight() / 2, 1);
            assertTrue(label.getY() > previousY);
            previousY = field.getY() + field.getHeight();
            // the field reaches the right margin
            assertEquals(screen.getWidth() - firstLabel.getX(), field.getX() + field.getWidth());
        }
        // the preferred height holds every row
        assertTrue(previousY <= screen.getHeight());
    }

    @Test
    public void memoryScreenPutsEachFieldOnALineBelowItsLabel() throws Exception {
        // Built on an empty configuration; its six settings give 12 components.
        MemoryConfigUI screen = new MemoryConfigUI(settings("Memory"));
        layOut(screen, 500);

        assertEquals(12, screen.getComponentCount());
        // Right edge of the widest label, found first so every field can be checked against the
        // whole label column.
        int labelColumnEnd = 0;
        for (int i = 0; i < 12; i += 2) {
            Component label = screen.getComponent(i);
            labelColumnEnd = Math.max(labelColumnEnd, label.getX() + label.getWidth());
        }
        for (int i = 0; i < 12; i += 2) {
            Component label = screen.getComponent(i);
            Component field = screen.getComponent(i + 1);
            // Each field starts on a line below its label and right of the whole label column, and
            // ends at the margin matching the label's.
            assertTrue(field.getY() >= label.getY() + label.getHeight());
            assertTrue(field.getX() >= labelColumnEnd);
            assertEquals(screen.getWidth() - label.getX(), field.getX() + field.getWidth());
            if (i + 2 < 12) {
                // The next label must start below this field.
                assertTrue(screen.getComponent(i + 2).getY() >= field.getY() + field.getHeight());
            }
        }
    }
}
