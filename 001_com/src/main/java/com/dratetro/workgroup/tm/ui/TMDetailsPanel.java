/*
 * Swing panel that edits one TMInfo record through a server name field, a workgroup transfer combo
 * and, in extended mode, a primary checkbox. Each widget handler writes its change straight into
 * the working copy mInfo and fires MODIFIED to the registered listeners, in order. apply validates
 * the name, writes all three widget values into mInfo and snapshots it into mLastInfo; revert
 * rebuilds mInfo from that snapshot and reloads the widgets. The combo model and host action must
 * exist before initComponents builds the widgets, and the widgets must exist before any values are
 * loaded into them.
 */
package com.dratetro.workgroup.tm.ui;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.tm.datamodel.TMInfo;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TMDetailsPanel extends JPanel
{
   /**
    * Working copy that the widget handlers update as the user edits; the constructor, setValues
    * and revert replace it with a new object rather than changing it in place.
    */
   protected TMInfo mInfo = new TMInfo();
	/**
	 * Snapshot taken at construction, in setValues and on each successful apply; revert is the
	 * only reader.
	 */
	protected TMInfo mLastInfo = new TMInfo();
	/**
	 * Holds the four localized transfer labels and is the combo's model, so its selected item is
	 * the user's current choice, read by apply and the combo handler.
	 */
	private DefaultComboBoxModel mComboModel = new DefaultComboBoxModel();
	/**
	 * Bound to the server name field in initComponents, so it fires when the field posts its
	 * action, typically on Enter.
	 */
	private AbstractAction mHostChangeAction;

	// panel's parent frame
	protected Frame mParent = null;

	/**
	 * Set once in the constructor; false hides the panel holding the primary checkbox and picks
	 * the basic note text.
	 */
	protected boolean mShowExtendedInfo = false;
	
	// server configuration change listeners
	private ArrayList mChangeListeners = new ArrayList();

	// combo box strings
	private static String LCL_XFERTYPE_NO = LocalizationHelper.getString( "No" );
	/**
	 * These labels are both display text and the keys for transfer codes, so two that localize to
	 * the same text, ignoring case, would map to the same code.
	 */
	private static String LCL_XFERTYPE_TX_AND_RX = LocalizationHelper.getString( "Send and Receive" );
	private static String LCL_XFERTYPE_TX_ONLY = LocalizationHelper.getString( "Send Only" );
	private static String LCL_XFERTYPE_RX_ONLY = LocalizationHelper.getString( "Receive Only" );

   // static notes
   private static String LCL_AIRSPEED_NOTE_BASIC = LocalizationHelper.formatMessage(
           "com.dratetro.workgroup.tm.ui.TMDetailsPanel.AirspeedNoteBasic",
           LCL_XFERTYPE_NO );
   /**
    * Unlike the basic note, this one also names the primary checkbox label; both notes are
    * formatted once, when the class loads.
    */
   private static String LCL_AIRSPEED_NOTE_EXTENDED = LocalizationHelper.formatMessage(
           "com.dratetro.workgroup.tm.ui.TMDetailsPanel.AirspeedNoteExtended",
           LCL_XFERTYPE_NO, LocalizationHelper.getString( "Primary TM for Editors" ) );

	public TMDetailsPanel( Frame parent, TMInfo info, boolean showExtendedInfo )
	{
		mParent = parent;
		mShowExtendedInfo = showExtendedInfo;

		// add items to combo model (must occur before component initialization)
		mComboModel.addElement( LCL_XFERTYPE_NO );
		mComboModel.addElement( LCL_XFERTYPE_TX_AND_RX );
		mComboModel.addElement( LCL_XFERTYPE_TX_ONLY );
		mComboModel.addElement( LCL_XFERTYPE_RX_ONLY );

		// create server name change action (must occur before component initialization)
		mHostChangeAction = new AbstractAction( "HostChange" )
		{
			public void actionPerformed( ActionEvent evt )
			{
				// validate the server name
				if ( validateServerName() )
				{
					// get the value
					String s = ftextServerName.getText();

					// make sure name has changed
					if ( !s.equalsIgnoreCase( mInfo.mHost ) )
					{
						// update the info
						mInfo.mHost = ftextServerName.getText();
						// The compare above ignores case, so a change of letter case alone neither
						// updates mInfo nor fires an event.
						notifyChangeListeners( TMConfigChangeEvent.MODIFIED );
					}
				}
			}
		};

		// init dialog components
		initComponents();

		// give dialog default info
		if ( info != null )
		{
			// Builds the working copy from the supplied info; with null, it falls back to a single
			// studio server with the default names below.
			mInfo = new TMInfo( info );
		}
		else
		{
			mInfo = new TMInfo();
			mInfo.mStudioName = "mystudio";
			mInfo.mHost = "mystudio[1]";
			mInfo.mStudio = true;
			mInfo.mServerCount = 1;
		}
		// Starting point for revert, matching the initial values until apply or setValues replaces
		// it.
		mLastInfo = new TMInfo( mInfo );
		// mInfo must be set before the widgets are loaded: setting the combo selection fires its
		// action listener, which compares against mInfo and so finds no change.
		loadValuesIntoFields( mInfo );

		// if not extended info, hide it
		if ( !mShowExtendedInfo )
		{
			// Hiding the extended panel only hides the checkbox; apply still writes its state into
			// mInfo.
			panelExtendedInfo.setVisible( false );
         lblAirspeedNote.setText( LCL_AIRSPEED_NOTE_BASIC );
		}
      else
      {
         lblAirspeedNote.setText( LCL_AIRSPEED_NOTE_EXTENDED );
      }
	}

	/**
	 * Fills the widgets from mInfo; each caller passes mInfo as info. Setting the checkbox fires
	 * no action event, and the combo event it causes finds mInfo already matching, so loading
	 * never notifies listeners.
	 */
	protected void loadValuesIntoFields( TMInfo info )
	{
		ftextServerName.setText( mInfo.mHost );
		checkboxPrimary.setSelected( mInfo.getPrimary() );
		// A transfer code outside 0 to 3 shows as No, through the fallback in
		// wgTransferEnum2String.
		comboWGXfer.setSelectedItem( wgTransferEnum2String( mInfo.mWGTransfer ) );
	}

	/**
	 * Builds the result from the working copy, so it includes edits already pushed by the widget
	 * handlers even if apply has not run.
	 */
	public TMInfo getInfo()
	{
		TMInfo info = new TMInfo( mInfo );
		return( info );
	}
	
	/**
	 * Replaces both the working copy and the revert snapshot before reloading the widgets, so no
	 * MODIFIED event results.
	 */
	public void setValues( TMInfo info )
	{
		mInfo = new TMInfo( info );
		mLastInfo = new TMInfo( mInfo );
		loadValuesIntoFields( mInfo );
	}

	/**
	 * Returns false when the server name is blank, leaving mInfo unchanged; otherwise stores all
	 * three widget values and takes a new snapshot. Unlike the handlers, it stores the name even
	 * when only its case differs, and it notifies no listeners.
	 */
	public boolean apply()
	{
		// validate server name
		if ( !validateServerName() )
		{
			return( false );
		}

		mInfo.mHost = ftextServerName.getText();
		mInfo.setPrimary( checkboxPrimary.isSelected() );
		// The shared model's selection is the combo's current choice.
		mInfo.mWGTransfer = wgTransferString2Enum( (String)mComboModel.getSelectedItem() );

		// make a copy of the data
		mLastInfo = new TMInfo( mInfo );

		return( true );
	}

	/**
	 * Discards every edit made since the last snapshot; the reload fires no MODIFIED because mInfo
	 * already matches the widgets' new values.
	 */
	public void revert()
	{
		// get a copy of the last set values
		mInfo = new TMInfo( mLastInfo );

		// load them
		loadValuesIntoFields( mInfo );
	}

	/**
	 * Null or whitespace-only text is invalid: for example "   " trims to length 0, so the field
	 * is reset to mInfo.mHost and false is returned. Valid text is not trimmed here, so callers
	 * store it with any surrounding spaces.
	 */
	protected boolean validateServerName()
	{
		String s = ftextServerName.getText();

		s = s == null ? "" : s.trim();

		if ( s.length() <= 0 )
		{
			ftextServerName.setText( mInfo.mHost );
			return( false );
		}

		return( true );
	}

	/**
	 * Listeners are kept in registration order; one added twice is notified twice, and remove
	 * drops only its first occurrence.
	 */
	public void addConfigChangeListener( TMConfigChangeListener l )
	{
		mChangeListeners.add( l );
	}

	public void removeConfigChangeListener( TMConfigChangeListener l )
	{
		mChangeListeners.remove( l );
	}

	/**
	 * Calls each listener in registration order on the calling thread; size is read on each pass,
	 * so a listener added during notification is called too, and an exception from one skips those
	 * after it.
	 */
	protected void notifyChangeListeners( TMConfigChangeEvent e )
	{
		TMConfigChangeListener l;

		for ( int i = 0 ; i < mChangeListeners.size() ; i++ )
		{
			l = (TMConfigChangeListener)mChangeListeners.get( i );
			l.configChanged( e );
		}
	}

	// transfer types: 0 = none, 1 = send only, 2 = receive only, 3 = send and receive
	private int wgTransferString2Enum( String value )
	{
		// Matching ignores case, and any label not listed falls back to 0. The combo lists Send
		// and Receive second although its code is 3.
		if ( value.equalsIgnoreCase( LCL_XFERTYPE_NO ) )
		{
			return( 0 );
		}
		else if ( value.equalsIgnoreCase( LCL_XFERTYPE_TX_AND_RX ) )
		{
			return( 3 );
		}
		else if ( value.equalsIgnoreCase( LCL_XFERTYPE_TX_ONLY ) )
		{
			return( 1 );
		}
		else if ( value.equalsIgnoreCase( LCL_XFERTYPE_RX_ONLY ) )
		{
			return( 2 );
		}

		return( 0 );
	}
	
	/**
	 * Inverse of wgTransferString2Enum, so 3 gives Send and Receive; any code outside 0 to 3 falls
	 * back to No.
	 */
	private String wgTransferEnum2String( int value )
	{
		switch ( value )
		{
			case 0:
				return( LCL_XFERTYPE_NO );

			case 1:
				return( LCL_XFERTYPE_TX_ONLY );

			case 2:
				return( LCL_XFERTYPE_RX_ONLY );

			case 3:
				return( LCL_XFERTYPE_TX_AND_RX );
		}

		return( LCL_XFERTYPE_NO );
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		java.awt.GridBagConstraints gridBagConstraints;

		panelBasicInfo = new JPanel();
		lblServerName = new JLabel();
		ftextServerName = new JFormattedTextField();
		lblWGXfer = new JLabel();
		comboWGXfer = new JComboBox();
		panelExtendedInfo = new JPanel();
		checkboxPrimary = new JCheckBox();
		lblAirspeedNote = new JLabel();

		setLayout(new GridBagLayout());

		panelBasicInfo.setLayout(new GridBagLayout());

		lblServerName.setText(LocalizationHelper.getString("Server Name") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		panelBasicInfo.add(lblServerName, gridBagConstraints);

		// Besides this action, the focus listener below commits the name when the field loses
		// focus; both share the same validate-and-compare logic.
		ftextServerName.setAction(mHostChangeAction);
		ftextServerName.setMinimumSize(new Dimension(80, 21));
		ftextServerName.setPreferredSize(new Dimension(100, 21));
		ftextServerName.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent evt)
			{
				ftextServerNameFocusLost(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		panelBasicInfo.add(ftextServerName, gridBagConstraints);

		lblWGXfer.setText(LocalizationHelper.getString("Workgroup Transfers") + ":");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 5);
		panelBasicInfo.add(lblWGXfer, gridBagConstraints);

		comboWGXfer.setModel(mComboModel);
		comboWGXfer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				comboWGXferActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		panelBasicInfo.add(comboWGXfer, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// Basic info takes row 0 of the outer grid and stretches across its full width.
		add(panelBasicInfo, gridBagConstraints);

		panelExtendedInfo.setLayout(new GridBagLayout());

		checkboxPrimary.setText(LocalizationHelper.getString("Primary TM for Editors"));
		checkboxPrimary.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				checkboxPrimaryActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelExtendedInfo.add(checkboxPrimary, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		// Row 1; this panel is hidden by the constructor when extended info is off.
		add(panelExtendedInfo, gridBagConstraints);

		// Placeholder, always replaced by the constructor with one of the two localized notes.
		lblAirspeedNote.setText("xxx");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(30, 0, 0, 0);
		add(lblAirspeedNote, gridBagConstraints);

	}//GEN-END:initComponents

	/**
	 * Same logic as the host action, so pressing Enter and then leaving the field fires MODIFIED
	 * only once: the second trigger finds the name equal to mInfo.mHost. A blank name is reset to
	 * the stored one without an event.
	 */
	private void ftextServerNameFocusLost (FocusEvent evt)//GEN-FIRST:event_ftextServerNameFocusLost
	{//GEN-HEADEREND:event_ftextServerNameFocusLost
		// validate the server name
		if ( validateServerName() )
		{
			// get the value
			String s = ftextServerName.getText();

			// make sure name has changed
			if ( !s.equalsIgnoreCase( mInfo.mHost ) )
			{
				// update the info
				mInfo.mHost = ftextServerName.getText();
				notifyChangeListeners( TMConfigChangeEvent.MODIFIED );
			}
		}
	}//GEN-LAST:event_ftextServerNameFocusLost

	/**
	 * Runs on user clicks; setSelected in loadValuesIntoFields fires no action event, so it never
	 * reaches this handler.
	 */
	private void checkboxPrimaryActionPerformed (ActionEvent evt)//GEN-FIRST:event_checkboxPrimaryActionPerformed
	{//GEN-HEADEREND:event_checkboxPrimaryActionPerformed
		// get new value
		boolean primary = checkboxPrimary.isSelected();

		// make sure value has changed
		if ( primary != mInfo.getPrimary() )
		{
			// update information
			mInfo.setPrimary( primary );

			// notify listeners
			notifyChangeListeners( TMConfigChangeEvent.MODIFIED );
		}
	}//GEN-LAST:event_checkboxPrimaryActionPerformed

	/**
	 * Also runs when loadValuesIntoFields sets the selection; the compare with mInfo keeps that
	 * from firing a MODIFIED event.
	 */
	private void comboWGXferActionPerformed (ActionEvent evt)//GEN-FIRST:event_comboWGXferActionPerformed
	{//GEN-HEADEREND:event_comboWGXferActionPerformed
		// make sure value has changed
		String value = (String)mComboModel.getSelectedItem();
		int wgTransfer = wgTransferString2Enum( value );
		if ( wgTransfer != mInfo.mWGTransfer )
		{
			// update information
			mInfo.mWGTransfer = wgTransfer;

			// notify listeners
			notifyChangeListeners( TMConfigChangeEvent.MODIFIED );
		}
	}//GEN-LAST:event_comboWGXferActionPerformed

   /**
    * Manual demo opening two frames: an extended panel with primary set and transfer code 3, and a
    * basic panel with primary clear and code 2.
    */
   public static void main ( String[] args )
   {
      JFrame f = new JFrame ("Test 1" );
      f.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

      TMInfo info = new TMInfo();
      info.mHost = "MyTestServer";
      info.setPrimary( true );
      info.mWGTransfer = 3;

      f.getContentPane().add( new TMDetailsPanel( f, info, true ) );

      f.pack();
      f.setLocationRelativeTo( null );
      f.show();

      f = new JFrame ("Test 2" );
      f.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

      info = new TMInfo();
      info.mHost = "MyTestServer";
      info.setPrimary( false );
      info.mWGTransfer = 2;

      f.getContentPane().add( new TMDetailsPanel( f, info, false ) );

      f.pack();
      f.setLocationRelativeTo( null );
      f.show();
   }
	
	
	// Variables declaration//GEN-BEGIN:variables
	private JCheckBox checkboxPrimary;
	/**
	 * Uses mComboModel as its model, assigned in initComponents.
	 */
	private JComboBox comboWGXfer;
	private JFormattedTextField ftextServerName;
	private JLabel lblAirspeedNote;
	private JLabel lblServerName;
	private JLabel lblWGXfer;
	private JPanel panelBasicInfo;
	private JPanel panelExtendedInfo;
	// End of variables declaration//GEN-END:variables

}
