/*
 * Shows a list of saved items taken from a caller-supplied DefaultListModel and lets the user load
 * or delete one. A CardLayout switches between a "No items available" label card and a card
 * holding the list and Load button, based on the model's size. A data listener on the model keeps
 * that choice in step with every change. Load passes the selected item to the ItemLoader, and the
 * Delete key removes the selected item from the model.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SavedFilterPanel extends JPanel implements KeyListener {

    /**
     * Called by the Load button with the selected list value, only when a value is selected.
     */
    public interface ItemLoader {
        public void load(Object item);
    }

    private ItemLoader mLoader;
    private DefaultListModel mModel;
    private CardLayout mCardLayout;
    private JList mList;

    public SavedFilterPanel(ItemLoader loader, DefaultListModel model) {
        mLoader = loader;
        mModel = model;
        initComponents();
        // The listener is registered after initComponents because updateCard uses mCardLayout,
        // which is created there.
        mModel.addListDataListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent e) {
                updateCard();
            }

            public void intervalAdded(ListDataEvent e) {
                updateCard();
            }

            public void intervalRemoved(ListDataEvent e) {
                updateCard();
            }
        });
    }

    /**
     * The names "items" and "empty" must match the constraints passed to add in initComponents.
     */
    private void updateCard() {
        if (mModel.getSize() > 0) {
            mCardLayout.show(this, "items");
        } else {
            mCardLayout.show(this, "empty");
        }
    }

    private void initComponents() {
        mCardLayout = new CardLayout();
        setLayout(mCardLayout);
        setOpaque(false);

        JLabel emptyLabel = new JLabel(LocalizationHelper.getString("No items available"));
        emptyLabel.setEnabled(false);
        emptyLabel.setOpaque(false);
        JPanel labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        labelPanel.add(emptyLabel);
        add(labelPanel, "empty");

        mList = new JList(mModel);
        mList.setName("saveFiltersList");
        // Single selection means Load and Delete each act on exactly one index.
        mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mList.addKeyListener(this);
        JScrollPane scroll = new JScrollPane(mList);
        scroll.setPreferredSize(new Dimension(100, 75));
        JButton loadButton = new JButton(LocalizationHelper.getString("Load"));
        loadButton.setName("loadFiltersButton");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Object o = mList.getSelectedValue();
                // With nothing selected the button does nothing.
                if (o != null) {
                    mLoader.load(mList.getSelectedValue());
                }
            }
        });
        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new BorderLayout(0, 10));
        itemPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
        itemPanel.setOpaque(false);
        itemPanel.add(scroll, BorderLayout.CENTER);
        itemPanel.add(loadButton, BorderLayout.SOUTH);
        add(itemPanel, "items");

        // This sets the starting card for a model that already has items, because the data
        // listener only reacts to later changes.
        if (mModel.getSize() == 0) {
            mCardLayout.show(this, "empty");
        } else {
            mCardLayout.show(this, "items");
        }
    }

    // KeyListener implementation
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE) {
            int selectedIdx = mList.getSelectedIndex();
            if (selectedIdx >= 0) {
                // The item is removed from the shared model itself. Removing the last item fires
                // intervalRemoved, which switches the panel to the empty card.
                mModel.remove(selectedIdx);
            }
        }
    }

    /**
     * Only keyPressed is used, so the other KeyListener methods are left empty.
     */
    public void keyReleased(KeyEvent keyEvent) {
    }

    public void keyTyped(KeyEvent keyEvent) {
    }
}
