/*
 * A filter chooser built as a component with a gradient title label in BorderLayout NORTH and a
 * vertical panel of check boxes in CENTER. The check-box panel's visibility is the only expanded
 * state. mSelected holds the chosen items by equality, independent of the model. Any model change
 * rebuilds all boxes from mSelected. Any selection change goes through selectionChanged, which
 * syncs the boxes, recounts the title and notifies listeners. Box i always stands for model
 * element i, because both rebuildItems and selectionChanged index the same way.
 */
package com.dratetro.workgroup.common.ui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A filter chooser: a title bar, painted in a gradient, that shows how many of the model's items
 * are selected; a click on it opens or closes the list of items, each with a check box. Selected
 * items are kept by equality, also while the model does not hold them, so a selection may be set
 * before the items arrive. Every change of the selection, by the user or by a set, clear or
 * select-all call, is told to the change listeners.
 */
public class ChecklistComboBox extends JComponent implements ListDataListener {

    public static final Color DEFAULT_GRADIENT1COLOR = new Color(250, 250, 252);
    public static final Color DEFAULT_GRADIENT2COLOR = new Color(200, 210, 228);
    public static final Color DEFAULT_BORDERCOLOR = new Color(122, 138, 153);

    private ComboBoxModel mModel;
    /**
     * Compared with equals; it may hold items the model lacks, and they stay selected until a set,
     * clear or select-all call replaces them.
     */
    private List mSelected = new ArrayList();
    private List mChangeListeners = new ArrayList();
    private String mTitle = "";
    private Color mGradient1 = DEFAULT_GRADIENT1COLOR;
    private Color mGradient2 = DEFAULT_GRADIENT2COLOR;
    private Color mBorderColor = DEFAULT_BORDERCOLOR;
    /**
     * The gradient is filled on a copy of the Graphics, which is disposed so the original's paint
     * is left unchanged. super then draws the icon and text over the gradient.
     */
    private JLabel mHeader = new JLabel() {
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(new GradientPaint(0, 0, mGradient1, 0, getHeight(), mGradient2));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
            super.paintComponent(g);
        }
    };
    /**
     * Holds one JCheckBox per model element, in model order, and nothing else; selectionChanged
     * casts each component to JCheckBox.
     */
    private JPanel mItems = new JPanel();

    public ChecklistComboBox() {
        setLayout(new BorderLayout());
        mHeader.setIconTextGap(6);
        mHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The current visibility of the item panel decides the new state, so no separate
                // flag can drift.
                setExpanded(!mItems.isVisible());
            }
        });
        mItems.setLayout(new BoxLayout(mItems, BoxLayout.Y_AXIS));
        // The list starts closed; only the title shows.
        mItems.setVisible(false);
        add(mHeader, BorderLayout.NORTH);
        add(mItems, BorderLayout.CENTER);
        updateColors();
        updateHeader();
    }

    public void setTitle(String title) {
        mTitle = title;
        updateHeader();
    }

    /**
     * The listener moves to the new model so the old one no longer triggers rebuilds; the
     * selection is kept and re-applied to the new boxes.
     */
    public void setModel(ComboBoxModel model) {
        if (mModel != null) {
            mModel.removeListDataListener(this);
        }
        mModel = model;
        if (mModel != null) {
            mModel.addListDataListener(this);
        }
        rebuildItems();
    }

    /** Opens or closes the list of items under the title. */
    public void setExpanded(boolean expanded) {
        mItems.setVisible(expanded);
        updateHeader();
        // revalidate is needed because showing or hiding the panel changes this component's
        // preferred height.
        revalidate();
        repaint();
    }

    public void addChangeListener(ChangeListener listener) {
        mChangeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * @return the selected items: the model's own objects in model order, then selected objects the
     *         model does not hold
     */
    public List getSelectedItems() {
        List items = new ArrayList();
        // This is a working copy, so mSelected is not changed. Each match removes one equal entry.
        // For example, model [a,b,c] with selection [c,x,a] gives [a,c] and then [x].
        List rest = new ArrayList(mSelected);
        for (int i = 0; mModel != null && i < mModel.getSize(); i++) {
            Object item = mModel.getElementAt(i);
            if (rest.remove(item)) {
                items.add(item);
            }
        }
        items.addAll(rest);
        return items;
    }

    /** Selects exactly these items (none for null). */
    public void setSelectedItems(List items) {
        // The list is copied, so later changes to the caller's list do not alter the selection.
        mSelected = items == null ? new ArrayList() : new ArrayList(items);
        selectionChanged();
    }

    public void clearSelectedItems() {
        mSelected.clear();
        selectionChanged();
    }

    public void selectAllItems() {
        // Items not in the model are dropped here, unlike with the other setters.
        mSelected.clear();
        for (int i = 0; mModel != null && i < mModel.getSize(); i++) {
            mSelected.add(mModel.getElementAt(i));
        }
        selectionChanged();
    }

    /** Colours of the title bar: its gradient from top to bottom, and the border. */
    public void setColors(Color gradient1, Color gradient2, Color border) {
        mGradient1 = gradient1;
        mGradient2 = gradient2;
        mBorderColor = border;
        updateColors();
    }

    public void restoreDefaultColors() {
        setColors(DEFAULT_GRADIENT1COLOR, DEFAULT_GRADIENT2COLOR, DEFAULT_BORDERCOLOR);
    }

    private void updateColors() {
        setBorder(BorderFactory.createLineBorder(mBorderColor));
        mHeader.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
        repaint();
    }

    private void updateHeader() {
        // Only selected items the model holds are counted. Five model items with two of them
        // selected, plus one unknown item, read "Title (2/5)".
        int size = mModel == null ? 0 : mModel.getSize();
        int selected = 0;
        for (int i = 0; i < size; i++) {
            if (mSelected.contains(mModel.getElementAt(i))) {
                selected++;
            }
        }
        mHeader.setText(mTitle + " (" + selected + "/" + size + ")");
        mHeader.setIcon(UIManager.getIcon(mItems.isVisible() ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    }

    private void selectionChanged() {
        for (int i = 0; i < mItems.getComponentCount(); i++) {
            JCheckBox box = (JCheckBox) mItems.getComponent(i);
            // With a null model the panel is empty after rebuildItems, so this is never reached.
            box.setSelected(mSelected.contains(mModel.getElementAt(i)));
        }
        updateHeader();
        ChangeEvent event = new ChangeEvent(this);
        // Listeners are called on a copy, so one may add or remove listeners while being notified.
        List listeners = new ArrayList(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            ((ChangeListener) listeners.get(i)).stateChanged(event);
        }
    }

    private void rebuildItems() {
        mItems.removeAll();
        for (int i = 0; mModel != null && i < mModel.getSize(); i++) {
            final Object item = mModel.getElementAt(i);
            // A null item is labelled "null".
            final JCheckBox box = new JCheckBox(String.valueOf(item), mSelected.contains(item));
            box.setOpaque(false);
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A checked item is removed and re-added, so it moves to the end of mSelected.
                    // getSelectedItems restores model order anyway.
                    mSelected.remove(item);
                    if (box.isSelected()) {
                        mSelected.add(item);
                    }
                    selectionChanged();
                }
            });
            mItems.add(box);
        }
        updateHeader();
        revalidate();
        repaint();
    }

    /**
     * Any insert, removal or change rebuilds every box; since the selection is kept by equality,
     * boxes for still-selected items come back checked.
     */
    public void intervalAdded(ListDataEvent e) {
        rebuildItems();
    }

    public void intervalRemoved(ListDataEvent e) {
        rebuildItems();
    }

    public void contentsChanged(ListDataEvent e) {
        rebuildItems();
    }
}
