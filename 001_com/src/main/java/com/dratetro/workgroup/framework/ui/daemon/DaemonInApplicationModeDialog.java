package com.dratetro.workgroup.framework.ui.daemon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The window a daemon shows when it is started in application mode (from a desktop rather than as
 * a system service). It is modal: show() returns when the user closes it, and the daemon then stops.
 */
public class DaemonInApplicationModeDialog extends JDialog {

    public DaemonInApplicationModeDialog(String serviceName) {
        super((java.awt.Frame) null, serviceName, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(new JLabel("<html>" + serviceName + " is running in application mode.<br>"
                + "Close this window to stop it.</html>"), BorderLayout.CENTER);
        JButton stop = new JButton("Stop");
        stop.setName("buttonStop");
        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(stop);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
        setLocationRelativeTo(null);
    }
}
