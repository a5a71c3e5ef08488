/*
 * Static window helpers: packing and placing a window, telling whether DoingAvidLookAndFeel is on,
 * creating buttons, swapping in a plain content pane and building GridBagConstraints. The look
 * flag lives in _DoingAvidLook in applet mode and in the com.dratetro.dms.webgui system property
 * otherwise. SetApplet must therefore run before DoAvidLookAndFeel so the value lands where
 * DoingAvidLookAndFeel later reads it.
 */
package com.dratetro.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AvWindowUtilities {
  public static boolean  _IsApplet = false;
  public static boolean  _DoingAvidLook = false;


  public static void PositionWindow(Window window) {
    PositionWindow(window, null);
  }

  public static void PositionWindow(Window window, Window owner) {
    // pack first so getBounds below reports the packed preferred size.
    window.pack();
    Rectangle us = window.getBounds();
    Point    newLocation = new Point();
    int      vertFraction = 2;
    Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
    Rectangle centerAround;

    // With no owner the window is centred horizontally and placed a third of the way down. A
    // screen at least 1600 wide counts as half as wide, for the clamp below too. A 400x300 window
    // on 1920x1080 lands at x (960-400)/2 = 280, y (1080-300)/3 = 260.
    if (owner == null) {
      if (screenSize.width >= 1600) {
        screenSize.width /= 2;
      }
      centerAround = new Rectangle(screenSize);
      vertFraction = 3;
    } else {
      // With an owner the window is centred on it: owner at 100,100 sized 800x600 and a 400x300
      // window give 300,250.
      centerAround = owner.getBounds();
    }

    int xDiff = centerAround.width - us.width;
    int sideInset = xDiff / 2;
    newLocation.x = centerAround.x + sideInset;

    int yDiff = centerAround.height - us.height;
    int topInset = yDiff / vertFraction;
    newLocation.y = centerAround.y + topInset;

    // Now make sure we are really on the screen
    if (newLocation.x < 0) {
      newLocation.x = 0;
    }
    else if (newLocation.x + us.width > screenSize.width) {
      newLocation.x = screenSize.width - us.width;
    }
    if (newLocation.y < 0) {
      newLocation.y = 0;
    }
    else if (newLocation.y + us.height > screenSize.height) {
      newLocation.y = screenSize.height - us.height;
    }

    window.setLocation (newLocation);
  }

  public static boolean DoingAvidLookAndFeel() {
    boolean          result = false;

    if (_IsApplet) {

      result = _DoingAvidLook;

    } else {
      String           arg = System.getProperty("com.dratetro.dms.webgui");

      if ((arg != null) && arg.equalsIgnoreCase("true")) {
        result = true;
      }
    }
    return result;
  }

  public static void SetApplet(boolean isApplet) {
    _IsApplet = isApplet;
  }

  public static void DoAvidLookAndFeel(boolean setIt) {
    Properties        prop;
    prop = null;

    _DoingAvidLook = setIt;
    if (!_IsApplet) {
      prop = System.getProperties();
      prop.put("com.dratetro.dms.webgui", setIt? "true" : "false");
      System.setProperties(prop);
    }

  }

  public static JButton NewButton(String String, Icon icon) {
    JButton result= null;
    if (DoingAvidLookAndFeel()) {
      result = new JButton(String, icon);

    } else {
      result = new JButton(String, icon);
    }
    return result;
  }

  /**
   * Replaces the content pane, so it must run before components are added; when
   * DoingAvidLookAndFeel is false it does nothing.
   */
  public static void SetUpBackground(AvWindow window) {
    if (DoingAvidLookAndFeel()) {
      JPanel bp;
      bp = new JPanel();
      if (window instanceof JFrame) {
        ((JFrame)window).setContentPane(bp);
      } else if (window instanceof JDialog) {
        ((JDialog)window).setContentPane(bp);
      }
    }
  }

  public static GridBagConstraints SetUpGBC(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                                   int fill, int anchor, int insetTop, int insetLeft, int insetBottom, int insetRight) {
    GridBagConstraints  c;

    c = new GridBagConstraints();
    c.gridx = gridx;
    c.gridy = gridy;
    c.gridwidth = gridwidth;
    c.gridheight = gridheight;
    c.weightx = weightx;
    c.weighty = weighty;
    c.fill = fill;
    c.anchor = anchor;
    c.insets = new Insets(insetTop, insetLeft, insetBottom, insetRight);
    return c;
  }


}
