package com.dratetro.utils;

import com.dratetro.gui.ExtensionFileFilter;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Object responsible for managing the contents of a settings file.
 * This is essentially a wrapper around the java.util.Properties class so many API's are
 * similar to that of the java.util.Properties API.  This class also contains methods which
 * are useful for modifying the contents of the files, such as the UpdateWithDialog()
 * method.  This allows the viewing and updating of the settings.
 */
public class IniFile
{
	private Properties iProperties;
	private File iFile;
	private boolean iDirty;
    private String  iExtension = kDefaultExtension;
    private boolean iCreatedNew = false;
	
	private static final String kDefaultExtension = "ini";
	
	private static final Logger s_logger =
		Logger.getLogger(IniFile.class.getPackage().getName());

	/**
	 * Sees if the file exists or not.
	 * @return <code>true</code> if the ini file exists, <code>false</code> otherwise.
	 */	
	public boolean Exists()
	{
		boolean result = true;
		if (iFile==null || !iFile.exists()) 
		{
			result = false;
		}
		return result;
	}

    /**
     * Retrives the current extension associated with this <code>IniFile</code> object.
     * @return the extension for this <code>IniFile</code>
     */
    public String GetExtension()
    {
        return iExtension;
    }
    /**
     * Set the extension for this object to the extention passed in.  The extension
     * is used to restrict the display of files for saving this
     * <code>IniFile</code>.
     * @param aExtension the extension to be associated with this file.
     */
    public void SetExtention(String aExtension)
    {
        iExtension = aExtension;
    }
	/**
	 * Constructs an ini file and loads it's contents
	 */
	public IniFile(File file)
	{
		// A missing file leaves the properties empty.
		iFile = file;
		iProperties = new Properties();
		Load();
	}
	/**
	 * Constructs an ini file and loads it's contents.  If the file does not exist, the contents of an
	 * ini file with the same name in the current directory are used instead of defaultIniFileContents
	 * when present.  If the file does not exist and there are contents to use, a new file is created
	 * which reflects those contents.
	 * @param filePath used to specify the path to the ini file.
	 * @param defaultIniFileContents used to specify the values which should go into a newly created ini file.
	 */
	public IniFile(String filePath, String defaultIniFileContents)
	{
        iFile = new File(filePath);    
        boolean usingOldIniSettings = false;

        if (!iFile.exists())
        {
            // A same-named file in the current directory takes precedence over
            // defaultIniFileContents, and in that case CreatedNew stays false.
            String fileNameWithoutPath = iFile.getName();

            String oldContents = getContentsOfOldIniFile(fileNameWithoutPath);
            if (oldContents != null)
            {
                defaultIniFileContents = oldContents;
                usingOldIniSettings = true;
            }
        }
        
        s_logger.info("File path for ini is " + filePath);

        /**
         * We use the contained File object to check if the file exists.
         * If it does then no need for a new one, else we need to create
         * a new one using the default contents provided.  We do this
         * by creating a new empty one, then writing out the default contents.
         */
        if (!iFile.exists() && defaultIniFileContents != null)
            {
                System.out.println("Creating a new ini file");                
                try 
                {
                    // create a new empty file
                    FileOutputStream fos = new FileOutputStream(iFile);
                    fos.close();
                    // populate it with default contents
                    FileWriter fw = new FileWriter(iFile);
                    fw.write(defaultIniFileContents);        
                    fw.close();
                    // CreatedNew is true only when the file came from defaultIniFileContents
                    // rather than from an old file.
                    if (usingOldIniSettings)
                        iCreatedNew = false;
                    else
                        {
                        iCreatedNew = true;
                        }
                } 
                catch (FileNotFoundException fnfe)
                {
                    // Failures are only printed; Load then finds no file and the properties stay
                    // empty.
                    System.err.println(fnfe.getMessage());
                }
                catch (IOException ioe)
                {
                    System.err.println(ioe.getMessage());
                }
                catch (Exception ex)
                {
                    System.err.println(ex.getMessage());
                }
            }

        iProperties = new Properties();
        Load();            
	}
	/**
	 * Constructs an ini file and loads its contents
	 */
	public IniFile(String filePath)
	{
		this(filePath, null);
	}

	/**
	 * Starts dirty but without a file, so Save writes nothing until SetFile names an existing
	 * file.
	 */
	public IniFile(Properties prop)
	{
		iFile = null;
		iProperties = prop;
		iDirty = true;
	}

	public IniFile()
	{
		iFile = null;
		iProperties = new Properties();
	}
	/**
	 * Sets the file for saving
	 */
	public void SetFile(File newFile)
	{
		// Marking dirty makes the next Save write the contents to the new file even if nothing
		// changed.
		iFile = newFile;
		if (iProperties != null)
			iDirty = true;
	}
	/**
	 * Sets the file for saving from a String.
	 */
	public void SetFile(String newFilePath)
	{
		iFile = new File(newFilePath);
		if (iProperties != null)
			iDirty = true;
	}
	/**
	 * If the file exists this loads it's contents into the properties.
	 */
	public void Load()
	{
		try
		{
			if (iFile != null && iFile.exists())
			{
				try
				{
					FileInputStream fis = new FileInputStream(iFile);
					// Properties.load merges into the keys already held; the constructors and
					// Reset pass a fresh Properties.
					try
					{
						iProperties.load(fis);
					}
					finally
					{
						fis.close();
					}
					iDirty = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Cleared even when loading failed.
				iDirty = false;
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
    /**
     * Retrieves whether a new ini file was created from the default contents.
     */
    public boolean CreatedNew()
    {
        return iCreatedNew;
    }
	/**
	 * Save the settings out to the file so long as there have been modifications to
	 * the contents and the file exists.
	 */
	public void Save()
	{
		// Writes only when changed and only to a file that already exists. store rewrites the
		// whole file, so the comments and key order of the original are not kept.
		if (iDirty && iFile != null && iFile.exists())
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(iFile);
				iProperties.store(fos, null);
				fos.close();
				iDirty = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the file as a new name
	 */
	public void SaveAs()
	{
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension(iExtension);
		filter.setDescription("Save Settings");
		chooser.setFileFilter(filter);
		chooser.setCurrentDirectory(iFile);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setApproveButtonText("Save");
		chooser.setDialogTitle("Save the Settings");
		chooser.setFileHidingEnabled(true);

		int returnVal = chooser.showSaveDialog(null);
			
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			// Save is pointed at the chosen file and then iFile is restored, so later saves go to
			// the original. The chosen file is created if needed when there are changes. A successful
			// write clears the dirty flag, so the original is not rewritten until the next change.
			File oldFile = iFile;
			iFile = chooser.getSelectedFile();
			try
			{
				if (iDirty)
					iFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			Save();
			iFile = oldFile; 
		}
		
	}

	
	public  String GetValue(String propName)
	{
		String value = null;
		if (iProperties != null)
		{
			value = (String) iProperties.get(propName);
		}
		return value;
	}
	public boolean GetBooleanValue(String propName)
	{
		boolean value = false;
		String valueString = GetValue(propName);
		if (valueString != null)
		{
			// Case-sensitive: only "TRUE" is true, as written by SetBooleanValue and the dialog.
			value = valueString.equals("TRUE");
		}
		return value;
	}
	public int GetIntValue(String propName)
	{
		// Gives -1 for a missing or empty value or any non-digit, so signs are rejected. "42"
		// gives 42, while "-5" and "4x" give -1. Values past Integer.MAX_VALUE wrap around without
		// error.
		int value = -1;
		String valueString = GetValue(propName);
		if (valueString != null)
		{
			int length = valueString.length();
			if (length != 0)
			{
				value = 0;
				for (int i = 0; i < length; i++)
				{
					char c = valueString.charAt(i);
					if (!(c >= '0' && c <= '9'))
					{
						value = -1;
						break;
					}
					value *= 10;
					// c & 0x0f maps '0'..'9' to 0..9.
					value += (c & 0x0f);
				}
			}
		}
		return value;
	}
	
	public void RemoveProperty(String propName)
	{
		if (iProperties != null)
		{
			iProperties.remove(propName); 
			// Marks the contents dirty even if the key was absent.
			iDirty = true;
		}
	}
	
	public boolean SetValue(String propName, String propValue)
	{
		boolean success = false;
		if (iProperties == null) iProperties = new Properties();
		if (iProperties != null)
		{
			// Properties is a Hashtable, so a null name or value throws NullPointerException.
			iProperties.put(propName, propValue);
			iDirty = true;
			success = true;
		}
		return success;
	}
	public boolean SetBooleanValue(String propName, boolean propValue)
	{
		String valueString;
		if (propValue)
		{
			valueString = "TRUE";
		}
		else
		{
			valueString = "FALSE";
		}
		return SetValue(propName, valueString);
	}
	
	
	public boolean UpdateWithDialog()
	{
		return UpdateWithDialog(null, "Settings", null);
	}
	
	public boolean UpdateWithDialog(Frame parent, String dialogTitle, String helpURL) 
	{
		return UpdateWithDialog(parent, dialogTitle, helpURL, null);
	}

	public boolean UpdateWithDialog(Frame parent, String dialogTitle, String helpURL, String helpSet) 
	{
		boolean updated = false;
		
		// The dialog gets this same Properties object, and edited values are written into it only
		// on OK.
		IniDialog iniDialog = new IniDialog(parent, iProperties, dialogTitle, helpURL, helpSet);
		iniDialog.setVisible(true);
		
		// Read once setVisible returns, which relies on the dialog being modal.
		if (iniDialog.GetUpdated())
		{
			updated = true;
			iProperties = iniDialog.GetProperties();
			iDirty = true;
		}
		return updated;
}

	/** Replaces the file with a new one at the given path holding the given
	 * default contents and reloads the values from it.
	 * An existing file is first renamed and then deleted.
	 * Much as for the constructor
	 * @param theTargetFile the full path of the new ini file
	 * @param theDefaultFileContents the default contents of the ini file
	 */

	public void Reset(String theTargetFile, String theDefaultFileContents)
	{
		// Nothing happens unless both arguments are non-null.
		if ((theTargetFile != null) && (theDefaultFileContents != null))	
		{	
			
			if (iFile != null && iFile.exists())
				{
					File deadFile = new File("BlahBlah"); //temp file 
					iFile.renameTo(deadFile);
					deadFile.delete();
					
				}
			iFile = null;
			iFile = new File(theTargetFile);
			int success = 0;		
			try
			{	
				// Errors are swallowed, and the reload then sees whatever file exists at the
				// target path.
				iFile.createNewFile();						
				FileOutputStream fos = new FileOutputStream(iFile);
				fos.close();
				FileWriter fw = new FileWriter(iFile);
				fw.write(theDefaultFileContents);
				fw.close();
				iCreatedNew = true;
			}
			catch (FileNotFoundException fnfe)
			{
				success = 1;				
				if (success == 1)
					{
						success = 2;
					}
			}
			catch (IOException ioe)
			{
				success = 2;				
				if (success == 0)
				{
					success++; 	
				}
			}			
			// A fresh Properties, so no old keys survive the reload.
			iProperties = new Properties();
			Load();
        }
	}

    /**
     * Gets the contents of the old ini file, looked up by name relative to the current directory.
     * @param oldIniFileName String representing the name of the ini file.
     * @return String representing the contents of the old ini file as a String or null
     * if the file did not exist or was empty.
     */
    private String getContentsOfOldIniFile(String oldIniFileName)
    {
        String oldIniFileContents = null;
        // A relative name, so it resolves against the current working directory.
        File oldIniFile = new File(oldIniFileName);

        if (oldIniFile.exists())
        {
            try
            {   
                // Reads with the platform default charset, one char at a time.
                FileReader reader = new FileReader(oldIniFile);
                StringWriter writer = new StringWriter();
                int c;
                
                try
                {
                    while ((c = reader.read()) != -1)
                    {
                        writer.write(c);
                    }
                }
                finally
                {
                    reader.close();
                }
                String contents = new String(writer.getBuffer());
                
                // An empty file counts as absent and yields null.
                if (contents.length() > 0)
                {
                    oldIniFileContents = contents;
                }
            }
            catch (Exception e)
            {   
                e.printStackTrace();
            }
        }
        
        return oldIniFileContents;
    }
}
