/*
 * Modal Swing dialog for editing media settings outside the running service. It shows an
 * undecorated owner frame far off screen so only the dialog is seen, and brings the dialog to the
 * front whenever that owner is activated. With a settings object it shows a tabbed
 * MediaConfigPanel plus Apply and Reset; with null it shows a fixed message and only Quit. Apply
 * lets the panel accept its values before the store is written. Quit and closing the window
 * dispose the dialog.
 */
package com.dratetro.dms.CopyMediaService;

import com.dratetro.dms.MoveMediaService.MediaConfigPanel;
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

public class CopyMediaServiceConfigDialog extends JDialog {

	private final static Logger LOGGER = Logger.getLogger (CopyMediaServiceConfigDialog.class.getPackage().getName ());
 
    /**
     * Created in the constructor as the dialog's owner and kept so it can be placed and shown in
     * showOwner.
     */
    private JFrame ownerFrame = null;
    private WindowListener ownerWindowListener = null;

    private JPanel contentPanel = null;
    private JPanel buttonPanel = null;
    private JButton applyButton = null;
    private JButton resetButton = null;
    private JButton quitButton = null;
    
    /**
     * Stays null when the dialog is built with a null object; that null check decides both the
     * layout and which buttons exist.
     */
    private ConfigSettingsPanel settingsPanel = null;
    
    private ConfigurationObject configObject = null;

    private JTextArea messageArea = null;

    public CopyMediaServiceConfigDialog(final ConfigurationObject configObject) {

        // A fresh frame is the owner, which is why the cast to JFrame below holds.
        super(new JFrame());

        ownerFrame = (JFrame) getOwner();
        ownerFrame.setResizable(false);
        // Undecoration must be set before the frame becomes displayable, which first happens when
        // showOwner makes it visible.
        ownerFrame.setUndecorated(true);

        if (configObject != null)
        {
        	this.configObject = configObject;
        	settingsPanel = new ConfigSettingsPanel(configObject);
        } 

        // Activating the hidden owner raises the dialog instead, so the dialog is not left behind
        // other windows.
        ownerWindowListener = new WindowAdapter() {

            @Override
            public void windowActivated(WindowEvent e) {
                toFront();
            }
        };

        ownerFrame.addWindowListener(ownerWindowListener);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });

        // initialize ends by showing only the owner frame; the dialog itself appears when the
        // caller calls show.
        initialize();
    }

    /**
     * Moves the owner window completely off screen and shows it, so the
     * dialog comes up as the only visible window.
     */
    protected void showOwner() {

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, on a 1920x1080 screen the frame goes to (2020, 2080), past both the right
        // and bottom edges.
        ownerFrame.setLocation(screen.width+100, screen.height+1000);
        ownerFrame.setSize(0, 0);
        // Works because initialize sets the title "Auto" before calling this, so the owner carries
        // the same title.
        ownerFrame.setTitle(getTitle());
        ownerFrame.setVisible(true);
    }

    private void initialize() {

        // Modal, so show blocks the caller until the dialog is disposed.
        setModal(true);
        setResizable(true);
        setName("ServiceRunningDialog");
        setTitle("Auto");
        
        // Size, preferred and minimum size are the same, so although resizable the dialog cannot
        // shrink below 650x680.
        Dimension size = new Dimension(650,680);
        setSize(size);
        setPreferredSize(size);
        setMinimumSize(size);

        // Built after the constructor has set settingsPanel, so its null check sees the final
        // value.
        setContentPane(buildContentPane());
        // A second close handler alongside the constructor's; both end in closeDialog.
        addWindowListener(new WindowAdapter() {
        
            @Override
            public void windowClosing(WindowEvent evt) {
                LOGGER.info("windowClosing()");
                closeDialog();
            }
        });
     
        showOwner();
     
    }

    private JPanel buildContentPane() {

        // Built once; later calls return the same panel.
        if (contentPanel == null) {
        	contentPanel = new JPanel();
        	contentPanel.setLayout(new BorderLayout());
        	contentPanel.add(buildButtonPanel(), BorderLayout.SOUTH);
        	
        	if (settingsPanel == null)
        	{
        		contentPanel.add(buildMessageArea(), BorderLayout.NORTH);
        	}
        	else
        	{
        		contentPanel.add(settingsPanel, BorderLayout.NORTH);
        	}
        }

        return contentPanel;
    }
   
    private JPanel buildButtonPanel() {

        if (buttonPanel == null) {
            buttonPanel = new JPanel();
   
            // Quit is always present; Apply and Reset are added only when a settings panel exists.
            buttonPanel.add(buildQuitButton());
            
            if (settingsPanel != null)
            {
            	applyButton = new JButton("Apply");
            	buttonPanel.add(applyButton);
            	applyButton.addActionListener(new ActionListener() {

            		public void actionPerformed(ActionEvent e) {
            			LOGGER.info("actionPerformed()");

            			// The store is written only after the panel accepts its values. If the
            			// store apply fails, the error is printed and shown, and the dialog stays open.
            			if (settingsPanel.apply())
            			{
            				try
            				{
            					configObject.apply();
            				}
            				catch (ConfigurationServiceException e1)
            				{
            					e1.printStackTrace();
            					JOptionPane.showMessageDialog(CopyMediaServiceConfigDialog.this, "The configuration could not be saved: " + e1.getMessage(), "Apply", JOptionPane.ERROR_MESSAGE);
            				}
            			}
            		}
            	});
            	
            	resetButton = new JButton("Reset");
            	buttonPanel.add(resetButton);
            	resetButton.addActionListener(new ActionListener() {

            		public void actionPerformed(ActionEvent e) {
            			LOGGER.info("actionPerformed()");
            			
            			// Only the panel's fields are reset; the store is not touched.
            			settingsPanel.reset();
            		}
            	});
            }
           
        }
        
        return buttonPanel;
    }

    private JButton buildQuitButton() {

        if (quitButton == null) {
        	quitButton = new JButton();
        	quitButton.setText("QUIT");
        	quitButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    LOGGER.info("actionPerformed()");
                    closeDialog();
                }
            });
           
        }
        return quitButton;
    }

    private JTextArea buildMessageArea() {

        if (messageArea == null) {
            messageArea = new JTextArea();
            messageArea.setText("The CopyMedia service is running.  Press [QUIT] to shut down the service.");
            messageArea.setBackground(SystemColor.window);
            messageArea.setEditable(false);
            messageArea.setLineWrap(true);
            messageArea.setWrapStyleWord(true);
        }
        
        return messageArea;
    }

 
    /**
     * Disposes only the dialog; the owner frame is left as it is.
     */
    private void closeDialog() {

        dispose();
    }
    
    /**
     * Wraps one MediaConfigPanel in a single tab and forwards apply and reset to it.
     */
    private static class ConfigSettingsPanel extends JPanel
    {
    	private MediaConfigPanel configPanel;
		
    	public ConfigSettingsPanel(ConfigurationObject configObject) {
    		
			
    		configPanel = new MediaConfigPanel(configObject);
    		
    		JTabbedPane tabbedPane = new JTabbedPane();
 
    		tabbedPane.addTab("CopyMedia Service", null, configPanel, "Set up CopyMedia service");
  
    		add(tabbedPane);
		}
		
		public boolean apply()
		{
			LOGGER.info("CopyMediaServiceConfigDialog apply");
			
			// Returns the panel's own result; true is what lets the Apply handler write the store.
			if (configPanel.apply())
			{
				return true;
			}
			return false;
		}

		public void reset()
		{
			configPanel.reset();
		}
    }

}
