/*
 * Same as AvPasswordField for a plain JTextField: every constructor reaches the three-argument
 * one, and the first instance built strips the unmodified Enter binding from its keymap.
 */
package com.dratetro.gui;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.Keymap;

public class AvTextField extends JTextField {
  private static boolean sDidKeymap = false;

  public AvTextField() {
    this(null, null, 0);
  }

  public AvTextField(String text) {
    this(null, text, 0);
  }

  public AvTextField(int columns) {
    this(null, null, columns);
  }

  public AvTextField(String text, int columns) {
    this(null, text, columns);
  }

  public AvTextField(Document doc, String text, int columns) {
    super (doc, text, columns);
    if (!sDidKeymap) {
      // remove the <return> keybinding 
      Keymap keymap = this.getKeymap();
      // Modifiers 0 matches only plain Enter; Shift+Enter or Ctrl+Enter bindings are untouched.
      KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      keymap.removeKeyStrokeBinding(key);
      sDidKeymap = true;
    }
  }
}
