package com.dratetro.workgroup.common.ui.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * Swing helpers.
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * @return the frame a component is shown in: its first JFrame ancestor, through the owners of
     *         dialogs; null when it is in none (yet)
     */
    public static JFrame getParentFrame(Component component) {
        Component c = component;
        while (c != null && !(c instanceof JFrame)) {
            c = c instanceof Window ? ((Window) c).getOwner() : c.getParent();
        }
        return (JFrame) c;
    }
}
