/*
 * Modal dialog for editing the archive media settings outside the running service. It is owned by
 * a hidden, undecorated frame. With a configuration object, it shows a MediaConfigPanel in a tab
 * plus Apply, Reset and QUIT buttons. Without one, it shows a running-service notice and only
 * QUIT. Apply saves the configuration object only after the panel accepts its values. Every close
 * path ends in dispose.
 */
package com.dratetro.dms.archiveservice;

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

public class ArchiveServiceConfigDialog extends JDialog 
{
	private static final Logger logger = 
		Logger.getLogger(ArchiveServiceConfigDialog.class.getPackage().getName());

	/**
	 * Hidden owner created in the constructor; placed off screen by showOwner.
	 */
	private JFrame frame = null;
	private WindowListener windowListener = null;

	private JPanel contentPane = null;
	private JPanel buttonPanel = null;
	private JButton applyButton = null;
	private JButton resetButton = null;
	private JButton quitButton = null;
	private ArchiveSettingsPanel configPanel = null;
	private ConfigurationObject configObject = null;
	private JTextArea messageArea = null;
	


	/**
	 * Wraps the shared MediaConfigPanel in a single tab and forwards apply and reset to it.
	 */
	private static class ArchiveSettingsPanel extends JPanel {  

		private MediaConfigPanel mediaPanel; 

		public ArchiveSettingsPanel(ConfigurationObject configObject){  
			mediaPanel = new MediaConfigPanel(configObject);
			JTabbedPane tabbedPane = new JTabbedPane();

			tabbedPane.addTab("Avid Archive Service", null, mediaPanel, "Set up Archive service");  	  
			add(tabbedPane);
		}  


		/**
		 * The result comes only from the media panel's apply; false tells the Apply button not to
		 * save the configuration object.
		 */
		public boolean applySettings()  
		{  

			logger.info("ArchiveServiceConfigDialog apply");

			if (mediaPanel.apply())
			{
				return true;
			}

			return false;
		}  

		public void resetSettings() {

			mediaPanel.reset();

		}

	}

  public ArchiveServiceConfigDialog(ConfigurationObject configObject)
  {
     // The dialog gets its own new frame as owner rather than a caller's window, so it can stand
     // alone in application mode.
     super(new JFrame());
     frame = (JFrame)getOwner();
     frame.setResizable(false);
     frame.setUndecorated(true);
     // A null configuration leaves configPanel null. buildContentPane and buildButtonPanel then
     // fall back to the message area and the QUIT button alone.
     if (configObject != null)
     {
    	 
    	    
            this.configObject = configObject;	  
    	 
    	    // construct settings panel if config exists 
 			configPanel = new ArchiveSettingsPanel(configObject); 
     }


     // When the owner frame is activated, the dialog is brought in front of it.
     windowListener = new WindowAdapter()
     {
        public void windowActivated(WindowEvent e)
        {
           toFront();
        }
     };

     frame.addWindowListener(windowListener);

     addWindowListener(new WindowAdapter()
     {
        public void windowClosing(WindowEvent e)
        {
           closeDialog();
        }
     });

     initialize();

  }
  
  /**
   * The owner is made visible but sized 0×0 and placed beyond the screen. For a 1920×1080 screen,
   * that is x = 2020, y = 2080. It carries the dialog's title.
   */
  protected void showOwner()
  {
     final Toolkit tk = Toolkit.getDefaultToolkit();
     final Dimension d = tk.getScreenSize();
     frame.setLocation(d.width + 100, d.height + 1000);
     frame.setSize(0,0);
     frame.setTitle(getTitle());
     frame.setVisible(true);
  }
  

  private void initialize()
  {
     // Because the dialog is modal, a show call blocks until closeDialog disposes it.
     this.setModal(true);
     this.setResizable(true);
     this.setName("ServiceRunningDialog");
     this.setTitle("Auto");
    
     // Size, preferred size and minimum size are all set to 650×680, so the dialog can't be shrunk
     // below that.
     final Dimension dims = new Dimension(650, 680);
     this.setSize(dims);
     this.setPreferredSize(dims);
     this.setMinimumSize(dims);
     this.setContentPane(buildContentPane());
     
     this.addWindowListener(new WindowAdapter()
     {
        public void windowClosing(WindowEvent e)
        {
        	logger.info("windowClosing()");
           closeDialog();
        }
     });
     
     showOwner();
  }
  
  private JPanel buildContentPane()
  {
     // Built once and cached, so repeated calls return the same pane.
     if (contentPane == null)
     {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(buildButtonPanel(), BorderLayout.SOUTH);
        // The choice of north component follows whether a configuration object was given to the
        // constructor.
        if (configPanel == null)
        {
        	contentPane.add(createMessageArea(), BorderLayout.NORTH);
        }
        else
        {
        	contentPane.add(configPanel, BorderLayout.NORTH);
        }
     }
     return contentPane;
  }

  private JPanel buildButtonPanel()
  {
	  if (buttonPanel == null)
      {
		  buttonPanel = new JPanel();  
		  buttonPanel.add(createQuitButton());
		  // Apply and Reset exist only when there is a settings panel, since both act on it.
		  if (configPanel != null) 
		  {
	 
		  		applyButton = new JButton("Apply");
		  		buttonPanel.add(applyButton);        
		  		
			  	applyButton.addActionListener(new ActionListener() 
			     {
			         public void actionPerformed(ActionEvent e) 
			         {
			            logger.info("actionPerformed()");
			            
			            // The configuration object is saved only after the panel accepts its
			            // values. A save failure is printed and shown to the user, and the dialog stays open.
			            if (configPanel.applySettings())
						{
			            	try {
			            		configObject.apply();
			            		
			            	}
			            	catch (ConfigurationServiceException ce) {

			            		ce.printStackTrace();
			            		JOptionPane.showMessageDialog(ArchiveServiceConfigDialog.this,
			            			"The settings could not be saved: " + ce.getMessage(),
			            			"Apply", JOptionPane.ERROR_MESSAGE);
			            	}
					   }
			         }
			     });

			  	resetButton = new JButton("Reset");
			  	buttonPanel.add(resetButton); 
			  	
				resetButton.addActionListener(new ActionListener() 
			     {
			         public void actionPerformed(ActionEvent e) 
			         {
			            logger.info("actionPerformed()");
			            // Reset only reverts the panel's fields; the configuration object is not
			            // saved or reloaded here.
			            configPanel.resetSettings();

			         }
			     });
		  }
      }
	  return buttonPanel;
	}
	
	private JButton createQuitButton() 
	{
	   if (quitButton == null) 
	   {
	      quitButton = new JButton();
	      quitButton.setText("QUIT");
	      quitButton.addActionListener(new ActionListener() 
	      {
	         public void actionPerformed(ActionEvent e) {
	           logger.info("actionPerformed()");
	           // QUIT and the window close box both lead to closeDialog.
	           closeDialog();
	         }
	      });
	   }
	   return quitButton;
	}
  
  private JTextArea createMessageArea()
  {
	  if (messageArea == null)
      {
	    messageArea = new JTextArea(); 
	    messageArea.setText("The Archive service is running.  Press [QUIT] to shut down the service.");
	    messageArea.setBackground(SystemColor.window);
	    messageArea.setEditable(false);
	    messageArea.setLineWrap(true);
	    messageArea.setWrapStyleWord(true); 
      }
	  return messageArea ;
  }
  
  
  private void closeDialog()
  {
     // Disposes only the dialog; the hidden owner frame is left as it is.
     dispose();
  }

}
