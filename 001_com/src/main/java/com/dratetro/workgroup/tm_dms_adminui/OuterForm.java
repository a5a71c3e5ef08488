/*
 * Lays out a single tabbed pane holding two tabs, a DMSStatusPanel and a StandaloneWrapperPanel,
 * in the order the dmsFirst flag selects. initComponents must run first because it creates
 * tabbedPaneOuter, which initTM and initDMS both add their tabs to. Tab titles and the frame title
 * come from LocalizationHelper keys. If building the DMS panel throws, the error is shown in the
 * shared ExceptionDialog and that tab is left out. TM panel creation is not guarded, so its
 * exceptions propagate out of the constructor.
 */
package com.dratetro.workgroup.tm_dms_adminui;

import com.dratetro.dms.admin_ui.ui.DMSStatusPanel;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;
import com.dratetro.workgroup.tm.ui.StandaloneWrapperPanel;

import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class OuterForm extends javax.swing.JPanel {
	/**
	 * These indices match the tab order only when DMS is added first and its panel builds; with
	 * dmsFirst false, index 0 is the TM tab.
	 */
	public static final int DMS_TAB = 0;
	public static final int TM_TAB = 1;
	private Preferences mPrefs;
	private ExceptionDialog mExd;
	private JFrame mParentFrame;
	
	public OuterForm(JFrame parent, ExceptionDialog exd, String[] args, boolean dmsFirst) {
		mParentFrame = parent;
		mExd = exd;
		// Must precede initDMS and initTM, which call addTab on the pane created here.
		initComponents();
		if( dmsFirst ) {
			initDMS();
			initTM();
		} else {
			initTM();
			initDMS();
		}
		// The title is applied to the parent frame, not to this panel.
		parent.setTitle(LocalizationHelper.getString("com.dratetro.workgroup.tm_dms_adminui.OuterForm.Title"));
	}
	private void initTM() {
		Class c = getClass();
		ImageIcon tmImage = new ImageIcon(c.getResource("images/server_into.png"));
		// Built outside any try, so a failure here propagates to AppFrame.main, which prints the
		// stack trace.
		StandaloneWrapperPanel p = new StandaloneWrapperPanel(mParentFrame);
		// Adds only a 10-pixel top inset above the wrapper panel.
		p.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		p.setName("StandaloneWrapperPanel");
		tabbedPaneOuter.addTab(LocalizationHelper.getString("com.dratetro.workgroup.tm_dms_adminui.OuterForm.TransferTabTitle"),tmImage, p);
	}

	private void initDMS() {
		Class c = getClass();
		ImageIcon dmsImage = new ImageIcon(c.getResource("images/gear.png"));
		try {
			// The DMS panel receives an empty parameter map.
			HashMap params = new HashMap();
			DMSStatusPanel p = new DMSStatusPanel(mParentFrame,mExd,params);
			p.setName("DMSStatusPanel");
			tabbedPaneOuter.addTab(LocalizationHelper.getString("com.dratetro.workgroup.tm_dms_adminui.OuterForm.MediaServicesTabTitle"),dmsImage, p);
		} catch(Exception e) {
			mExd.show(e,LocalizationHelper.getString("com.dratetro.workgroup.tm_dms_adminui.OuterForm.MediaServicesLaunchError"));
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        tabbedPaneOuter = new javax.swing.JTabbedPane();
        java.awt.GridBagConstraints gridBagConstraints;

        setLayout(new java.awt.GridBagLayout());

        tabbedPaneOuter.setFocusable(false);
        tabbedPaneOuter.setName("tabbedPaneOuter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        // With weights of 1.0 and fill BOTH, the pane, the only child, takes all of the panel's
        // space whatever its grid column.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(tabbedPaneOuter, gridBagConstraints);

    }
    // </editor-fold>//GEN-END:initComponents
	
	
// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTabbedPane tabbedPaneOuter;
// End of variables declaration//GEN-END:variables
	
}
