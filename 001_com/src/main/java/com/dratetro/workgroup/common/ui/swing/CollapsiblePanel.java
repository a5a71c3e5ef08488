/*
 * A BorderLayout panel with a flat title button in NORTH and at most one contents component in
 * CENTER. mExpanded is the one state. A click on the title flips it through setExpanded, which
 * sets the contents' visibility and the arrow icon. Because a hidden component takes no space in
 * BorderLayout, a collapsed panel shrinks to its title.
 */
package com.dratetro.workgroup.common.ui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A titled panel whose contents a click on the title hides and shows again.
 */
public class CollapsiblePanel extends JPanel {

    private JButton mTitleButton = new JButton();
    private Component mContents;
    /**
     * The panel starts expanded, so contents added later start visible.
     */
    private boolean mExpanded = true;

    public CollapsiblePanel() {
        super(new BorderLayout());
        mTitleButton.setHorizontalAlignment(SwingConstants.LEFT);
        // With no border, fill or focus ring the button draws as plain title text with an arrow.
        mTitleButton.setBorderPainted(false);
        mTitleButton.setContentAreaFilled(false);
        mTitleButton.setFocusPainted(false);
        mTitleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setExpanded(!mExpanded);
            }
        });
        add(mTitleButton, BorderLayout.NORTH);
        updateIcon();
    }

    public void setTitle(String title) {
        mTitleButton.setText(title);
    }

    /** Replaces the component shown under the title. */
    public void setContents(Component contents) {
        // The old contents is removed, so the panel never holds two contents components.
        if (mContents != null) {
            remove(mContents);
        }
        mContents = contents;
        if (mContents != null) {
            // The new contents takes the current state, so a collapsed panel stays collapsed when
            // its contents is replaced.
            mContents.setVisible(mExpanded);
            add(mContents, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        if (mContents != null) {
            mContents.setVisible(expanded);
        }
        updateIcon();
        revalidate();
        repaint();
    }

    private void updateIcon() {
        // The icons come from the look and feel's tree arrows; UIManager returns null for a
        // missing key, and the title then shows no icon.
        mTitleButton.setIcon(UIManager.getIcon(mExpanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    }
}
