/*
 * Modal Swing dialog for editing the MediaSettings configuration while in application mode. A
 * ConfigTabPanel puts a MediaConfigPanel in a tab. Apply first lets the panel apply its fields and
 * then persists the ConfigurationObject, Reset restores the panel, and QUIT or closing the window
 * disposes the dialog. The dialog is owned by an undecorated frame kept out of view. When no
 * configuration object is given, a read-only message replaces the panel and only QUIT is offered.
 */
package com.dratetro.dms.restoreservice;

import com.dratetro.dms.MoveMediaService.MediaConfigPanel;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * This class provides a dialog that hosts the Restore service configuration
 * panel and a QUIT button, shown when the service runs in application mode.
 */
public class RestoreServiceConfigDialog extends javax.swing.JDialog
{
    private static final Logger s_logger = Logger.getLogger( RestoreServiceConfigDialog.class
            .getPackage().getName() );

    /**
     * Owner created in the constructor. showOwner sizes it 0x0 and places it off screen, and
     * activating it brings this dialog to the front.
     */
    private javax.swing.JFrame ownerFrame = null;

    private WindowListener windowListener = null;

    private JPanel contentPanel = null;

    private JPanel buttonPanel = null;

    private JButton applyButton = null;
    
    private JButton resetButton = null;

    private JButton quitButton = null;
    
    /**
     * Stays null when the constructor gets no configuration object. buildContentPanel and
     * getButtonPanel test it to choose between the editing controls and the plain message.
     */
    private ConfigTabPanel configPanel = null;
    
    /**
     * The object the panel edits. Apply calls its apply() only after the panel's own apply
     * succeeds.
     */
    private ConfigurationObject configObject = null;
    /**
     * This static inner class hosts the Avid Restore Service configuration panel
     */
    private static class ConfigTabPanel extends JPanel {
        private MediaConfigPanel configPanel;
    	public ConfigTabPanel(ConfigurationObject pConfigurationObject) {
            super();
            configPanel = new MediaConfigPanel(pConfigurationObject);           
            
            // Place the panel in its own tab
            JTabbedPane tabbedPane = new JTabbedPane( );
            tabbedPane.addTab( "Avid Restore Service", null, configPanel,
            "Set up Restore service" );
            
            this.add( tabbedPane );
        }

        /**
         * Passes the MediaConfigPanel's result through unchanged. False keeps the dialog from
         * persisting configObject.
         */
        public boolean applyConfig() {
            s_logger.info("RestoreServiceConfigDialog apply");
            if (configPanel.apply()) {
                return true;
            }
            return false;
        }
        
        public void resetConfig() {
            configPanel.reset();
        }

    }
     
    private JTextArea messageArea = null;

    /**
     * configPanel must be set before initialize(), because buildContentPanel and getButtonPanel
     * read it while building the layout.
     */
    public RestoreServiceConfigDialog(ConfigurationObject pConfigurationObject)
    {
        super( new javax.swing.JFrame( ) );
        // getOwner returns the frame passed to super, so the cast holds.
        ownerFrame = (javax.swing.JFrame) this.getOwner();
        ownerFrame.setResizable( false );
        // setUndecorated is allowed only while the frame is not displayable, which holds here
        // because showOwner makes it visible later.
        ownerFrame.setUndecorated( true );
        // Config data given, instantiate a config panel
        if (pConfigurationObject != null) {
            configObject = pConfigurationObject;
        	configPanel = new ConfigTabPanel(pConfigurationObject);
        }
        // Whenever the owner frame is activated, the dialog is raised above it.
        windowListener = new WindowAdapter() {
            public void windowActivated( WindowEvent event )
            {
                toFront();
            }
        };
        ownerFrame.addWindowListener( windowListener );

        // Closing the window only disposes the dialog. In application mode the process exit
        // happens in the caller after show() returns.
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent event )
            {
                closeDialog();
            }
        } );

        initialize();
    }

    protected void showOwner()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Create the dialog off-displayed so you don't see the owner flashing across the screen.
        ownerFrame.setLocation( screenSize.width + 100, screenSize.height + 1000 );
        // At zero size and a position past the right and bottom edges (on a 1920x1080 screen, at
        // 2020,2080), the owner is visible but not seen.
        ownerFrame.setSize( 0, 0 );
        ownerFrame.setTitle( this.getTitle() );
        ownerFrame.setVisible( true );
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        // Modal, so show() blocks its caller until closeDialog disposes the dialog.
        this.setModal( true );
        this.setResizable( true );
        this.setName( "ServiceRunningDialog" );
        this.setTitle( "Auto" );

        // The same 650 by 680 pixels is used as size, preferred size and minimum size, so the
        // resizable dialog cannot shrink below its opening size.
        Dimension d = new Dimension( 650, 680 );

        this.setSize( d );
        this.setPreferredSize( d );
        this.setMinimumSize( d );

        this.setContentPane( buildContentPanel() );

        this.addWindowListener( new WindowAdapter() {

            public void windowClosing( WindowEvent e )
            {
                s_logger.info("windowClosing()");
                RestoreServiceConfigDialog.this.closeDialog();
            }
        } );

        // Only the owner becomes visible here. The dialog itself appears when the caller calls
        // show().
        this.showOwner();
    }

    private JPanel buildContentPanel()
    {
        // Built once and cached, so later calls return the same panel.
        if( contentPanel == null )
        {
            contentPanel = new JPanel();
            contentPanel.setLayout( new java.awt.BorderLayout() );
            contentPanel.add( getButtonPanel(), java.awt.BorderLayout.SOUTH );

            // Without configuration data the read-only message takes the top area instead.
            if( configPanel == null )
            {
                contentPanel.add( getMessageArea(), java.awt.BorderLayout.NORTH );
            }
            else
            {
                contentPanel.add( configPanel, java.awt.BorderLayout.NORTH );
            }
        }

        return contentPanel;
    }

    /**
     * This method initializes the button panel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel()
    {
        if( buttonPanel == null )
        {
            buttonPanel = new JPanel();
            // QUIT is always added. Apply and Reset are added only when a configuration panel
            // exists.
            buttonPanel.add( getQuitButton() );
            if( configPanel != null )
            {
                applyButton = new JButton( "Apply" );
                buttonPanel.add( applyButton );
                applyButton.addActionListener( new java.awt.event.ActionListener() {
                    public void actionPerformed( java.awt.event.ActionEvent event )
                    {
                        s_logger.info("actionPerformed()");
                        // configObject.apply() runs only when the panel reports a successful
                        // apply; a failure is printed and shown, and the dialog stays open.
                        if( configPanel.applyConfig() )
                        {
                            try {
                                configObject.apply();
                            } catch (ConfigurationServiceException e) {
                                e.printStackTrace();
                                // Parented to the dialog so the error appears over it.
                                JOptionPane.showMessageDialog( RestoreServiceConfigDialog.this,
                                        "The configuration could not be saved: " + e.getMessage(),
                                        "Apply", JOptionPane.ERROR_MESSAGE );
                            }
                        }
                    }
                } );
                resetButton = new JButton( "Reset" );
                buttonPanel.add( resetButton );
                resetButton.addActionListener( new java.awt.event.ActionListener() {
                    public void actionPerformed( java.awt.event.ActionEvent event )
                    {
                        s_logger.info("actionPerformed()");
                        // Only the panel is reset. No apply() is called on configObject here.
                        configPanel.resetConfig();
                    }
                } );
            }
        }

        return buttonPanel;
    }

    /**
     * This method initializes the quit button
     * 
     * @return javax.swing.JButton
     */
    private JButton getQuitButton()
    {
        if( quitButton == null )
        {
            quitButton = new JButton();
            quitButton.setText( "QUIT" );
            quitButton.addActionListener( new java.awt.event.ActionListener() {
                public void actionPerformed( java.awt.event.ActionEvent event )
                {
                    s_logger.info("actionPerformed()");
                    // QUIT closes only the dialog. In application mode the caller then ends the
                    // process.
                    closeDialog();
                }
            } );
        }

        return quitButton;
    }

    /**
     * This method initializes the message area
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getMessageArea()
    {
        if( messageArea == null )
        {
            messageArea = new JTextArea();
            messageArea.setText( "The Restore service is running.  Press [QUIT] to shut down the service." );
            messageArea.setBackground( java.awt.SystemColor.window );
            // Read-only, wrapped at word boundaries and painted in the window background colour,
            // so the text reads as a label.
            messageArea.setEditable( false );
            messageArea.setLineWrap( true );
            messageArea.setWrapStyleWord( true );
        }

        return messageArea;
    }

    private void closeDialog()
    {
        // dispose releases the dialog and ends a blocking modal show(). The owner frame is not
        // disposed here.
        this.dispose();
    }
}
