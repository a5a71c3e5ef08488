/*
 * Shows a message with OK, OK/Cancel or Yes/No buttons and returns the chosen button as one of the
 * k...Button codes. When the webgui system property is set, showConfirmDialog builds this class as
 * its own dialog. Otherwise it delegates to JOptionPane.showOptionDialog with the matching options
 * row. Both paths map their raw answer onto the same codes. In the custom path the buttons and the
 * window-close event feed DoOK and DoCancel, which store a code in iButtonClicked and hide the
 * dialog.
 */
package com.dratetro.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AvOptionPane extends AvDialog
{
    /**
     * Result codes returned by showConfirmDialog; kOKButton and kCancelButton are also what DoOK
     * and DoCancel store in iButtonClicked.
     */
    public static final int     kOKButton = 0;

    public static final int     kCancelButton = 1;

    public static final int     kYesButton = 2;

    public static final int     kNoButton = 3;


    public static boolean _webgui = false;

    private int                 iButtonClicked;
    private JButton             iOKButton;
    private JButton             iCancelButton;
    private String              iFirstButtonText;
    private String              iSecondButtonText;
    private String              iThirdButtonText;


    /**
     * One row per option type, indexed by kOKOnly, kOKCancel or kYesNo. The first entry of a row
     * is the default button, and it is index 0 (JOptionPane.YES_OPTION) in what showOptionDialog
     * returns.
     */
    public static final Object options[][] = {
        {"OK"},
        {"CANCEL", "OK"},
        {"Yes", "No"}
    };

    public static final int kOKOnly = 0;
    public static final int kOKCancel = 1;
    public static final int kYesNo = 2;

    /**
     * These values are passed unchanged to JOptionPane.showOptionDialog, so they must stay equal
     * to JOptionPane's own message-type constants.
     */
    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    public static final int PLAIN_MESSAGE = -1;

    public static void showMessageDialog(Frame parent, String message, int messageType) {
        showConfirmDialog(parent, message, "", kOKOnly, messageType);
    }
    public static void showMessageDialog(Frame parent, String message, String title, int messageType) {
        showConfirmDialog(parent, message, title, kOKOnly, messageType);
    }
    public static int showConfirmDialog(Frame parent, String message, int messageType) {
        return showConfirmDialog(parent, message, "", kOKCancel, messageType);
    }
    public static int showConfirmDialog(Frame parent, String message, String title, int optionType, int messageType) {
      int result = 0;
      // Any value of the property, even "false", takes the custom dialog path;
      // DoingAvidLookAndFeel instead needs it to equal "true".
      if (System.getProperty("com.dratetro.dms.webgui") != null) {
        AvOptionPane optionPane = new AvOptionPane(parent, message, title, optionType);
        // TranslateResult reads iButtonClicked as soon as setVisible returns, so this relies on
        // setVisible(true) blocking here until DoOK or DoCancel hides the dialog.
        optionPane.setVisible(true);
        result = TranslateResult(optionType, optionPane.iButtonClicked);
      } else {
        int tmpResult = JOptionPane.showOptionDialog(parent,
                                                     message, title,
                                                     JOptionPane.DEFAULT_OPTION,
                                                     messageType,
                                                     null,
                                                     options[optionType],
                                                     options[optionType][0]);
        switch (optionType) {
          case kOKOnly:
                // result starts at 0, which is kOKButton, so closing the window (CLOSED_OPTION)
                // also reports OK.
                if (tmpResult == JOptionPane.YES_OPTION) {
                  result = kOKButton;
                }
                break;

          case kOKCancel:
                // the first option offered here is "CANCEL"; closing the window counts as Cancel
                if (tmpResult == JOptionPane.YES_OPTION || tmpResult == JOptionPane.CLOSED_OPTION) {
                  result = kCancelButton;
                } else {
                  result = kOKButton;
                }
                break;

          case kYesNo:
                // Index 1 ("No") and CLOSED_OPTION both become kNoButton.
                if (tmpResult == JOptionPane.YES_OPTION) {
                  result = kYesButton;
                } else {
                  result = kNoButton;
                }
                break;
        }
      }
      return result;
    }
    private static int TranslateResult(int optionType, int button)
    {
      // In the custom dialog the Yes button is iOKButton and No is iCancelButton, so DoOK leaves 0
      // and DoCancel leaves 1. For example, closing a yes/no dialog stores kCancelButton (1),
      // which becomes kNoButton. Other option types return the code unchanged.
      if (optionType == kYesNo) {
        if (button == 0) { // if they chose "Yes", call it a "Yes", otherwise, a "No"
          button = kYesButton;
        } else if (button == 1) {
          button = kNoButton;
        }
      }
      return button;
    }

    private void AddComponents(Container contentPane, String message, int optionType) {
      AvLabel messageLabel;

      messageLabel = new AvLabel(message);
      // gridwidth 0 is GridBagConstraints.REMAINDER, so the label and, below it, the button panel
      // each take the rest of their row.
      contentPane.add(messageLabel, SetUpGBC(0, 0, 0, 1,  0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.CENTER, 10, 10, 10, 10));

      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);
      buttonPanel.setLayout(new FlowLayout());
      // The second button is added first so that, in left-to-right flow order, the first button
      // (OK or Yes) ends up on the right.
      if (optionType == kOKCancel || optionType == kYesNo) {
        iCancelButton = NewButton(iSecondButtonText, null);
        buttonPanel.add(iCancelButton);
      }
      iOKButton = NewButton(iFirstButtonText, null);
      buttonPanel.add(iOKButton);
      contentPane.add(buttonPanel, SetUpGBC(0, 1, 0, 1,  0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.EAST, 10, 10, 10, 10));

      // Closing the window counts as the second button, through DoCancel.
      SymWindow aSymWindow = new SymWindow();
      this.addWindowListener(aSymWindow);

      // Create a 'listener' to see when the buttons we care about are clicked
      SymAction lSymAction = new SymAction();

      iOKButton.addActionListener(lSymAction);
      if (iCancelButton != null) {
           iCancelButton.addActionListener(lSymAction);
      }

      // For kOKOnly iCancelButton is still null here and is passed as such.
      JComponent [] focusComps = {iOKButton, iCancelButton};
      SetUpFocus(focusComps, iOKButton);
      SetOKCancelHelp(iOKButton, iCancelButton, null);
    }

    public AvOptionPane(Frame parent, String message, String title, int optionType) {
      super(parent, title, true);

      // Any other optionType leaves both button texts null.
      switch (optionType) {
        case kOKOnly:
              iFirstButtonText = "OK";
              iSecondButtonText = null;
              break;

        case kOKCancel:
              iFirstButtonText = "OK";
              iSecondButtonText = "Cancel";
              break;

        case kYesNo:
              iFirstButtonText = "Yes";
              iSecondButtonText = "No";
              break;
      }
      AddComponents(getContentPane(), message, optionType);
      // Now position the window
      PositionWindow(parent);
    }

    void DoCancel() {
      iButtonClicked = kCancelButton;
      setVisible(false);
    }

    void DoOK() {
      iButtonClicked = kOKButton;
      setVisible(false);
    }

    class SymWindow extends WindowAdapter {
       public void windowClosing(WindowEvent event) {
         Object object = event.getSource();
         if (object == AvOptionPane.this)
           DoCancel();
       }

    }

    class SymAction implements java.awt.event.ActionListener {
       public void actionPerformed(ActionEvent event) {
       Object object = event.getSource();
       if (object == iOKButton) {
          DoOK();
       }
       else if (object == iCancelButton) {
          DoCancel();
       }

}

    }

    public void main(String[] args) {
    }
}
