/*
 * Keeps a JFrame or JDialog from being shrunk by listening for resize events on its root pane.
 * Only componentResized acts: it compares the window's whole size against stored minimums and
 * lifts any dimension that fell below them.
 */
package com.dratetro.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Unless minimums are given, records the window size at the first root-pane resize. After that it beeps and restores any
 * dimension shrunk below that size.
 */
public class AvWindowSizeMonitor implements ComponentListener
{
  private Window      iWindow;
  private int         iMinHeight;
  private int         iMinWidth;

  /**
   * Sentinel for "no minimum given". Only iMinHeight is tested against it, so height 0 with a
   * nonzero width has that width replaced by the first recorded size.
   */
  private static final int kUseInitialSize = 0;

  public AvWindowSizeMonitor(JFrame window) {
    SetUp(window, kUseInitialSize, kUseInitialSize);
  }

  public AvWindowSizeMonitor(JDialog window) {
    SetUp(window, kUseInitialSize, kUseInitialSize);
  }

  public AvWindowSizeMonitor(JFrame window, int minHeight, int minWidth) {
    SetUp(window, minHeight, minWidth);
  }

  public AvWindowSizeMonitor(JDialog window, int minHeight, int minWidth) {
    SetUp(window, minHeight, minWidth);
  }

  private void SetUp(Window window, int minHeight, int minWidth) {
    JRootPane rp;
    iMinHeight = minHeight;
    iMinWidth = minWidth;
    rp = SwingUtilities.getRootPane(window);
    // A window without a root pane is never listened to and iWindow stays null, so the monitor
    // does nothing.
    if (rp != null) {
      rp.addComponentListener(this);
      iWindow = window;
    }
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentResized(ComponentEvent e) {
    if (iWindow != null) {
      Dimension size = iWindow.getSize();
      if (iMinHeight == kUseInitialSize) {
        iMinHeight = size.height;
        iMinWidth = size.width;
      } else {
        boolean changed = false;
        // no more being resized down
        if (size.height < iMinHeight) {
          size.height = iMinHeight;
          changed = true;
        }
        if (size.width < iMinWidth) {
          size.width = iMinWidth;
          changed = true;
        }
        if (changed) {
          Toolkit.getDefaultToolkit().beep();
          iWindow.setSize(size);
          iWindow.validate();
        }
      }
    }
  }
}
