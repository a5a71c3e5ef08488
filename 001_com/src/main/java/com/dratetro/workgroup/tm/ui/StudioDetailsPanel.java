/*
 * Edits one studio's settings held in a TMInfo: its name, its server count from 1 to 8, and
 * whether individual servers are listed. It also shows the derived server names "name-1" to
 * "name-n". A rename takes effect on Enter or focus loss, and spinner changes add or remove names
 * at the end of the list. Both update mInfo's name, count and "name[count]" host string at once
 * and send MODIFIED to registered TMConfigChangeListeners. The checkbox only notifies, and its
 * value is stored by apply. mLastInfo holds the last loaded or applied state: apply commits the
 * fields and takes a new snapshot, and revert restores mInfo from it.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.tm.datamodel.TMInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StudioDetailsPanel extends JPanel
{
	/**
	 * Working TMInfo edited live by the name field and spinner; replaced by the constructor,
	 * setValues and revert.
	 */
	protected TMInfo		mInfo = new TMInfo();
	/**
	 * Snapshot that revert restores; only the constructor, setValues and apply refresh it.
	 */
	protected TMInfo		mLastInfo = new TMInfo();
	/**
	 * Server names shown in listTM, kept in step with the spinner as "name-1" up to "name-count".
	 */
	protected DefaultListModel mTMList = new DefaultListModel();
	private AbstractAction	mHostChangeAction;
	
	protected Frame			mParent = null;
	
	/**
	 * When false, the panel holding the playback checkbox is hidden.
	 */
	protected boolean		mShowExtendedInfo = false;
	
	/**
	 * TMConfigChangeListeners in registration order; duplicates are allowed, and a listener
	 * registered twice is called twice.
	 */
	private ArrayList mChangeListeners = new ArrayList();


	/**
	 * Creates new form StudioDetailsPanel
	 */
	public StudioDetailsPanel(Frame parent, TMInfo info, boolean showExtendedInfo)
	{
		mParent = parent;
		mShowExtendedInfo = showExtendedInfo;
		// Created before initComponents, which installs it as the name field's action so it fires
		// on Enter.
		mHostChangeAction = new AbstractAction("HostChange")
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (validateStudioName() == true)
				{
					String s = textfieldStudioName.getText();
					// The comparison is case-sensitive, so changing only the case of the name is
					// applied here too.
					if (!s.equals(mInfo.mStudioName))
					{
						mInfo.mStudioName = s;
						// Combines name and current count, e.g. "mystudio" with 3 servers gives
						// "mystudio[3]".
						mInfo.mHost = mInfo.mStudioName+"["+mInfo.mServerCount+"]";
						// Rebuilds every name so existing entries carry the new studio name.
						buildServerList();
						notifyChangeListeners(TMConfigChangeEvent.MODIFIED);
					}
				}
			}
		};
		
		initComponents();
		
		// Edits go into a TMInfo built from info rather than into info itself.
		if (info != null)
			mInfo = new TMInfo(info);
		else
		{
			mInfo = new TMInfo();
			mInfo.mStudioName = "mystudio";
			mInfo.mHost = "mystudio[1]";
			mInfo.mStudio = true;
			mInfo.mServerCount = 1;
		}
			
		// Baseline for revert before any edit.
		mLastInfo = new TMInfo(mInfo);
		loadValuesIntoFields();
		
		spinStudioServers.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				int servers = ((Integer)spinStudioServers.getValue()).intValue();
				// Example: count 2 and spinner moved to 4 gives num 2, so addServers(3, 2) appends
				// "name-3" and "name-4" and sets count and host to 4.
				if (servers > mInfo.mServerCount)
				{
					int num = servers - mInfo.mServerCount;
					addServers(mInfo.mServerCount+1, num);
					notifyChangeListeners(TMConfigChangeEvent.MODIFIED);
				}
				else if (servers < mInfo.mServerCount)
				{
					// Example: count 4 and spinner moved to 1 removes "name-4", "name-3" and
					// "name-2" from the end.
					int num = mInfo.mServerCount - servers;
					removeServers(num);
					notifyChangeListeners(TMConfigChangeEvent.MODIFIED);
				}
				mInfo.mServerCount = servers;
			}
		});
		
		// Only hides the checkbox; its value is still loaded and applied.
		if (mShowExtendedInfo == false)
			panelExtendedInfo.setVisible(false);
	}
	
	
	private void loadValuesIntoFields()
	{
		textfieldStudioName.setText(mInfo.mStudioName);
		// The model must be set before buildServerList, which sizes the list from the spinner.
		// SpinnerNumberModel throws IllegalArgumentException for a count outside 1 to 8, so
		// mInfo.mServerCount must lie in that range.
		spinStudioServers.setModel(new SpinnerNumberModel(mInfo.mServerCount, 1, 8, 1));
		buildServerList();
		// The same model instance every time; buildServerList refills it in place.
		listTM.setModel(mTMList);
		checkboxIndividualPlayback.setSelected(mInfo.mListStudioServers);
	}
	
	
	/**
	 * Appends names numbered from start and raises count and host. Callers pass the current count
	 * plus one, so the numbering stays continuous.
	 */
	private void addServers(int start, int num)
	{
		for (int i=0; i<num; i++)
		{
			String name = mInfo.mStudioName+"-"+(start+i);
			mTMList.addElement(name);
		}
		mInfo.mServerCount += num;
		mInfo.mHost = mInfo.mStudioName+"["+mInfo.mServerCount+"]";
	}
	
	
	/**
	 * Drops num names from the end, so the remaining names keep numbers 1 to count; num must not
	 * exceed the list size.
	 */
	private void removeServers(int num)
	{
		for (int i=0; i<num; i++)
			mTMList.remove(mTMList.size()-1);
		mInfo.mServerCount -= num;
		mInfo.mHost = mInfo.mStudioName+"["+mInfo.mServerCount+"]";
	}
	
	
	/**
	 * Reads the count from the spinner rather than mInfo, so the spinner must already hold the
	 * intended value.
	 */
	private void buildServerList()
	{
		int servers = ((Integer)spinStudioServers.getValue()).intValue();
		
		mTMList.removeAllElements();
		for (int i=1; i<=servers; i++)
		{
			String name = mInfo.mStudioName+"-"+i;
			mTMList.addElement(name);
		}
	}
	
	
	/**
	 * Returns a new TMInfo built from mInfo, so callers never get the working instance.
	 */
	public TMInfo getInfo()
	{
		return new TMInfo(mInfo);
	}
	
	
	public void setValues(TMInfo info)
	{
		// Loads info as both the working state and the revert baseline, then refreshes every
		// field.
		mInfo = new TMInfo(info);
		mLastInfo = new TMInfo(mInfo);
		loadValuesIntoFields();
	}
	

	/**
	 * Returns false and changes nothing but the reset field when the name is blank. Otherwise it
	 * commits the name, the count taken from the list size and the checkbox, then takes a new
	 * snapshot. The text is stored as typed; the trim in validateStudioName only decides validity.
	 */
	public boolean apply()
	{
		if (validateStudioName() == false)
			return false;
		
		mInfo.mStudioName = textfieldStudioName.getText();
		mInfo.mServerCount = mTMList.size();
		mInfo.mHost = mInfo.mStudioName+"["+mInfo.mServerCount+"]";
		mInfo.mListStudioServers = checkboxIndividualPlayback.isSelected();
		// From here on, revert returns to these applied values.
		mLastInfo = new TMInfo(mInfo);
		
		return true;
	}


	public void revert()
	{
		// Discards unapplied edits to name, count and checkbox by reloading from the snapshot.
		mInfo = new TMInfo(mLastInfo);
		loadValuesIntoFields();
	}


	/**
     * Validates the contents of the textfieldStudioName field.  The name is
     * invalid if it is blank.  If the name is invalid, the field is reset to
     * the current studio name.
	 * @return true if the studio name is valid, false otherwise.
     */
	private boolean validateStudioName()
	{
		String s = textfieldStudioName.getText();
		// Null or whitespace-only text counts as blank.
		s = (s == null ? "" : s.trim());
		if (s.length() <= 0)
		{
			textfieldStudioName.setText(mInfo.mStudioName);
			return false;
		}
		return true;
    }	
	
	
	
	// =========================== Config Change Listening ==================================
    
	public void addConfigChangeListener(TMConfigChangeListener l)
	{
		mChangeListeners.add(l);
	}
	
	
	public void removeConfigChangeListener(TMConfigChangeListener l)
	{
		mChangeListeners.remove(l);
	}
	
	
	/**
	 * Calls each listener synchronously in registration order; a listener that throws stops the
	 * remaining ones.
	 */
	public void notifyChangeListeners(TMConfigChangeEvent e)
	{
		for (int i=0; i<mChangeListeners.size(); i++)
		{
			TMConfigChangeListener l = (TMConfigChangeListener)mChangeListeners.get(i);
			l.configChanged(e);
		}
	}


	/** This method is called from within the constructor to
	 * initialize the form.
	 */
        private void initComponents() {//GEN-BEGIN:initComponents
                panelBasicInfo = new javax.swing.JPanel();
                labelStudioName = new javax.swing.JLabel();
                labelStudioNumServers = new javax.swing.JLabel();
                textfieldStudioName = new javax.swing.JTextField();
                spinStudioServers = new javax.swing.JSpinner();
                labelStudioServers = new javax.swing.JLabel();
                scrollpaneTMList = new javax.swing.JScrollPane();
                listTM = new javax.swing.JList();
                panelExtendedInfo = new javax.swing.JPanel();
                checkboxIndividualPlayback = new javax.swing.JCheckBox();

                // panelBasicInfo holds the name and count rows, then the list label and the list,
                // which spans both columns and takes spare space; panelExtendedInfo sits below it.
                setLayout(new java.awt.GridBagLayout());

                panelBasicInfo.setLayout(new java.awt.GridBagLayout());

                labelStudioName.setText(LocalizationHelper.getString("Studio Name") + ":");
                java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
                gridBagConstraints1.insets = new java.awt.Insets(15, 10, 0, 5);
                panelBasicInfo.add(labelStudioName, gridBagConstraints1);

                labelStudioNumServers.setText(LocalizationHelper.getString("Studio Server Count") + ":");
                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 1;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
                gridBagConstraints1.insets = new java.awt.Insets(5, 10, 0, 5);
				
                panelBasicInfo.add(labelStudioNumServers, gridBagConstraints1);

                // Enter fires mHostChangeAction, and focus loss applies the same check through
                // textfieldStudioNameFocusLost.
                textfieldStudioName.setAction(mHostChangeAction);
                textfieldStudioName.addFocusListener(new java.awt.event.FocusAdapter() {
                        public void focusLost(java.awt.event.FocusEvent evt) {
                                textfieldStudioNameFocusLost(evt);
                        }
                });

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints1.insets = new java.awt.Insets(15, 0, 0, 10);
				
                panelBasicInfo.add(textfieldStudioName, gridBagConstraints1);

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 1;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 10);
				
                panelBasicInfo.add(spinStudioServers, gridBagConstraints1);

                labelStudioServers.setText(LocalizationHelper.getString("Studio Server List") + ":");
                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 2;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints1.insets = new java.awt.Insets(15, 10, 2, 5);
				
                panelBasicInfo.add(labelStudioServers, gridBagConstraints1);

                scrollpaneTMList.setBorder(new javax.swing.border.EtchedBorder());
                scrollpaneTMList.setViewportView(listTM);

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 3;
                gridBagConstraints1.gridwidth = 2;
                gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints1.weightx = 1.0;
                gridBagConstraints1.weighty = 1.0;
                gridBagConstraints1.insets = new java.awt.Insets(5, 10, 0, 10);
				
                panelBasicInfo.add(scrollpaneTMList, gridBagConstraints1);

                java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
                gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints2.weightx = 1.0;
                gridBagConstraints2.weighty = 1.0;
                add(panelBasicInfo, gridBagConstraints2);

                panelExtendedInfo.setLayout(new java.awt.GridBagLayout());

                checkboxIndividualPlayback.setText(LocalizationHelper.getString("Show individual studio servers in Send To Playback choices"));
                checkboxIndividualPlayback.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                checkboxIndividualPlaybackActionPerformed(evt);
                        }
                });

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 4;
                gridBagConstraints1.gridwidth = 2;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints1.insets = new java.awt.Insets(10, 10, 15, 10);
				
                panelExtendedInfo.add(checkboxIndividualPlayback, gridBagConstraints1);

                gridBagConstraints2 = new java.awt.GridBagConstraints();
                gridBagConstraints2.gridx = 0;
                gridBagConstraints2.gridy = 1;
                gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints2.insets = new java.awt.Insets(10, 0, 0, 0);
				
                add(panelExtendedInfo, gridBagConstraints2);

        }//GEN-END:initComponents

	private void checkboxIndividualPlaybackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkboxIndividualPlaybackActionPerformed
		// Compares with the loaded or applied value, so toggling back to that value sends no
		// event.
		boolean listServers = checkboxIndividualPlayback.isSelected();
		if (listServers != mInfo.mListStudioServers)
			notifyChangeListeners(TMConfigChangeEvent.MODIFIED);
	}//GEN-LAST:event_checkboxIndividualPlaybackActionPerformed

	private void textfieldStudioNameFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_textfieldStudioNameFocusLost
		// Follows the same rule as mHostChangeAction, so leaving the field commits a rename just
		// like Enter; a blank entry is reset instead.
		if (validateStudioName() == true)
		{
			String s = textfieldStudioName.getText();
			if (!s.equals(mInfo.mStudioName))
			{
				mInfo.mStudioName = s;
				mInfo.mHost = mInfo.mStudioName+"["+mInfo.mServerCount+"]";
				buildServerList();
				notifyChangeListeners(TMConfigChangeEvent.MODIFIED);
			}
		}
	}//GEN-LAST:event_textfieldStudioNameFocusLost
    
    /**
     * Opens two frames: one loaded with a four-server studio and the checkbox shown, one with the
     * defaults and the extended area hidden.
     */
    public static void main(String args[]) {
		JFrame f = new JFrame("Test 1");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		TMInfo info = new TMInfo();
		info.mHost = "MyTestStudio[4]";
		info.mStudio = true;
		info.mServerCount = 4;
		info.mStudioName = "MyTestStudio";
		info.mListStudioServers = true;
		f.getContentPane().add(new StudioDetailsPanel(f, info, true));
		f.pack();
		f.setLocationRelativeTo(null);
		f.show();
		
		f = new JFrame("Test 2");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.getContentPane().add(new StudioDetailsPanel(f, null, false));
		f.pack();
		f.setLocationRelativeTo(null);
		f.show();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox checkboxIndividualPlayback;
    private javax.swing.JLabel labelStudioName;
    private javax.swing.JLabel labelStudioNumServers;
    private javax.swing.JLabel labelStudioServers;
    private javax.swing.JList listTM;
    private javax.swing.JPanel panelBasicInfo;
    private javax.swing.JPanel panelExtendedInfo;
    private javax.swing.JScrollPane scrollpaneTMList;
    /**
     * Its value drives buildServerList and, through the change listener, additions to and removals
     * from mTMList.
     */
    private javax.swing.JSpinner spinStudioServers;
    private javax.swing.JTextField textfieldStudioName;
    // End of variables declaration//GEN-END:variables
    
}
