/*
 * Lets a user pick a workgroup from a locally stored list and connect to it, then shows a
 * StatusPanel for that workgroup in a card layout that otherwise shows an idle card with a Help
 * button. At construction the workgroup list is read from a properties file in the user's home
 * directory. It is mirrored into a name-keyed map and the combo box model, and it is rewritten
 * whenever the configure dialog is confirmed. Connect and disconnect share one button, and its
 * localized label is the only record of which action comes next. A single field tracks the current
 * StatusPanel, and that panel's updates are switched off before it is replaced or removed.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.awt.CardLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class StandaloneWrapperPanel extends JPanel
{
	private static final String HELP_ROOT = "./Help/TMHelp/";
	static final String		TM_HELP_HTML = HELP_ROOT+"IDH_config_standalone_transfer_monitor.html";
	
	private String					mHostname = null;
	/**
	 * WGInfo entries in display order; loadWorkgroupConfig or the configure dialog replaces the
	 * whole list rather than editing it in place.
	 */
	private List					mWorkgroupList = new LinkedList();
	/**
	 * Maps a workgroup name to its WGInfo, rebuilt from mWorkgroupList by loadWorkgroupCombo so
	 * doConnect can resolve the selected name.
	 */
	private Map						mWorkgroupMap = new HashMap();
	/**
	 * Installed on comboWorkgroups in initComponents, so filling this model changes the visible
	 * list directly.
	 */
	private DefaultComboBoxModel	mComboModel = new DefaultComboBoxModel();
	/**
	 * Taken from mainPanel after initComponents; switches between the "emptyCard" and "statusCard"
	 * cards.
	 */
	private CardLayout				mCardLayoutMain = null;
	/**
	 * The StatusPanel currently shown under "statusCard", or null while disconnected.
	 */
	private StatusPanel				mLastPanel = null;
	/**
	 * Owner frame passed to the configure dialog.
	 */
	private JFrame					mParent;


	/** Creates new form StandaloneWrapperPanel */
	public StandaloneWrapperPanel(JFrame parent)
	{
		mParent = parent;
		// Must come first: mainPanel does not exist until it returns, and it attaches the combo
		// model that the two load calls below fill.
		initComponents();

		loadWorkgroupConfig();
		loadWorkgroupCombo();
		
		mCardLayoutMain = (CardLayout) mainPanel.getLayout();
	}
	

	/**
	 * Public so enclosing code can halt refreshing of the current status panel; does nothing while
	 * disconnected.
	 */
	public void stopUpdating()
	{
		if (mLastPanel != null)
			mLastPanel.setShouldUpdate(false);
	}
	
	
    private void loadWorkgroupCombo()
    {
		// With duplicate names, say two entries called "A", the map keeps the later one while the
		// combo lists "A" twice.
		mWorkgroupMap.clear();
    	
		Iterator i = mWorkgroupList.iterator();
		while (i.hasNext())
		{
			WGInfo wgi = (WGInfo)i.next();
			mWorkgroupMap.put(wgi.getName(), wgi);
		}
		
    	// The combo holds names only; doConnect maps the selection back to a WGInfo through
    	// mWorkgroupMap.
    	mComboModel.removeAllElements();
    	
		i = mWorkgroupList.iterator();
		while (i.hasNext())
		{
			WGInfo wgi = (WGInfo)i.next();
	    	mComboModel.addElement(wgi.getName());
		}
    }
    
    
    private void doConnect()
    {
    	String wgname = (String)comboWorkgroups.getModel().getSelectedItem();
    	// A null or empty selection returns before anything changes, so the panel stays
    	// disconnected.
    	if ((wgname == null) || (wgname.equals("")))
    		return;
    	
    	// Locks the workgroup choice for the connected session; doDisconnect enables it again.
    	comboWorkgroups.setEnabled(false);
    	WGInfo wgi = (WGInfo)mWorkgroupMap.get(wgname);
    	if (wgi == null)
    		return;
    	
    	ExceptionDialog exd = new ExceptionDialog(null);
    	try
    	{
    		// Stops the previous panel's updates before the field is overwritten, so an unseen
    		// panel does not keep refreshing.
    		if (mLastPanel != null)
    			mLastPanel.setShouldUpdate(false);
    		// If this constructor throws, mLastPanel still refers to the previous panel, and
    		// doDisconnect in the catch removes it.
    		mLastPanel = new StatusPanel(null, exd, wgi, 500, "administrator", false);
    		mainPanel.add(mLastPanel, "statusCard");
    		mCardLayoutMain.show(mainPanel, "statusCard");
    		// The label change is what makes the next press of the button call doDisconnect.
    		buttonConnect.setText(LocalizationHelper.getString("Disconnect"));
    	}
    	catch (Exception e)
    	{
    		// Shows the error, then doDisconnect returns card, label and combo to the idle state.
    		exd.show(e, LocalizationHelper.getString("Error encountered trying to connect"));
    		doDisconnect();
    	}
    }
    
    
    private void doDisconnect()
    {
    	mCardLayoutMain.show(mainPanel, "emptyCard");
    	if (mLastPanel != null)
    	{
    		// Removing the panel from mainPanel also drops it from the card layout.
    		mainPanel.remove(mLastPanel);
    		mLastPanel.setShouldUpdate(false);
    		mLastPanel = null;
    	}
    	buttonConnect.setText(LocalizationHelper.getString("Connect"));
    	comboWorkgroups.setEnabled(true);
    	
		stopUpdating();
    }
    
    
	/**
	 * Per-user file named tmui.config in the home directory; load and save both use it.
	 */
	private File getConfigFile()
	{
		String homeDir = System.getProperty("user.home");
		File configFile = new File(homeDir, "tmui.config");
		return configFile;
	}
    
	
	/**
	 * Each property becomes one workgroup: the key is the name, and the value is passed to
	 * WGInfo's two-argument constructor. Entries come out in the Properties hash order, not in
	 * file order.
	 */
	private void loadWorkgroupConfig()
	{
		List newWorkgroupConfig = new LinkedList();
		try
		{
			File configFile = getConfigFile();
			if (configFile.exists())
			{
				Properties p = new Properties();
				FileInputStream in = new FileInputStream(configFile);
				try
				{
					p.load(in);
				}
				finally
				{
					// Closed in finally, so a malformed file still releases the stream before the
					// catch below runs.
					in.close();
				}
				
				Enumeration e = p.propertyNames();
				while (e.hasMoreElements())
				{
					String propname = (String)e.nextElement();
					String propval = p.getProperty(propname);
					WGInfo wgi = new WGInfo(propname, propval);
					newWorkgroupConfig.add(wgi);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only printed; entries built before a failure are still kept.
			e.printStackTrace();
		}

		// A missing, empty or unreadable file leaves the current list, initially empty, as it was.
		if (newWorkgroupConfig.size() > 0)
			mWorkgroupList = newWorkgroupConfig;
	}
	

	/**
	 * Writes one property per workgroup, name to wgi.toString(), so toString must produce the
	 * value format that loadWorkgroupConfig hands back to WGInfo. Each save overwrites the whole
	 * file, and failures are only printed.
	 */
	private void saveWorkgroupConfig()
	{
		try
		{
			File configFile = getConfigFile();
			
			Properties p = new Properties();
			
			Iterator i = mWorkgroupList.iterator();
			while (i.hasNext())
			{
				WGInfo wgi = (WGInfo)i.next();
				p.setProperty(wgi.getName(), wgi.toString());
			}
			
			FileOutputStream out = new FileOutputStream(configFile);
			try
			{
				// Written as a comment header line, which Properties.load skips.
				p.store(out, "version:1.0");
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
        private void initComponents() {//GEN-BEGIN:initComponents
                mainPanel = new javax.swing.JPanel();
                panelEmpty = new javax.swing.JPanel();
                panelHelpButton = new javax.swing.JPanel();
                buttonHelp = new javax.swing.JButton();
                labelDisconnectedInfo = new javax.swing.JLabel();
                labelWorkgroups = new javax.swing.JLabel();
                comboWorkgroups = new javax.swing.JComboBox();
                buttonConnect = new javax.swing.JButton();
                buttonConfigure = new javax.swing.JButton();

                // Row 0 holds the workgroup label, the combo, Connect at column 2 and Configure at
                // column 3. Row 1 is mainPanel, which spans all four columns and takes all spare
                // space.
                setLayout(new java.awt.GridBagLayout());

                mainPanel.setLayout(new java.awt.CardLayout());

                panelEmpty.setLayout(new java.awt.BorderLayout());

                panelHelpButton.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

                buttonHelp.setText(LocalizationHelper.getString("Help"));
                buttonHelp.setName("buttonStandaloneHelp");
                buttonHelp.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                buttonHelpActionPerformed(evt);
                        }
                });

                panelHelpButton.add(buttonHelp);

                panelEmpty.add(panelHelpButton, java.awt.BorderLayout.SOUTH);

                labelDisconnectedInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                labelDisconnectedInfo.setText(LocalizationHelper.getString("Select a Workgroup from the dropdown list and click 'Connect'"));
                labelDisconnectedInfo.setEnabled(false);
                panelEmpty.add(labelDisconnectedInfo, java.awt.BorderLayout.CENTER);

                // The idle card shows a disabled hint label in the centre and the Help button at
                // the bottom left.
                mainPanel.add(panelEmpty, "emptyCard");

                java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 1;
                gridBagConstraints1.gridwidth = 4;
                gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints1.weightx = 1.0;
                gridBagConstraints1.weighty = 1.0;
                gridBagConstraints1.insets = new java.awt.Insets(0, 10, 17, 10);
                add(mainPanel, gridBagConstraints1);

                labelWorkgroups.setText(LocalizationHelper.getString("Workgroup") + ":");
                java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
                gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
				
                add(labelWorkgroups, gridBagConstraints2);

                comboWorkgroups.setModel(mComboModel);
                comboWorkgroups.setMinimumSize(new java.awt.Dimension(150, 22));
                comboWorkgroups.setName("comboWorkgroups");
                comboWorkgroups.setPreferredSize(new java.awt.Dimension(150, 22));
                java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
                gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
				
                add(comboWorkgroups, gridBagConstraints3);

                buttonConnect.setText(LocalizationHelper.getString("Connect"));
                buttonConnect.setName("buttonConnect");
                buttonConnect.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                buttonConnectActionPerformed(evt);
                        }
                });

                java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
                gridBagConstraints4.gridx = 2;
                gridBagConstraints4.gridy = 0;
                gridBagConstraints4.insets = new java.awt.Insets(0, 5, 0, 0);
				
                add(buttonConnect, gridBagConstraints4);

                buttonConfigure.setText(LocalizationHelper.getString("Configure Workgroups") + "...");
                buttonConfigure.setName("buttonConfigure");
                buttonConfigure.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                buttonConfigureActionPerformed(evt);
                        }
                });

                java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
                gridBagConstraints5.gridx = 3;
                gridBagConstraints5.gridy = 0;
                gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
                gridBagConstraints5.insets = new java.awt.Insets(0, 40, 0, 0);
				
                add(buttonConfigure, gridBagConstraints5);

        }//GEN-END:initComponents

	private void buttonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonHelpActionPerformed
    	HTMLHelpSpawner.finallyOpen(this, TM_HELP_HTML);
	}//GEN-LAST:event_buttonHelpActionPerformed

	private void buttonConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonConnectActionPerformed
		// Compares the label with the same localized string the button was given. For example,
		// after a successful doConnect the label reads the localized "Disconnect", so the next
		// press disconnects.
		if (buttonConnect.getText().equals(LocalizationHelper.getString("Connect")))
			doConnect();
		else
			doDisconnect();
	}//GEN-LAST:event_buttonConnectActionPerformed

	private void buttonConfigureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonConfigureActionPerformed
		// Reads the result as soon as setVisible returns, so it relies on the dialog blocking
		// until it is closed. Confirmed edits replace the list and are saved at once.
		StandaloneWorkgroupConfigDialog d = new StandaloneWorkgroupConfigDialog(mParent, mWorkgroupList);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (!d.isCancelled())
		{
			mWorkgroupList = d.getWorkgroupInfoList();
			saveWorkgroupConfig();
		}
		// Runs even on cancel, so the combo and the name map always match mWorkgroupList.
		loadWorkgroupCombo();
	}//GEN-LAST:event_buttonConfigureActionPerformed
	
    /**
     * Standalone launcher: sets a look and feel, keeping the default if that fails, and builds an
     * 800x500 frame on the event thread.
     */
    public static void main(String args[]) {
		try
		{
			UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
				JFrame f = new JFrame("test");
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				// The frame is passed as parent so that it owns the configure dialog.
				f.getContentPane().add(new StandaloneWrapperPanel(f));
				f.pack();
				f.setSize(800, 500);
				f.setLocationRelativeTo(null);
				f.show();
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonConfigure;
    /**
     * Its text, not a separate flag, decides whether a press connects or disconnects.
     */
    private javax.swing.JButton buttonConnect;
    private javax.swing.JButton buttonHelp;
    private javax.swing.JComboBox comboWorkgroups;
    private javax.swing.JLabel labelDisconnectedInfo;
    private javax.swing.JLabel labelWorkgroups;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel panelEmpty;
    private javax.swing.JPanel panelHelpButton;
    // End of variables declaration//GEN-END:variables
    
}
