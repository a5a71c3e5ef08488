/*
 * Standalone window for editing the Move settings in application mode. A hidden owner frame backs
 * a modal dialog that holds a MediaConfigPanel in a tab, with Apply and Reset buttons added only
 * when a configuration is given; otherwise it shows a message. Apply has the panel write its
 * choices into the configuration object and then commits them with configuration.apply(). Quit and
 * closing the window both dispose the dialog.
 */
package com.dratetro.dms.MoveMediaService;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationServiceException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class MoveMediaServiceConfigDialog extends JDialog
{
	private static final Logger LOGGER = Logger.getLogger(MoveMediaServiceConfigDialog.class.getPackage().getName());

	private JFrame         	ownerFrame = null;
	private WindowListener  frameListener = null;
	private JPanel          contentPanel = null;
	private JPanel			buttonPanel = null;
	private JButton			applyButton = null;
	private JButton			resetButton = null;
	private JButton         quitButton = null;
	private ConfigTabPanel  configTab = null;
	private ConfigurationObject  configuration = null;
	private JTextArea		messageArea = null;
	
    /**
     * Wraps a single MediaConfigPanel in one tab and forwards apply and reset to it.
     */
    private static class ConfigTabPanel extends JPanel {
		private MediaConfigPanel	mediaPanel;

        public ConfigTabPanel(ConfigurationObject configuration) {
        	mediaPanel = new MediaConfigPanel(configuration);

            JTabbedPane tabbedPane = new JTabbedPane();

            tabbedPane.addTab("MoveMedia Service", null, mediaPanel, "Set up MoveMedia service");
            add(tabbedPane);
        }
        
        /**
         * Returns what the panel's apply() returns, and that method returns true after writing
         * every row.
         */
        public boolean apply() {
        	LOGGER.info("MoveMediaServiceConfigDialog apply");
			if (mediaPanel.apply()) {
				return true;
			}
    		return false;
        }

        public void reset() {
        	mediaPanel.reset();
        }
    }
	
    public MoveMediaServiceConfigDialog(ConfigurationObject configuration)
    {
        // A new frame becomes the owner, which is why getOwner() can be cast to JFrame below.
        super(new JFrame());

        ownerFrame = (JFrame) getOwner();
        ownerFrame.setResizable(false);
        // Swing only allows setUndecorated while the frame is not displayable, so it has to happen
        // before showOwner() makes the frame visible.
        ownerFrame.setUndecorated(true);
        // With a null configuration, configTab stays null; the content and button panels then show
        // the message area and leave out Apply and Reset.
        if(configuration != null) {
        	this.configuration = configuration;
        	configTab = new ConfigTabPanel(configuration);
        }
        
        //  Bring the dialog to the front whenever the owner frame is activated.
        frameListener = new WindowAdapter()
        {
            @Override
            public void windowActivated(WindowEvent e){ toFront();}
        };
        
        // Activating the owner frame, for instance from the taskbar, brings the dialog to the
        // front.
        ownerFrame.addWindowListener(frameListener);
       
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { closeDialog(); }
        });

        // Must run after configTab is set, because buildContentPane and buildButtonPanel read it.
        buildDialog();
    }
    
    /**
     * Parks the owner beyond the screen edge with zero size, e.g. at (2020, 2080) on a 1920x1080
     * screen, so it gives the dialog a taskbar entry without being seen.
     */
    protected void showOwner()
    {
        // Shows the owner frame off-screen with zero size, titled like the dialog
        Dimension  dim = Toolkit.getDefaultToolkit().getScreenSize();
        ownerFrame.setLocation(dim.width + 100, dim.height + 1000);
        ownerFrame.setSize(0, 0);
        // Copies the dialog's title, so the call has to come after setTitle in buildDialog.
        ownerFrame.setTitle(getTitle());
        ownerFrame.setVisible(true);
    }
    
    private void buildDialog()
    {
        // Modal, so the show() call in checkConfiguration blocks until the dialog is disposed.
        setModal(true);
        setResizable(true);
        setName("ServiceRunningDialog");
        setTitle("Auto");
        
        Dimension dim = new Dimension(650, 680);
        
        setSize(dim);
        // The same 650x680 is used as the size, preferred size and minimum size, so the dialog can
        // grow but never shrink below it.
        setPreferredSize(dim);
        setMinimumSize(dim);
        
        setContentPane(buildContentPane());
        
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                LOGGER.info("windowClosing()");
                closeDialog();
            }
        });
        
        showOwner();
    }
    
    private JPanel buildContentPane()
    {
        // Built only once; later calls return the same panel.
        if(contentPanel == null)
        {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(buildButtonPanel(), BorderLayout.SOUTH);
            
            if (configTab == null)
            	contentPanel.add(buildMessageArea(), BorderLayout.NORTH);
            else
            	contentPanel.add(configTab, BorderLayout.NORTH);
        }
        
        return contentPanel;
    }
    
    private JPanel buildButtonPanel()
    {
        if (buttonPanel == null)
        {
            buttonPanel = new JPanel();
            buttonPanel.add(getQuitButton());
            
            // Apply and Reset only make sense when a configuration exists to write to or read
            // from.
            if (configTab != null) {
 
            	applyButton = new JButton("Apply");
            	buttonPanel.add(applyButton);
            	applyButton.addActionListener(new ActionListener() {
            		public void actionPerformed(ActionEvent event) {
            			LOGGER.info("actionPerformed()");
            			// The panel writes its choices into the configuration object, then
            			// configuration.apply() commits them. A failure is printed and shown to the
            			// user, and the dialog stays open.
            			if (configTab.apply()) {
            				try {
								configuration.apply();
							} catch (ConfigurationServiceException e) {
								e.printStackTrace();
								JOptionPane.showMessageDialog(MoveMediaServiceConfigDialog.this, "The configuration could not be saved: " + e.getMessage(), "Apply", JOptionPane.ERROR_MESSAGE);
							}
						}
            		}
            	});
            	
            	resetButton = new JButton("Reset");
            	buttonPanel.add(resetButton);
            	resetButton.addActionListener(new ActionListener() {
            		public void actionPerformed(ActionEvent event) {
            			LOGGER.info("actionPerformed()");
            			// Reselects the buttons from the configuration object's current
            			// properties, so after an Apply it shows the applied choices.
            			configTab.reset();
            		}
            	});
            }
        }
        return buttonPanel;
    }
    
    private JButton getQuitButton()
    {
        // Created once and reused, with one listener attached.
        if ( quitButton == null )
        {
            quitButton = new JButton();
            quitButton.setText("QUIT");
            quitButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) 
                {
                    LOGGER.info("actionPerformed()");
                    closeDialog();
                }
            });
        }
        return quitButton;
    }
  
	/**
	 * Used only when no configuration was given, in place of the tab panel.
	 */
	private JTextArea buildMessageArea()
	{
		if (messageArea == null)
		{
			messageArea = new JTextArea();
			messageArea.setText("The MoveMedia service is running.  Press [QUIT] to shut down the service.");
			messageArea.setBackground(SystemColor.window);
			messageArea.setEditable(false);
			messageArea.setLineWrap(true);
			messageArea.setWrapStyleWord(true);
		}
		
		return messageArea;
	}
    
    private void closeDialog()
    {
        // Disposing ends the modal show() call, which lets checkConfiguration go on to exit.
        dispose();
    }
}
