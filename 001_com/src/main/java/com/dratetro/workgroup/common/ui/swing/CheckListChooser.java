package com.dratetro.workgroup.common.ui.swing;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A modal dialog with one check box per CheckInfo. OK writes the boxes' states into the
 * CheckInfo objects' checked fields; Cancel or closing the window leaves them as they were.
 */
public class CheckListChooser extends JDialog {

    /** One choice: an id for the caller, the label shown, and whether it is checked. */
    public static class CheckInfo {
        public Object id;
        public String label;
        public boolean checked;

        public CheckInfo(Object id, String label, boolean checked) {
            this.id = id;
            this.label = label;
            this.checked = checked;
        }
    }

    private List mCheckInfos;
    private List mBoxes = new ArrayList();
    private boolean mChosen = false;

    public CheckListChooser(Frame owner, String title, List checkInfos) {
        super(owner, title, true);
        mCheckInfos = checkInfos;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel boxes = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < checkInfos.size(); i++) {
            CheckInfo info = (CheckInfo) checkInfos.get(i);
            JCheckBox box = new JCheckBox(info.label, info.checked);
            box.setName(info.label);
            boxes.add(box);
            mBoxes.add(box);
        }

        JButton ok = new JButton(LocalizationHelper.getString("OK"));
        ok.setName("buttonOK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < mCheckInfos.size(); i++) {
                    ((CheckInfo) mCheckInfos.get(i)).checked = ((JCheckBox) mBoxes.get(i)).isSelected();
                }
                mChosen = true;
                dispose();
            }
        });
        JButton cancel = new JButton(LocalizationHelper.getString("Cancel"));
        cancel.setName("buttonCancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JScrollPane(boxes), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /** @return true when the dialog was closed with OK */
    public boolean wasChosen() {
        return mChosen;
    }

    /**
     * Shows a chooser and waits until it is closed.
     *
     * @return true on OK (the checked fields are then updated), false otherwise
     */
    public static boolean showChooser(Frame owner, String title, List checkInfos) {
        CheckListChooser chooser = new CheckListChooser(owner, title, checkInfos);
        chooser.setVisible(true);
        return chooser.wasChosen();
    }
}
