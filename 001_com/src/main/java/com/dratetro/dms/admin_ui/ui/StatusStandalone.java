/*
 * Runs the status and administration panel in its own top-level window. main sets a look and feel
 * by class name, falls back to the default if that fails, then builds the frame. The constructor
 * places a DMSStatusPanel in the centre of the content pane, sizes and positions the window from
 * user preferences, and shows it. The window listener writes the current bounds back to the same
 * preferences when the user tries to close the window.
 */
package com.dratetro.dms.admin_ui.ui;

import com.dratetro.workgroup.common.ui.swing.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Starts a stand-alone DMS status panel.
 *
 *
 */

public class StatusStandalone
    extends JFrame
{
    
    /**
     * Constructs the frame and shows it.
     */
    public StatusStandalone()
    {
        try
        {
        	addWindowListener( new WindowAdapter() {
                @Override
                public void windowClosing( WindowEvent e ) {
                    saveWindowBounds();
                }
            });
        	
        	// An empty configuration map is handed to the panel together with this frame and the
        	// shared exception dialog.
        	final HashMap config = new HashMap();
        	DMSStatusPanel ampStatusPanel = new DMSStatusPanel(this, exceptionDialog, config);
            
            setTitle( "Avid DMS Status & Administration" );
            getContentPane().setLayout( new BorderLayout() );
            getContentPane().add( ampStatusPanel, BorderLayout.CENTER );
            // With this setting the close button does nothing by itself, so pressing it only runs
            // windowClosing handlers such as the bounds save above.
            setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
            pack();
            // Restoring after pack means the saved or default bounds replace the packed size.
            restoreWindowBounds();
            setVisible( true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Field initializers run before this constructor body, so exceptionDialog already
            // exists when this line runs.
            exceptionDialog.show( e, "A serious error occurred when trying to start the application" );
        }
    }
    
    
    
    
    
    
    /**
     * Saves the current window bounds in user preferences.
     */
    private void saveWindowBounds()
    {
        final Point    origin = getLocation();
        final Dimension size = getSize();
        
        // These keys must match the ones read in restoreWindowBounds.
        preferences.putInt( "mainwindow.x",      origin.x );
        preferences.putInt( "mainwindow.y",      origin.y );
        preferences.putInt( "mainwindow.width",  size.width );
        preferences.putInt( "mainwindow.height", size.height );
    }
    
    
    /**
     * Restores the window bounds from user preferences.
     */
    private void restoreWindowBounds()
    {
        final Dimension screenSize = getToolkit().getScreenSize();
        
        // The defaults centre an 800 by 600 window; on a 1920 by 1080 screen this gives x 560 and
        // y 240.
        final int defaultX = screenSize.width / 2 - 400;
        final int defaultY = screenSize.height / 2 - 300;
        
        setSize( preferences.getInt( "mainwindow.width",  800 ),
                 preferences.getInt( "mainwindow.height", 600 ) );
        setLocation( preferences.getInt( "mainwindow.x", defaultX ),
                     preferences.getInt( "mainwindow.y", defaultY ) );
    }
    
    
    
    
    
    
    /**
     * Program entry point. Instantiates this class and starts up the
     * application.
     */
    public static void main( String[] args )
    {
        try
        {
            // Any failure here only prints a message, and the frame is then built with the default
            // look and feel.
            UIManager.setLookAndFeel( "com.dratetro.plaf.AvidLookAndFeel" );
        }
        catch ( Exception e )
        {
            System.out.println( "Could not set look and feel" );
        }
        
        try
        {
            new StatusStandalone();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }
    }
    
    
    // INSTANCE VARIABLES =============================================
    
    /** The user preferences reference. */
    private Preferences preferences =
        Preferences.userNodeForPackage( getClass() );
    
    /** The exception dialog reference. */
    private ExceptionDialog exceptionDialog =
        new ExceptionDialog( this );
}
