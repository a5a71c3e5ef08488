/*
 * Password field whose constructors all funnel into the three-argument one, which on the first
 * construction removes the unmodified Enter binding from the field's keymap.
 */
package com.dratetro.gui;

import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.Keymap;

public class AvPasswordField extends JPasswordField {
  /**
   * Set after the first removal, so later instances skip it; it is separate from AvTextField's
   * flag.
   */
  private static boolean sDidKeymap = false;

  public AvPasswordField() {
    this(null, null, 0);
  }

  public AvPasswordField(String text) {
    this(null, text, 0);
  }

  public AvPasswordField(int columns) {
    this(null, null, columns);
  }

  public AvPasswordField(String text, int columns) {
    this(null, text, columns);
  }

  public AvPasswordField(Document doc, String text, int columns) {
    super (doc, text, columns);
    if (!sDidKeymap) {
      // remove the <return> keybinding 
      Keymap keymap = this.getKeymap();
      KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      keymap.removeKeyStrokeBinding(key);
      sDidKeymap = true;
    }
  }
}
