/*
 * Serves as label text that can span several lines: a JTextArea made uneditable, disabled,
 * transparent and borderless. Its font and colours come from AvLFDefs when DoingAvidLookAndFeel is
 * true, and otherwise from a JLabel captured once at class load.
 */
package com.dratetro.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class AvLabel extends JTextArea
{
    private static JLabel   iStandardLabel = new JLabel("boo");
    private static Font     iSwingFont = iStandardLabel.getFont();
    private static Color    iSwingColor = iStandardLabel.getForeground();

    public AvLabel() {
      super();
      CommonInit();
    }

    public AvLabel(String text) {
      super(text);
      CommonInit();
    }

    private void CommonInit() {
      setEditable(false);
      // Because the area is disabled, Swing draws its text in the disabled text colour, which is
      // why each branch below also sets setDisabledTextColor.
      setEnabled(false);
      setOpaque(false);
      setBorder(null);
      if (AvWindowUtilities.DoingAvidLookAndFeel()) {
        setFont(AvLFDefs.getLabelFont());
        setForeground(AvLFDefs.getLabelTextColor());
        setDisabledTextColor(AvLFDefs.getLabelTextColor());
      } else {
        setFont(iSwingFont);
        setForeground(iSwingColor);
        setDisabledTextColor(Color.black);
      }
    }
}
