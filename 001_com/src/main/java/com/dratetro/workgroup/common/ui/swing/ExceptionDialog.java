/*
 * show() logs each error before anything else, so the entry exists even when there is no display
 * or the dialog fails. On the event dispatch thread the dialog is built and shown directly; from
 * any other thread invokeAndWait does it there, and because the dialog is modal the caller waits
 * until OK disposes it. createDialog builds a new dialog on each call, and escape turns the
 * message texts into HTML for the label.
 */
package com.dratetro.workgroup.common.ui.swing;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Tells the user of an error: a modal dialog with a message, and the exception's details (its
 * stack trace) behind a Details button. Every error is also logged. show() returns when the user
 * closes the dialog; it may be called from any thread. Without a display only the log entry is made.
 */
public class ExceptionDialog {

    private static Logger s_logger = Logger.getLogger(ExceptionDialog.class.getName());

    /**
     * When this is null the dialog has no owner and setLocationRelativeTo centres it on the
     * screen.
     */
    private Frame mOwner;

    /** @param owner the frame the dialog belongs to, or null */
    public ExceptionDialog(Frame owner) {
        mOwner = owner;
    }

    public void show(final Throwable exception, final String userMessage) {
        s_logger.log(Level.WARNING, userMessage, exception);
        // Creating a JDialog without a display would throw a HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // Both building and showing happen inside run, so the Swing components are touched only on
        // the event dispatch thread.
        Runnable showing = new Runnable() {
            public void run() {
                createDialog(exception, userMessage).setVisible(true);
            }
        };
        // invokeAndWait throws an Error when called on the dispatch thread itself, so there the
        // runnable runs directly.
        if (EventQueue.isDispatchThread()) {
            showing.run();
        } else {
            try {
                EventQueue.invokeAndWait(showing);
            } catch (Exception e) {
                s_logger.log(Level.WARNING, "The error dialog failed", e);
            }
        }
    }

    private JDialog createDialog(Throwable exception, String userMessage) {
        final JDialog dialog = new JDialog(mOwner, LocalizationHelper.getString("Error"), true);
        dialog.setName("exceptionDialog");
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // With a null exception there is no detail line and no trace, and the Details button stays
        // disabled.
        String detail = exception == null ? null : exception.getLocalizedMessage();
        JLabel message = new JLabel("<html>" + escape(userMessage)
                + (detail == null ? "" : "<br><br>" + escape(detail)) + "</html>",
                UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT);
        message.setIconTextGap(10);
        panel.add(message, BorderLayout.NORTH);

        StringWriter trace = new StringWriter();
        if (exception != null) {
            exception.printStackTrace(new PrintWriter(trace));
        }
        JTextArea details = new JTextArea(trace.toString());
        details.setEditable(false);
        // The caret is moved to the start so the scroll pane shows the top of the trace.
        details.setCaretPosition(0);
        final JScrollPane detailsPane = new JScrollPane(details);
        detailsPane.setPreferredSize(new Dimension(500, 200));
        // The trace starts hidden, so the first pack sizes the dialog without it.
        detailsPane.setVisible(false);
        panel.add(detailsPane, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JToggleButton detailsButton = new JToggleButton(LocalizationHelper.getString("Details"));
        detailsButton.setName("buttonDetails");
        detailsButton.setEnabled(exception != null);
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detailsPane.setVisible(detailsButton.isSelected());
                // Packing again makes the dialog grow or shrink as the trace is shown or hidden.
                dialog.pack();
            }
        });
        JButton ok = new JButton(LocalizationHelper.getString("OK"));
        ok.setName("buttonOK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttons.add(detailsButton);
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);

        dialog.setContentPane(panel);
        // With OK as the default button, Enter closes the dialog.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(mOwner);
        return dialog;
    }

    /**
     * "&" is replaced first so the entities added later are not escaped twice: "x<y", a line
     * break, then "&" becomes "x&lt;y<br>&amp;". A null text becomes "".
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
