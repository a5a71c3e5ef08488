/*
 * Keeps an in-memory map from profile GUID to ProfileInfo and mirrors it in a directory holding
 * one ".profile" XML file per GUID. The constructor fills the map by reading every such file with
 * JAXB, and addProfile, updateProfile and removeProfile then write or delete the matching file
 * before or after changing the map. Reads and writes try each encoding from getEncodings in turn
 * and stop at the first that succeeds. During loading, the first pass checks the opening
 * characters of each file to decide whether the data supports multiple languages; if not, every
 * loaded profile is rewritten through updateProfile. Map access in the accessor and change methods
 * holds profileLock, and the file I/O runs outside it.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfservice.DMFServiceApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class ProfileManagerImpl implements IProfileManager, Runnable
{
	/**
	 * Keys are the GUIDs read from inside each profile, not the file names, and every key's file
	 * is named GUID plus profileSuffix in the profile directory.
	 */
	private Map<UUID,ProfileInfo> profileMap = new HashMap<UUID, ProfileInfo>();
        
        /**
         * Used both as the wildcard filter when loading and to build file names, for example
         * "<guid>" + ".profile".
         */
        private final String profileSuffix = ".profile";
        /**
         * Held only around map reads and writes, never across file deletes, writes or the retry
         * sleeps in removeProfile.
         */
        private final Object profileLock = new Object();
	
	/**
	 * Loading runs inside the constructor, so any exception that LoadProfiles throws leaves no
	 * instance.
	 */
	public ProfileManagerImpl() throws FileNotFoundException
	{
		// load XML profiles
		this.LoadProfiles();
	}
	
	@Override
	public void LoadProfiles() throws FileNotFoundException
	{
		// get a file object for the profile directory
		File dir = new File(WorkflowUtils.profileDirectoryPath);
		// With no directory there is nothing to read; the flags are set as they would be for an
		// empty directory and the map stays empty.
		if(!dir.exists())
		{
			// mkdir creates only the last path element, and a failure is only logged.
			boolean mkdir = dir.mkdir();
			if (!mkdir)
			{
				Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, "{0} cannot be created", dir.getName());
			}
			// No profiles to check: as for an empty profile directory.
			DMFServiceApplication.hasMultiLanguageSupportedData = true;
			DMFServiceApplication.checked_hasMultiLanguageSupportedData = true;
                }
		else
		{
			// parse all directory children with the .profile extension
			FileFilter fileFilter = new WildcardFileFilter("*"+profileSuffix);
			File[] files = dir.listFiles(fileFilter);
			// Starts true each call; the check below can only turn it false.
			DMFServiceApplication.hasMultiLanguageSupportedData = true;
                        
			for(int i = 0; i < files.length; i++)
			{
				Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "reading profile in {0}", files[i]);
				String name = files[i].getName();
				String strID = name.substring(0, name.indexOf("."));
	
                             if (!DMFServiceApplication.checked_hasMultiLanguageSupportedData)
                             {
                                FileReader fr = null;
                                try
                                {
                                    fr = new FileReader(files[i]);
                                    char chf[] = new char[5000];
                                    // Reads at most 105 characters into a 5000-character buffer; f
                                    // is the count read, or -1 for an empty file.
                                    int f = fr.read(chf,0,105);
                                    if (f != -1)
                                    {
                                        // The string spans the whole buffer, with unread slots
                                        // left as '\0', but only the first characters read can
                                        // match.
                                        String st = new String(chf);
                                        // For example, a file that begins "<profile>" and has no
                                        // "<version" within those characters marks the whole set
                                        // as lacking multi-language support; one such file is
                                        // enough.
                                        if ((st.indexOf("<profile>") != -1) && (st.indexOf("<version") == -1))
                                        {
                                            DMFServiceApplication.hasMultiLanguageSupportedData = false;
					}
				     }
                                 }
                                 catch(Exception e)
                                 {
                                 }
                                 finally
                                 {
                                    if(fr != null)
                                    {
                                        try {fr.close();} catch (Exception e){}
                                    }
                                 }
                              }

			// Holds the most recent failure; a successful parse clears it, so only a file that
			// fails in every encoding gets logged.
			String ErrMessage = "";
                        for (String encoding : DMFServiceApplication.getEncodings()) 
                        {
                            InputStreamReader fr = null;
                            try
                            {
                                    // Without multi-language data every attempt uses the platform
                                    // default charset, so each encoding in the loop reads the file
                                    // the same way.
                                    if (!DMFServiceApplication.hasMultiLanguageSupportedData)
                                    {
                                        fr = new InputStreamReader(new FileInputStream(files[i]));
                                    }
                                    else
                                    {
                                        fr = new InputStreamReader(new FileInputStream(files[i]),encoding);
                                    }

                                    JAXBContext context = JAXBContext.newInstance(ProfileInfo.class);

                                    Unmarshaller m  = context.createUnmarshaller();
                                    // parse without DTDs or external entities
                                    XMLInputFactory xif = XMLInputFactory.newFactory();
                                    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                                    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                                    ProfileInfo profile = (ProfileInfo)m.unmarshal(xif.createXMLStreamReader(fr));

                                    // Raises a low version to the begin version; for example, if
                                    // the begin version is 2 and the file says 1, the profile is
                                    // kept as version 2.
                                    if (ProfileInfo.getBeginVersion() >= profile.getVersion())
                                    {
                                        profile.setVersion(ProfileInfo.getBeginVersion());
                                    }
                                    // A newer format only produces warnings; the profile is still
                                    // loaded below.
                                    if (ProfileInfo.currentVersion < profile.getVersion())
                                    {
                                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "Profile version={0}; DMF support={1}", new Object[] { String.valueOf(profile.getVersion()), String.valueOf(ProfileInfo.currentVersion)});
                                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.WARNING, "The profile has a format that is newer than this DMF Service intended to support. Please uninstall and reinstall the latest version of Avid Editor Transcode.");
                                    }

                                    // Each step of the chain can be null, so all are checked
                                    // before the activities are walked.
                                    if (profile.getProcessDefinition() != null && profile.getProcessDefinition().getProfilePackage() != null
                                            && profile.getProcessDefinition().getProfilePackage().getActivities() != null
                                            && profile.getProcessDefinition().getProfilePackage().getActivities().getActivities() != null)
                                    {
                                         for (Activity activity : profile.getProcessDefinition().getProfilePackage().getActivities().getActivities())
                                        {
                                            // Flags an activity that asks for a transcode when
                                            // consolidation fails but gives no transcode options;
                                            // this only logs, and the profile is still stored.
                                            if(   activity.getOutputDetail() != null
                                               && activity.getOutputDetail().getOutputConsolidateVideoProfile() != null
                                               && activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails()
                                               && activity.getOutputDetail().getOutputConsolidateVideoProfile().getTranscodeOptions() == null)
                                            {
                                                Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, "Missing Transcode parameters in PerformTranscodeIfConsolidateFails option of profile: {0}", new Object[] { profile.getProfileDetail().getProfileName() });
                                            }
                                        }
                                    }

                                    synchronized (profileLock)
                                    {
                                        // Two files that hold the same GUID leave only whichever
                                        // was read later, and listFiles gives no order.
                                        this.profileMap.put(profile.getProfileDetail().getProfileGUID(), profile);
                                        ErrMessage = "";
                                    }
                                    // Stops trying encodings; the finally block still closes the
                                    // reader.
                                    break;
                            }
                            catch(Exception ex)
                            {
                                ErrMessage = String.format("Exception reading profile %s", ex.getLocalizedMessage());
                            }
                            finally
                            {
                                if (fr != null)
                                {
                                    try { fr.close(); } catch (Exception e) { }
                                }
                            }
                        }
                        // The file is skipped after every encoding has failed, and loading goes on
                        // with the next file.
                        if (!ErrMessage.isEmpty())
                        {
                            Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, ErrMessage);
                        }
                    }

                    // Set only after all files are read, so the check covers every file of the
                    // first pass.
                    DMFServiceApplication.checked_hasMultiLanguageSupportedData = true;

                    if (DMFServiceApplication.hasMultiLanguageSupportedData)
                    {
                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "Multi-language is supported in profile data");
                    }
                    else
                    {
                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "Multi-language was not supported in profile data");
                    }

                    if (!DMFServiceApplication.hasMultiLanguageSupportedData)
                    {
                        // Iterates over a copy because updateProfile removes and re-adds entries
                        // in profileMap.
                        List<ProfileInfo> v = new LinkedList<>(profileMap.values());
                        for (ProfileInfo profile : v)
                        {
                            // Rewrites each file in the first encoding that works; the result is
                            // ignored, so a failure shows only in updateProfile's log, and a
                            // locked file can hold this loop in removeProfile's retries.
                            updateProfile(profile);
                        }
                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "Profile data updated for multi-language support");
                    }
		}
	}
	
	@Override
	public UUID addProfile(ProfileInfo profile) throws Exception 
	{
		// Any GUID the caller had set is overwritten, and the caller's object is changed in place.
		UUID newId = UUID.randomUUID();
                profile.getProfileDetail().setProfileGUID(newId);

                String ErrMessage = "";
                // Only a JAXBException moves on to the next encoding; any other exception, such as
                // an unknown encoding name, leaves the method at once.
                for (String encoding : DMFServiceApplication.getEncodings())
		{
                    FileOutputStream fos = null;
                    try
                    {
                        // Opening the stream creates or truncates the file, so each retry writes
                        // from the start.
                        fos = new FileOutputStream(WorkflowUtils.profileDirectoryPath + File.separator + newId.toString() + profileSuffix);
                        Writer out = new OutputStreamWriter(fos, encoding);

                        JAXBContext context = JAXBContext.newInstance(ProfileInfo.class);
                        Marshaller m  = context.createMarshaller();
                        m.setProperty("jaxb.formatted.output", Boolean.TRUE);

                        m.marshal(profile,out);
                        // Closing the writer flushes its buffered characters; the later close of
                        // fos in finally is then a second close.
                        out.close();
                        ErrMessage = "";
                        break;
                    }
                    catch(JAXBException ex)
                    {
                        ErrMessage = String.format("Exception writing profile %s", ex.getLocalizedMessage());
                    }
                    finally
                    {
                        if (fos != null)
                        {
                            try { fos.close(); } catch (Exception e) { }
                        }
                    }
                }
                if (!ErrMessage.isEmpty())
                {
                    Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, ErrMessage);
                    // The map is left unchanged when every encoding fails, and the caller receives
                    // the last error message.
                    throw new Exception(ErrMessage);
                }

                // The entry is added only after the file is written.
                synchronized (profileLock)
                {
                    this.profileMap.put(newId, profile);
                }

        return newId;
	}

	@Override
	public boolean updateProfile(ProfileInfo profile)
	{
		// The old entry and file go first. If the file cannot be deleted, the stored profile stays
		// as it was and nothing is written; if the new file cannot be written, the old entry is
		// put back.
		ProfileInfo oldProfile = getProfile(profile.getProfileDetail().getProfileGUID());
		// Removing may block for up to about 200 seconds of retries; it returns true when no file
		// exists, so updating an unknown GUID just writes a new file.
		boolean result = this.removeProfile(profile.getProfileDetail().getProfileGUID());
		if(!result)
		{
			Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, "Can't update profile due to old file can't be deleted.");
                        return result;
		}

                String ErrMessage = "";
                for (String encoding : DMFServiceApplication.getEncodings())
                {
                    FileOutputStream fos = null;
                    try
                    {
                        // The same GUID-based name that removeProfile just deleted.
                        fos = new FileOutputStream(WorkflowUtils.profileDirectoryPath + File.separator + profile.getProfileDetail().getProfileGUID().toString() + profileSuffix);
                        Writer out = new OutputStreamWriter(fos, encoding);

                        JAXBContext context = JAXBContext.newInstance(ProfileInfo.class);

                        Marshaller m  = context.createMarshaller();
                        m.setProperty("jaxb.formatted.output", Boolean.TRUE);

                        m.marshal(profile,out);
                        out.close();
                        ErrMessage = "";
                        break;
                    }
                    catch(Exception ex)
                    {
                        ErrMessage = String.format("Exception writing profile %s", ex.getLocalizedMessage());
                    }
                    finally
                    {
                        if (fos != null)
                        {
                            try { fos.close(); } catch (Exception e) { }
                        }
                    }
                }
                if (!ErrMessage.isEmpty())
                {
                    Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, ErrMessage);
                    synchronized (profileLock)
                    {
                        // Only the map entry is put back; the old file was already deleted.
                        // putIfAbsent keeps any entry another caller added in the meantime.
                        if (oldProfile != null) this.profileMap.putIfAbsent(profile.getProfileDetail().getProfileGUID(), oldProfile);
                    }
                    return false;
                }

                synchronized (profileLock)
                {
                    this.profileMap.put(profile.getProfileDetail().getProfileGUID(), profile);
                }
              return true;
	}

	@Override
	public boolean removeProfile(UUID id) 
	{
            // Remembered so the map entry can be restored if the file cannot be deleted.
            ProfileInfo oldProfile = null;
            synchronized (profileLock)
            {
                if(this.profileMap.containsKey(id))
		{
                    oldProfile = this.profileMap.get(id);
                    this.profileMap.remove(id);
		}
            }
            boolean isFileDeleted = false;
            // Up to 100 attempts with a 2-second sleep after each failure, so a file that stays
            // locked makes the caller wait about 200 seconds before false is returned.
            for (int attempt = 0; attempt < 100; attempt++)
            {
                try
                {
                    File file = new File(WorkflowUtils.profileDirectoryPath + File.separator + id.toString() + profileSuffix);
                    // A missing file counts as deleted, so removing an unknown id returns true.
                    if (!file.exists())
                    {
                        isFileDeleted = true;
                        break;
                    }
                    else if (file.delete())
                    {
                        isFileDeleted = true;
                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "{0} is deleted!", file.getName());
                        break;
                    }
                    else
                    {
                        Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.INFO, "Attempt delete file {0} failed, it may be used by other process.", file.getName());
                    }
                }
                catch(Exception ex)
                {
                }
                // On interrupt the thread's interrupt flag is set again and retrying stops,
                // leaving the result false.
                try { Thread.sleep(2000); } catch (InterruptedException ex1) { Thread.currentThread().interrupt(); break; }
            }

            // The entry goes back only if absent, so a profile stored under the same id during the
            // retries is kept.
            if ((oldProfile != null) && (!isFileDeleted))
            {
                synchronized (profileLock)
                {
                    if (!this.profileMap.containsKey(id))
                    {
                        this.profileMap.put(id, oldProfile);
                    }
                }
            }
            if (!isFileDeleted)
            {
                Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, "Failed to delete file {0}.", WorkflowUtils.profileDirectoryPath + File.separator + id.toString() + profileSuffix);
            }
            return isFileDeleted;
	}

	@Override
	public boolean running()
	{
		// No worker thread exists, so this always reports true, and start and halt below do
		// nothing.
		return true;
	}

	@Override
	public void start()
	{
	}

	@Override
	public void halt()
	{
	}

	@Override
	public ProfileInfo getProfile(UUID id)
	{
            synchronized (profileLock)
            {
                // The check and the get happen under one lock; an unknown id gives null.
                if(!this.profileMap.containsKey(id))
		{
			return null;
		}
                else
                {
                    return this.profileMap.get(id);
                }
            }
	}

 
	@Override
	public Set<ProfileInfo> getProfiles() 
	{
            // A new set built under the lock, so callers can iterate without holding it, but its
            // elements are the same ProfileInfo objects held in the map.
            Set<ProfileInfo> result = new HashSet<ProfileInfo>();
            synchronized (profileLock)
            {
                result.addAll(this.profileMap.values());
            }
            return result;
	}

        @Override
        public Set<UUID> getProfileIDs()
        {
            // A copy of the keys, made for the same reason as in getProfiles.
            Set<UUID> result = new HashSet<UUID>();
            synchronized (profileLock)
            {
                result.addAll(this.profileMap.keySet());
            }
            return result;
	}

        @Override
        public void run() {
            // Every call throws, so the Runnable side cannot be used as a thread body.
            throw new UnsupportedOperationException("Not supported yet.");
        }

}
