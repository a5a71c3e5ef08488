/*
 * A modal editor for a list of workgroup entries: a name list on the left and, on the right, a
 * name field plus a detail panel for the selected entry. The constructor fills a private list with
 * new WGInfo objects built from the caller's entries. mWorkgroupList and the list model are kept
 * index-aligned, and every selection change flows through valueChanged. That method first commits
 * the entry being left, then loads the newly selected one into the panel and name field. Callers
 * show the dialog, which blocks until Save or Cancel, then check isCancelled before reading
 * getWorkgroupInfoList.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A standalone dialog for displaying and allowing edits of WGInfo
 * objects.
 */
public class StandaloneWorkgroupConfigDialog extends JDialog implements ListSelectionListener {

	/** The base of the HTML help URL */
	private static final String HELP_ROOT = "./Help/TMHelp/";

	/** The HTML help URL for the TM configuration dialog box. */
	final static String TM_HELP_HTML = HELP_ROOT + "IDH_config_standalone_transfer_monitor.html";

	/**
	 * Overrides focus for cell renderer.
	 */
	private class CustomTableCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			// Always passes false for hasFocus, so the renderer never paints the focused-cell
			// look, whatever the table reports.
			return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		}
	}

	/** True iff the dialog was cancelled. */
	private boolean mIsCancelled = false;

	/** The workgroup list model. */
	private DefaultListModel mWorkgroupListModel = new DefaultListModel();

	/** The current list of workgroups. */
	private List mWorkgroupList = new LinkedList();

	/**
	 * Declared with an initial empty list and not read or written by any method here.
	 */
	private List mWorkgroupListSaved = new LinkedList();

	/** The panel showing the currently edited workgroup */
	private WGConfigPanel mWorkgroupPanel = null;

	/**
	 * The entry currently shown in the name field and detail panel, or null when no row is
	 * selected. valueChanged sets it after it has committed the previous entry.
	 */
	private WGInfo mCurrentWGI = null;

	/**
	 * Normally true. It is false only while saveCurrent moves the selection back after a refused
	 * save. That stops the nested valueChanged call from saving the panel again or loading another
	 * entry into it.
	 */
	private boolean mShouldSave = true;

	/** A JFrame that owns this dialog. */
	private JFrame mParent;

	/** Action for creating a new workgroup. */
	private Action mAddWorkgroupAction;

	/** Action for deleting the currently-selected workgroup. */
	private Action mDeleteWorkgroupAction;

	/**
	 * Create a StandaloneWorkgroupDialog.
	 * 
     * @param wginfoList The list of WGInfo objects
	 */
	public StandaloneWorkgroupConfigDialog(final JFrame parent, final List wginfoList) {

		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until
		// dispose() runs.
		super(parent, true);

		// Must be set before initComponents, which passes mParent to the WGConfigPanel
		// constructor.
		mParent = parent;

		// copy list
		Iterator i = wginfoList.iterator();
		while(i.hasNext()) {
			WGInfo wgi = (WGInfo)i.next();
			// Edits go to these new objects in a separate list, so the caller's list itself is
			// never added to or removed from.
			mWorkgroupList.add(new WGInfo(wgi));
		}

		// Actions must exist before initComponents, because it binds them to the + and - buttons
		// with setAction; a null action there would leave the buttons without a handler.
		initActions();
		initComponents();

		// panelWorkgroupInfo is declared as JPanel, but is an WGConfigPanel
		mWorkgroupPanel = (WGConfigPanel)panelWorkgroupInfo;

		// Registered before loadWorkgroupInfoList, so selecting row 0 there fires valueChanged and
		// fills the panel and name field for the first entry.
		listWorkgroups.addListSelectionListener(this);

		loadWorkgroupInfoList();

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				// Closing through the window decoration counts as cancel. Save clears this flag
				// before it disposes the dialog.
				mIsCancelled = true;
			}
		});
	}

	/**
	 * @return A list of WorkgroupInfo objects representing the
	 * user's saved or updated workgroups
	 */
	public List getWorkgroupInfoList() {
		// Returns the dialog's own list, which holds edits even after Cancel. Callers should check
		// isCancelled first, as main does.
		return mWorkgroupList;
	}

	/**
	 * @return True iff the user either canceled the dialog
	 * or closed it through the close windowing decoration
	 */
	public boolean isCancelled() {
		// False until Cancel or a window close sets it, and set false again by a successful Save.
		return this.mIsCancelled;
	}

	/**
	 * Loads the workgroup information list.
	 */
	private void loadWorkgroupInfoList() {

		Iterator i = mWorkgroupList.iterator();
		while(i.hasNext()) {
			WGInfo wgi = (WGInfo) i.next();
			// The model stores only names. Position n in the model always matches position n in
			// mWorkgroupList, which is what the index-based lookups rely on.
			mWorkgroupListModel.addElement(wgi.getName());
		}

		if (mWorkgroupList.size() > 0) {
		    // Selection stays empty for an empty list, so the name field and remove button keep
		    // the disabled state set up in initComponents.
		    listWorkgroups.getSelectionModel().setSelectionInterval(0,0);
		}
	}

	/**
	 * Initialize the various actions in the dialog.
	 */
	private void initActions() {

		mAddWorkgroupAction = new AbstractAction("Add Workgroup") {

			public void actionPerformed(final ActionEvent evt) {

				// The number passed in is the entry count plus one: with two entries the new name
				// is built from "3". Deleting entries can therefore produce a name that another
				// entry already has.
				String wgname = LocalizationHelper.formatMessage("Untitled{0}",
                        Integer.toString(mWorkgroupList.size()+1));
				WGInfo wgi = new WGInfo(wgname);
				mWorkgroupList.add(wgi);
				mWorkgroupListModel.addElement(wgname);
				final int lastIdx = mWorkgroupListModel.size() - 1;
				// Selecting the new row fires valueChanged, which commits the previous entry and
				// loads the new one. Only after that are the name field's focus and text selection
				// set, so the placeholder name can be typed over at once.
				listWorkgroups.getSelectionModel().setSelectionInterval(lastIdx, lastIdx);
				textfieldWorkgroupName.requestFocus();
				textfieldWorkgroupName.selectAll();
			}
		};

		mDeleteWorkgroupAction = new AbstractAction("Delete Workgroup") {

			public void actionPerformed(final ActionEvent evt) {

				// Detaches the panel from the entry first, so it holds no reference to an entry
				// that is about to leave the list.
				mWorkgroupPanel.setWorkgroupInfo(null);

				// Relies on a row being selected; valueChanged enables the remove button only
				// while one is.
				final int selectedIdx = listWorkgroups.getSelectedIndex();
				// Removing the row can fire valueChanged while mCurrentWGI still points at the
				// removed entry. saveCurrentWGName then finds no index for it and skips the name
				// update.
				mWorkgroupList.remove(selectedIdx);
				mWorkgroupListModel.removeElementAt(selectedIdx);

				int newIdx = selectedIdx;
				// Clamps to the new last index. With three entries and index 2 deleted, two
				// remain, so the selection moves to index 1. Deleting the only entry gives -1, and
				// the list is left with no selection.
				if (newIdx > mWorkgroupList.size() - 1) {
					newIdx = mWorkgroupList.size() - 1;
				}
				if (newIdx >= 0) {
				    listWorkgroups.getSelectionModel().setSelectionInterval(newIdx, newIdx);
				}
			}
		};
	}

    /**
     * Save the name of the currently displayed workgroup from the name field.
     */
    private void saveCurrentWGName() {
	if (mCurrentWGI != null) {
	    // The entry itself is looked up in mWorkgroupList, whose indices match the list model, so
	    // entries sharing a name are told apart.
	    final int idx = mWorkgroupList.indexOf(mCurrentWGI);
	    // An index of -1 means the entry is no longer in the list, as happens during a delete.
	    if (idx >= 0) {
		String wgname = textfieldWorkgroupName.getText();
		// An empty name is rejected. The field is restored to the stored name instead, so an entry
		// never gets a blank name.
		if (!wgname.equals("")) {
		    mCurrentWGI.setName(wgname);
		    mWorkgroupListModel.setElementAt(wgname, idx);
		}
		else {
		    textfieldWorkgroupName.setText(mCurrentWGI.getName());
		}
	    }
	}
    }

    /**
     * Save the currently displayed workgroup info panel.
     */
    private void saveCurrent() {
        // When the panel refuses to save, the list selection is moved back to the entry still
        // being edited, looked up as the entry itself.
        if (mShouldSave && !mWorkgroupPanel.saveCurrentState()) {
            // With the flag cleared, the setSelectedIndex call below re-enters valueChanged
            // without asking the panel to save again and without replacing its unsaved contents.
            mShouldSave = false;
            final int idx = mWorkgroupList.indexOf(mCurrentWGI);
            listWorkgroups.setSelectedIndex(idx);
            listWorkgroups.ensureIndexIsVisible(idx);
            mShouldSave = true;
            return;
        }
        // Reached when the panel accepted its state, or during the nested call above, where only
        // the name is committed.
        saveCurrentWGName();
    }

    /**
     * Revert the currently displayed workgroup info panel.
     */
    private void revertCurrent() {
        // The panel is reset first, then the name field's text is committed to the current entry
        // by the same rules as a normal save.
        mWorkgroupPanel.revertState();
        saveCurrentWGName();
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(final ListSelectionEvent e) {
	// Only the final event of a selection gesture is handled, so an entry is committed once per
	// change rather than on each intermediate event.
	if (e.getValueIsAdjusting()) {
	    return;
	}

	// Must run before mCurrentWGI is replaced, because it writes the panel and name field back
	// into the entry being left. A refused save moves the selection back here.
	saveCurrent();

	if (listWorkgroups.getSelectedIndex() == -1) {
	    // Skipped during the nested call from a refused save, so the panel keeps the user's
	    // unsaved input.
	    if (mShouldSave) {
	        mWorkgroupPanel.setWorkgroupInfo(null);
            }
	    textfieldWorkgroupName.setText("");
	    textfieldWorkgroupName.setEnabled(false);
	    labelWorkgroupName.setEnabled(false);
	    mCurrentWGI = null;

	    buttonRemoveWorkgroup.setEnabled(false);
	}
	else {
	    // Uses the list index directly, which depends on the list and the model being
	    // index-aligned.
	    WGInfo wgi = (WGInfo)mWorkgroupList.get(listWorkgroups.getSelectedIndex());
	    // Skips reloading the panel when the same entry is selected again, as happens when a
	    // refused save moves the selection back, so unsaved panel input is not overwritten.
	    if (mShouldSave && wgi != mCurrentWGI) {
	        mWorkgroupPanel.setWorkgroupInfo(wgi);
	    }
	    textfieldWorkgroupName.setText(wgi.getName());
	    textfieldWorkgroupName.setEnabled(true);
	    labelWorkgroupName.setEnabled(true);
	    mCurrentWGI = wgi;

	    buttonRemoveWorkgroup.setEnabled(true);
	}
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        scrollWorkgroupList = new JScrollPane();
        listWorkgroups = new JList();
        panelDialogButtons = new JPanel();
        buttonSave = new JButton();
        buttonCancel = new JButton();
        buttonHelp = new JButton();
        panelWorkgroupButtons = new JPanel();
        buttonAddWorkgroup = new JButton();
        buttonRemoveWorkgroup = new JButton();
        panelDetails = new JPanel();
        // Created as a WGConfigPanel but stored in a JPanel field; the constructor keeps the typed
        // reference in mWorkgroupPanel.
        panelWorkgroupInfo = new WGConfigPanel(this.mParent, false);
        textfieldWorkgroupName = new JTextField();
        labelWorkgroupName = new JLabel();
        jSeparator1 = new JSeparator();

        getContentPane().setLayout(new GridBagLayout());

        setTitle(LocalizationHelper.getString("Configure Workgroups"));
        setModal(true);
        setName("workgroupDialog"); // NOI18N
        setResizable(false);
        scrollWorkgroupList.setBorder(BorderFactory.createTitledBorder(LocalizationHelper.getString("Workgroups")));
        // Fixes the list column at 150 pixels wide while letting it grow vertically.
        scrollWorkgroupList.setMaximumSize(new Dimension(150, 32767));
        scrollWorkgroupList.setMinimumSize(new Dimension(150, 50));
        scrollWorkgroupList.setPreferredSize(new Dimension(150, 157));
        listWorkgroups.setModel(mWorkgroupListModel);
        listWorkgroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listWorkgroups.setName("listWorkgroups"); // NOI18N
        scrollWorkgroupList.setViewportView(listWorkgroups);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 0, 10);
        getContentPane().add(scrollWorkgroupList, gridBagConstraints);

        panelDialogButtons.setLayout(new GridLayout(1, 0, 3, 0));

        buttonSave.setText(LocalizationHelper.getString("Save"));
        buttonSave.setName("buttonWorkgroupSave"); // NOI18N
        buttonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSaveActionPerformed(evt);
            }
        });
        panelDialogButtons.add(buttonSave);

        buttonCancel.setText(LocalizationHelper.getString("Cancel"));
        buttonCancel.setName("buttonWorkgroupCancel"); // NOI18N
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });
        panelDialogButtons.add(buttonCancel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 0, 15, 15);
        getContentPane().add(panelDialogButtons, gridBagConstraints);

        buttonHelp.setText(LocalizationHelper.getString("Help"));
        buttonHelp.setName("btnWorkgroupHelp"); // NOI18N
        buttonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonHelpActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 15, 15, 0);
        getContentPane().add(buttonHelp, gridBagConstraints);

        panelWorkgroupButtons.setLayout(new GridLayout(1, 0, 3, 0));

        // setAction copies the action's name onto the button, so setText must come after it to
        // show "+" instead.
        buttonAddWorkgroup.setAction(this.mAddWorkgroupAction);
        buttonAddWorkgroup.setText("+");
        buttonAddWorkgroup.setToolTipText(LocalizationHelper.getString("Add a new workgroup"));
        buttonAddWorkgroup.setName("buttonAddWorkgroup"); // NOI18N
        panelWorkgroupButtons.add(buttonAddWorkgroup);

        buttonRemoveWorkgroup.setAction(this.mDeleteWorkgroupAction);
        buttonRemoveWorkgroup.setText("-");
        buttonRemoveWorkgroup.setToolTipText(LocalizationHelper.getString("Delete the currently selected workgroup"));
        // Starts disabled; valueChanged enables it once a row is selected.
        buttonRemoveWorkgroup.setEnabled(false);
        buttonRemoveWorkgroup.setName("buttonRemoveWorkgroup"); // NOI18N
        panelWorkgroupButtons.add(buttonRemoveWorkgroup);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 15, 0, 5);
        getContentPane().add(panelWorkgroupButtons, gridBagConstraints);

        panelDetails.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelDetails.add(panelWorkgroupInfo, gridBagConstraints);

        textfieldWorkgroupName.setEnabled(false);
        textfieldWorkgroupName.setName("textfieldWorkgroupName"); // NOI18N
        // Pressing Enter and leaving the field both commit the name, so a rename takes effect
        // without changing the selection.
        textfieldWorkgroupName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textfieldWorkgroupNameActionPerformed(evt);
            }
        });
        textfieldWorkgroupName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                textfieldWorkgroupNameFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        panelDetails.add(textfieldWorkgroupName, gridBagConstraints);

        labelWorkgroupName.setText(LocalizationHelper.getString("Workgroup Name"));
        labelWorkgroupName.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelDetails.add(labelWorkgroupName, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 10, 0, 15);
        getContentPane().add(panelDetails, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(13, 0, 0, 0);
        getContentPane().add(jSeparator1, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void buttonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonHelpActionPerformed
        // Opens the help page from a path relative to the working directory, with the owning frame
        // passed along.
        HTMLHelpSpawner.finallyOpen(mParent, TM_HELP_HTML);
    }//GEN-LAST:event_buttonHelpActionPerformed

    private void textfieldWorkgroupNameFocusLost(FocusEvent evt) {//GEN-FIRST:event_textfieldWorkgroupNameFocusLost
        saveCurrentWGName();
    }//GEN-LAST:event_textfieldWorkgroupNameFocusLost

    private void textfieldWorkgroupNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_textfieldWorkgroupNameActionPerformed
        saveCurrentWGName();
    }//GEN-LAST:event_textfieldWorkgroupNameActionPerformed

    private void buttonSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSaveActionPerformed
        // A refused panel save keeps the dialog open, and the cancelled flag is left as it was.
        if (!mWorkgroupPanel.saveCurrentState()) {
            return;
        }
        // The name is committed separately because the panel's save does not cover the name field.
        saveCurrentWGName();
        mIsCancelled = false;
        this.dispose();
    }//GEN-LAST:event_buttonSaveActionPerformed

    private void buttonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        // Nothing is reverted: edits already made stay in mWorkgroupList, and only the flag tells
        // the caller to ignore them.
        mIsCancelled = true;
        this.dispose();
    }//GEN-LAST:event_buttonCancelActionPerformed

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
	    // Runs the demo on the event dispatch thread, where Swing components are meant to be
	    // created and used.
	    java.awt.EventQueue.invokeLater(new Runnable() {
	        public void run() {
		        try {
		            UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
		        } catch (Exception e) {
		            // A failure to set the look and feel is only printed, and the dialog opens
		            // with the default look and feel.
		            e.printStackTrace();
		        }

		        List wglist = new LinkedList();

		        StandaloneWorkgroupConfigDialog d =
		            	new StandaloneWorkgroupConfigDialog(null, wglist);

		        // Blocks here until Save or Cancel disposes the modal dialog.
		        d.setVisible(true);

		        if (!d.isCancelled()) {
		            // On cancel, wglist stays the original empty list, so nothing is printed for
		            // the entries.
		            wglist = d.getWorkgroupInfoList();
		        }

		        StringBuffer sb = new StringBuffer();
		        System.out.println("TMConfig strings:\n");
		        Iterator it = wglist.iterator();
		        while (it.hasNext()) {
		            final WGInfo wgi = (WGInfo) it.next();
		            // Each entry is printed twice across the two sections, first with toString and
		            // then with toTMClientString, each labelled by its name.
		            sb.append(wgi.getName() + " --\t" + wgi.toString() + "\n");
		        }
		        System.out.println(sb.toString() + "\n");

		        sb = new StringBuffer();
		        System.out.println("TMClient strings:\n");
		        it = wglist.iterator();
		        while (it.hasNext()) {
		            final WGInfo wgi = (WGInfo) it.next();
		            sb.append(wgi.getName() + " --\t" + wgi.toTMClientString() + "\n");
		        }
		        System.out.println(sb.toString() + "\n");
	        }
	    });
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonAddWorkgroup;
    private JButton buttonCancel;
    private JButton buttonHelp;
    private JButton buttonRemoveWorkgroup;
    private JButton buttonSave;
    private JSeparator jSeparator1;
    private JLabel labelWorkgroupName;
    private JList listWorkgroups;
    private JPanel panelDetails;
    private JPanel panelDialogButtons;
    private JPanel panelWorkgroupButtons;
    private JPanel panelWorkgroupInfo;
    private JScrollPane scrollWorkgroupList;
    private JTextField textfieldWorkgroupName;
    // End of variables declaration//GEN-END:variables

}
