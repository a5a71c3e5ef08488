/*
 * Panel that tiles an image, read from a path relative to the working directory, across its whole
 * area. If that image did not finish loading, it fills itself with one fixed colour instead.
 */
package com.dratetro.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {
  private ImageIcon  iBackgroundImage;
  private int        iBackgroundHeight;
  private int        iBackgroundWidth;
  private Color      iBackgroundColor;

  public BackgroundPanel() {
    super();
    iBackgroundColor = new Color(120, 42, 154);
    iBackgroundImage = new ImageIcon("../Shared/Images/BackgroundPanel.jpg");

    if (iBackgroundImage.getImageLoadStatus() == MediaTracker.COMPLETE) {
      iBackgroundHeight = iBackgroundImage.getIconHeight();
      iBackgroundWidth = iBackgroundImage.getIconWidth();
    } else {
      iBackgroundImage = null;
    }

  }

  public void paintComponent(Graphics g) {
    int   h = getHeight();
    int   w = getWidth();

    if (iBackgroundImage != null) {
      // Tiles start at 0,0 and step by the image size: a 100x50 image on a 250x120 panel is drawn
      // at x 0, 100, 200 and y 0, 50, 100, the last ones clipped.
      for (int x = 0; x < w; x += iBackgroundWidth) {
        for (int y = 0; y < h; y += iBackgroundHeight) {
          iBackgroundImage.paintIcon(this, g, x, y);
        }
      }
    } else {
      g.setColor(iBackgroundColor);
      g.fillRect(0, 0, w, h);
    }
  }
}
