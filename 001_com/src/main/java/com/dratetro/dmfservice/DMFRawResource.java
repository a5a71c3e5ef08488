/*
 * Serves one GET endpoint that picks an action from the query string. The actions are: get, set or
 * reset the overwrite-license flag; list watch folders as numbered tests in XML; launch or export
 * a test by number; import tests from `.folder` and `.profile` files; clear or read logged
 * messages and choose the logged levels; and toggle keeping a transcode output copy. Parameters
 * are checked in a fixed order, and the first one that matches returns. If none matches, an HTML
 * page with job counts is returned. Test numbers are positions in the sorted set of folder IDs,
 * which the listing, launch and export branches each rebuild, so a number keeps pointing at the
 * same folder while the folder set is unchanged. XML bodies and files try each encoding from
 * `DMFServiceApplication.getEncodings()` in turn and keep the first that marshals without error.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.IJobManagerStatus;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.profile.ProfileDetail;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfservice.html.TableTag;
import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;
import org.xml.sax.InputSource;

/**
 * Restlet resource whose behaviour is driven entirely by query parameters rather than by the path
 * or by other HTTP methods.
 */
public class DMFRawResource extends ServerResource {

    // injected
    @Inject IResourceManager rm;

    /**
     * Each branch below returns directly, so a request carrying several known parameters acts only
     * on the first in this order: overwritelicense, tests, runtest, exportsetup, importtest,
     * importtestsunder, loggedmessages, setloggedlevel, settokeeptranscodeoutputaafcopy. Values
     * outside the handled ones (for example overwritelicense=foo) fall through to later checks and
     * finally to the HTML page.
     */
    @Get("xml")
    public Representation representXML() {
        // getFirstValue is used for every parameter, so if a name is repeated in the query only
        // its first value counts.
        Form queryParams = getReference().getQueryAsForm();

        String overwritelicense = queryParams.getFirstValue("overwritelicense");
        // "get" only reads the flag; the reply text depends on its current value.
        if (overwritelicense != null && overwritelicense.equals("get")) {
            String Result = "DMF licensing is overwritten";
            // Answers are wrapped by XstreamRepresentation, which serializes a plain String as a
            // single string element; the HTML page script reads that element back.
            if(!((DMFServiceApplication)getApplication()).getLicenseSystem().GetOverwriteLicense())
                Result = "DMF licensing is not overwritten";
            
            Representation request = new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, Result);
            return request;
        } else if (overwritelicense != null && overwritelicense.equals("set")) {
            ((DMFServiceApplication)getApplication()).getLicenseSystem().SetOverwriteLicense(true);
            // The flag is read back after setting it, so the reply reports whether the license
            // system actually kept the new value rather than just echoing the request.
            String Result = "Overwrite licensing is successfully set";
            if(!((DMFServiceApplication)getApplication()).getLicenseSystem().GetOverwriteLicense())
                Result = "Overwrite licensing cannot be set";
            
            Representation request = new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, Result);
            return request;
        } else if (overwritelicense != null && overwritelicense.equals("reset")) {
            ((DMFServiceApplication)getApplication()).getLicenseSystem().SetOverwriteLicense(false);
            String Result = "Overwrite licensing is successfully reset";
            // Same read-back check as for "set", with the condition inverted because success here
            // means the flag is now false.
            if(((DMFServiceApplication)getApplication()).getLicenseSystem().GetOverwriteLicense())
                Result = "Overwrite licensing cannot be reset";
            
            Representation request = new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, Result);
            return request;
        }
        
        // "/dmfraw?tests=get"
        String tests = queryParams.getFirstValue("tests");
        // Lists every watch folder as one test entry; the entry's ID is the number that runtest
        // and exportsetup accept.
        if (tests != null && tests.equals("get")) { // "get"
            // The body is produced lazily when Restlet writes the response, so the folder, job and
            // file-system snapshot is taken at write time, not when representXML returns.
            Representation result = new OutputRepresentation(MediaType.APPLICATION_XML) {  
                @Override
                public void write(OutputStream os) throws IOException {
                    
                    String ErrMessage = "";
                    String[] Encodings = DMFServiceApplication.getEncodings();
                    // Each encoding attempt marshals into a fresh in-memory buffer and copies it
                    // to the response only after marshalling finished. A failed attempt therefore
                    // leaves nothing partial in the output, and the next encoding starts clean.
                    for (String encoding : Encodings) {
                        
                        try {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            final Writer out = new OutputStreamWriter(buffer, encoding); 

                            final JAXBContext jaxbContext = JAXBContext.newInstance(DMFRawTestInfos.class);  
                            Marshaller marshaller = jaxbContext.createMarshaller();  
                            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);  

                            DMFRawTestInfos TestList = new DMFRawTestInfos();
                            // Collects the originating IDs of the jobs currently active; a folder
                            // is marked in progress when its own ID appears here. Jobs without job
                            // info or without an originating ID are ignored.
                            Set<UUID> ActFolderIds = new HashSet<>();
                            for (IJob jb: WorkflowUtils.getJobManager().getActiveJobs()) {
                                final JobInfo info = jb.getJobInfo();                        
                                if (null != info){
                                    UUID id = info.getOriginatingID();
                                    if (id != null)
                                        ActFolderIds.add(id);
                                }
                            }

                            // TreeSet orders the UUIDs by UUID.compareTo, so the numbering is
                            // stable across requests. For example, three folders whose IDs sort as
                            // a < b < c get test IDs 0, 1 and 2, and runtest=1 later resolves to
                            // b.
                            SortedSet<UUID> ids = new TreeSet<>(WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolderIDs());
                            int idx=0;
                            for (UUID id: ids){
                                DMFRawTestInfo test = new DMFRawTestInfo();
                                test.setID(idx);
                                AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(id);
                                test.setWatchFolderPath(folder.getPath());

                                // The profile ID is set whenever the folder has one, but the name
                                // is filled only when the profile is found and has a detail;
                                // otherwise the name stays unset.
                                UUID profileID = folder.getProfileID();
                                if (profileID != null){
                                    test.setUuidProfile(profileID);
                                    ProfileInfo profile = WorkflowUtils.getProfileManager().getProfile(profileID);
                                    if (profile != null){
                                        ProfileDetail detail = profile.getProfileDetail();
                                        if (detail != null){
                                            test.setProfileName(detail.getProfileName());
                                        }
                                    }
                                }

                                File path = new File(folder.getPath());
                                // Status values: "NonExist" when the path is missing or is not a
                                // directory; "Empty" when it has no entries or only blacklisted
                                // ones; "NonEmpty" when at least one entry is not blacklisted. For
                                // example, a folder holding two entries that both pass inBlackList
                                // is reported "Empty".
                                if ( path.exists() && path.isDirectory()) {
                                    // listFiles returns null when the directory cannot be read;
                                    // that case is reported as "Empty", the same as a folder with
                                    // no entries.
                                    File[] fs = path.listFiles();
                                    if ((null != fs) && (fs.length > 0)) {
                                        boolean bHasNonBlackListFile = false;
                                        for (File f: fs) {
                                            if (!WorkflowUtils.inBlackList(f)) {
                                                bHasNonBlackListFile = true;
                                            }
                                        }
                                        if (bHasNonBlackListFile)
                                            test.setWatchFolderStatus("NonEmpty");
                                        else
                                            test.setWatchFolderStatus("Empty");
                                    }
                                    else
                                        test.setWatchFolderStatus("Empty");
                                }
                                else
                                    test.setWatchFolderStatus("NonExist");

                                // gtestFile
                                File gtestFile = new File(folder.getPath()+File.separatorChar+"testInfo.xml");
                                // A folder counts as a gtest when a regular file named
                                // testInfo.xml sits directly in it; a directory of that name does
                                // not count.
                                boolean IsGtest = false;
                                if (gtestFile.exists() && gtestFile.isFile()) {
                                    IsGtest = true;
                                }
                                test.setIsGtest(IsGtest);

                                test.setEnabled(folder.getEnabled());

                                // Check AMA folder
                                OutputAMAFiles files = folder.getOutputAMAFiles(true);
                                boolean IsOutputReady = false;
                                // The output file list is read under the lock the list object
                                // exposes, so the size is taken consistently with other code that
                                // holds that lock.
                                synchronized (files.getLock()) {
                                    IsOutputReady = (files==null)? false : (files.getOutputAMAFiles().size() > 0);
                                }
                                // The folder is reported as at staging when at least one output
                                // file is listed for it.
                                test.setAtStaging(IsOutputReady);

                                // Linear scan over the active IDs; the first match marks the test
                                // in progress and stops the loop.
                                for (UUID id1: ActFolderIds) {
                                    if (id1.equals(folder.getId())) {
                                        test.setInProgress(true);
                                        break;
                                    }
                                }
                                test.setUuid(folder.getId());

                                TestList.addDMFRawTestInfo(test);
                                ++idx;
                            }
                            // The writer encodes into the buffer; flushing before writeTo makes
                            // sure all encoded bytes are in the buffer before they are copied to
                            // the response.
                            marshaller.marshal(TestList, out); 
                            out.flush();
                            buffer.writeTo(os);
                            
                            ErrMessage = "";
                            // Leaves the encoding loop after the first encoding that succeeds, so
                            // later encodings are never tried.
                            break;
                        
                        } catch (JAXBException ex) {
                            // The message is overwritten by each failed attempt and cleared on
                            // success, so only the last failure is kept, and it is logged only
                            // when every encoding failed. In that case the response body is empty.
                            ErrMessage = String.format("Error serializing DMFRawTestInfos: %s", ex.getLocalizedMessage());
                        }
                    }
                    
                    if (!ErrMessage.isEmpty())
                        Logger.getLogger(DMFRawTestInfos.class.getName()).log(Level.SEVERE, ErrMessage);
                }  
            };
            return result;
        }

        // "/dmfraw?runtest=1"
        String runtest = queryParams.getFirstValue("runtest");
        // Launches the test whose number is given, counting in the same sorted order as the tests
        // listing.
        if (runtest != null && !runtest.isEmpty()) {
            // Unlicensed callers get a 401 reply built by createErrorResponse, and nothing is
            // launched.
            if (!((DMFServiceApplication)getApplication()).isAuthorized())
                return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid license is not available.");
            try {
                // A non-numeric value throws NumberFormatException. It is logged by the catch
                // below, and the request ends with the "Cannot launch" reply.
                int intputID = Integer.parseInt(runtest);

                SortedSet<UUID> ids = new TreeSet<>(WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolderIDs());
                int idx=0;
                for (UUID id: ids){
                    // For example, runtest=0 picks the smallest folder ID. Negative or too-large
                    // numbers never match, so the loop ends without launching anything.
                    if (intputID==idx){
                        AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(id);
                        ((DMFServiceApplication)getApplication()).getAMAMediaFolderManager().updateAMAMediaFolder(folder, true);
                        // The reply is sent as soon as updateAMAMediaFolder returns.
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Test ID("+String.valueOf(intputID)+") launched");
                    }
                    ++idx;
                }
            }
            catch (Exception e) {
                Logger.getLogger(DMFRawResource.class.getName()).log(Level.WARNING, "Exception in: runtest="+runtest, e);
            }
            
            // Reached for an unmatched number, a non-numeric value, or any exception raised while
            // looking up or updating the folder.
            return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Cannot launch a test with ID="+runtest);
        }

        // "/dmfraw?exportsetup=1"
        String exportsetup = queryParams.getFirstValue("exportsetup");
        // Writes the test's setup into its own watch folder as two files: <folderId>.folder and
        // <profileId>.profile. importtest reads back that same pair.
        if (exportsetup != null && !exportsetup.isEmpty()) {
            try {
                int intputID = Integer.parseInt(exportsetup);

                SortedSet<UUID> ids = new TreeSet<>(WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolderIDs());
                int idx=0;
                for (UUID id: ids){
                    if (intputID==idx){
                        try {
                            AMAMediaFolder folderSrc = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(id);
                            // For example, a folder at /w/t1 with ID X and profile P gets
                            // /w/t1/X.folder and /w/t1/P.profile.
                            String destFolderPath = folderSrc.getPath() + File.separatorChar + id.toString() + ".folder";
                            // If the folder has no profile ID, a NullPointerException is thrown
                            // here; it is a RuntimeException, so the catch below turns it into the
                            // "Cannot export" reply.
                            String destProfilePath = folderSrc.getPath() + File.separatorChar + folderSrc.getProfileID().toString() + ".profile";
                            String srcProfilePath = WorkflowUtils.profileDirectoryPath + File.separatorChar + folderSrc.getProfileID().toString() + ".profile";
                            // The profile is copied before the folder file is written, so a failed
                            // copy leaves no new .folder file behind.
                            FileUtils.copyFile(new File(srcProfilePath), new File(destProfilePath));

                            // A fresh object receives only the ID, profile ID, path and enabled
                            // flag from the source folder, so the exported file is built from
                            // these four values instead of the full live folder object.
                            AMAMediaFolder folderDest = new AMAMediaFolder();
                            folderDest.setId(folderSrc.getId());
                            folderDest.setProfileID(folderSrc.getProfileID());
                            folderDest.setPath(folderSrc.getPath());
                            folderDest.setEnabled(folderSrc.getEnabled());

                            String ErrMessage = "";

                            String[] Encodings = DMFServiceApplication.getEncodings();
                            for (String encoding : Encodings) {                                    
                                // Each attempt reopens the FileOutputStream, which truncates the
                                // file, so a partial write from a failed encoding is replaced by
                                // the next attempt.
                                try (Writer fw = new  OutputStreamWriter(new FileOutputStream(destFolderPath), encoding)) {
                                    JAXBContext context = JAXBContext.newInstance(AMAMediaFolder.class);
                                    Marshaller m = context.createMarshaller();
                                    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                                    m.marshal(folderDest, fw);
                                    fw.close();
                                    
                                    ErrMessage = "";
                                    break;
                                
                                } catch (Exception ex) {
                                    ErrMessage = String.format("Error serializing AMAMediaFolder: %s", ex.getLocalizedMessage());
                                }
                            }
                            
                            // A non-empty message means every encoding failed, so no usable
                            // .folder file was produced.
                            if (!ErrMessage.isEmpty()) {
                                Logger.getLogger(DMFRawResource.class.getName()).log(Level.SEVERE, ErrMessage);
                                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Failed to export 'folder' file for test="+exportsetup);
                            }
                        }
                        catch (IOException | RuntimeException ex) {
                            // Covers a failed profile copy (IOException) and runtime failures such
                            // as a missing profile ID.
                            Logger.getLogger(DMFRawResource.class.getName()).log(Level.SEVERE, "Exception in: exportsetup="+exportsetup, ex);
                            return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Cannot export 'folder' and 'profile' files for test="+exportsetup);
                        }
                        // Success is reported only after both the profile copy and the folder file
                        // write completed.
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Exported 'folder' and 'profile' files for test="+exportsetup);
                    }
                    ++idx;
                }
            }
            catch (Exception e) {}
            
            // Reached for an unmatched number and also for a non-numeric value, whose parse
            // exception is caught and dropped silently.
            return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Cannot find a test with ID="+exportsetup);
        }

        // "/dmfraw?importtest=<watchFolderPath>"
        String importtest = queryParams.getFirstValue("importtest");
        // Imports the single watch folder named by the value, without descending into subfolders.
        if (importtest != null && !importtest.isEmpty()) {
            if (!((DMFServiceApplication)getApplication()).isAuthorized())
                return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid license is not available.");
            List<String> vec = new LinkedList<>();
            // The helper appends messages to vec; a successful import always adds its own message.
            Boolean result = ImportTestsUnderFolderPath(importtest, false, vec);
            String text;
            // Only the first message is shown. Because failure messages are added only while the
            // list is empty, that first message is either the failure reason or the success text.
            if (!vec.isEmpty())
                text = vec.get(0);
            else
                text = result? "Succeed": "Failed";
            return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, text);
        }

        // "/dmfraw?importtestsunder=<watchFolderPath>"
        String importtestsunder = queryParams.getFirstValue("importtestsunder");
        // Unlike importtest, the directory is checked here first, and every subfolder as well as
        // the folder itself is tried as a test.
        if (importtestsunder != null && !importtestsunder.isEmpty()) {
            if (!((DMFServiceApplication)getApplication()).isAuthorized())
                return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid license is not available.");
            File und = new File(importtestsunder);
            if (und.exists() && und.isDirectory()) {
                List<String> vec = new LinkedList<>();
                // With recursion, vec can hold one success message per imported folder.
                Boolean result = ImportTestsUnderFolderPath(importtestsunder, true, vec);
                String text = "";
                if (!vec.isEmpty()) {
                    for (String s: vec) {
                        // All collected messages are joined, each followed by "; " and a newline,
                        // so a batch import shows every success in one reply.
                        text += s + "; \n";
                    }
                }
                else
                    text = result? "Succeed": "Failed";
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, text);
            }
            else
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Invalid folder: "+importtestsunder);
        }

        // The remaining branches run while holding the logged-messages lock, so clearing messages,
        // changing levels and toggling the flag do not interleave with other holders of that lock.
        synchronized (DMFLoggedMessages.lock) {
            // "/dmfraw?loggedmessages=reset"
            String loggedmessages = queryParams.getFirstValue("loggedmessages");
            if (loggedmessages != null && loggedmessages.equals("reset")) {
                // Clears the stored messages while the lock is held.
                DMFServiceApplication.getDmfLoggedMessages().ClearLoggedMessages();
                
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "All logged messages are cleared");
            }

            // "/dmfraw?loggedmessages=get"
            if (loggedmessages != null && loggedmessages.equals("get")) { // "get"
                // This body is written after representXML has returned and the outer lock has been
                // released, so write takes the lock again itself.
                Representation result = new OutputRepresentation(MediaType.APPLICATION_XML) {  
                    @Override
                    public void write(OutputStream os) throws IOException {
                        
                        String ErrMessage = "";
                        String[] Encodings = DMFServiceApplication.getEncodings();
                        for (String encoding : Encodings) {
                            try {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                final Writer out = new OutputStreamWriter(buffer, encoding); 

                                final JAXBContext jaxbContext = JAXBContext.newInstance(DMFLoggedMessages.class);  
                                Marshaller marshaller = jaxbContext.createMarshaller();  
                                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);  

                                // Holds the lock only while marshalling, so the messages cannot
                                // change mid-serialization; Java monitors are reentrant, so this
                                // is also fine if write were ever called while the lock is already
                                // held.
                                synchronized (DMFLoggedMessages.lock) {
                                    marshaller.marshal(DMFServiceApplication.getDmfLoggedMessages(), out);
                                }
                                out.flush();
                                buffer.writeTo(os);
                            
                                ErrMessage = "";
                                break;
                            
                            } catch (JAXBException ex) {
                                ErrMessage = String.format("Error serializing DMFRawTestInfos: %s", ex.getLocalizedMessage());
                            }
                        }
                        if (!ErrMessage.isEmpty())
                            Logger.getLogger(DMFLoggedMessages.class.getName()).log(Level.SEVERE, ErrMessage);
                    }
                };
                return result;
            }

            // "/dmfraw?setloggedlevel=1"
            String setloggedlevel = queryParams.getFirstValue("setloggedlevel");
            // Levels: 0 keeps SEVERE; 1 keeps SEVERE and WARNING; 2 keeps SEVERE, WARNING, INFO,
            // FINE, FINER and FINEST; 3 keeps none. For example, setloggedlevel=1 leaves exactly
            // {SEVERE, WARNING} in the set.
            if (setloggedlevel != null && !setloggedlevel.isEmpty()) {
                try {
                    int level = Integer.parseInt(setloggedlevel);
                    if (level == 0) {
                        // Each choice clears the set first, so a new level replaces the old
                        // selection instead of adding to it.
                        DMFLoggedMessages.getLevelsToLog().clear();
                        DMFLoggedMessages.getLevelsToLog().add(Level.SEVERE);
                        
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Level="+setloggedlevel+" is set");
                    }
                    else if (level == 1) {
                        DMFLoggedMessages.getLevelsToLog().clear();
                        DMFLoggedMessages.getLevelsToLog().add(Level.SEVERE);
                        DMFLoggedMessages.getLevelsToLog().add(Level.WARNING);
                        
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Level="+setloggedlevel+" is set");
                    }
                    else if (level == 2) {
                        DMFLoggedMessages.getLevelsToLog().clear();
                        DMFLoggedMessages.getLevelsToLog().add(Level.SEVERE);
                        DMFLoggedMessages.getLevelsToLog().add(Level.WARNING);
                        DMFLoggedMessages.getLevelsToLog().add(Level.INFO);
                        DMFLoggedMessages.getLevelsToLog().add(Level.FINE);
                        DMFLoggedMessages.getLevelsToLog().add(Level.FINER);
                        DMFLoggedMessages.getLevelsToLog().add(Level.FINEST);
                        
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Level="+setloggedlevel+" is set");
                    }
                    else if (level == 3) {
                        // An empty set means no level is selected for logging.
                        DMFLoggedMessages.getLevelsToLog().clear();
                        
                        return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Level="+setloggedlevel+" is set");
                    }
                }
                catch (Exception e) {}
                
                // Reached for non-numeric values and for numbers outside 0 to 3; the current
                // levels are left unchanged.
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "Invalid level="+setloggedlevel);
            }

            // "/dmfraw?settokeeptranscodeoutputaafcopy=true" or "/dmfraw?settokeeptranscodeoutputaafcopy=false"
            String settokeeptranscodeoutputaafcopy = queryParams.getFirstValue("settokeeptranscodeoutputaafcopy");
            // Compared ignoring case, so "TRUE" also works; any value other than true or false
            // falls through to the HTML page.
            if (settokeeptranscodeoutputaafcopy != null && settokeeptranscodeoutputaafcopy.equalsIgnoreCase("true")) {
                DMFServiceApplication.setToKeepTranscodeOutputAAFCopy(true);
                
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "ToKeepTranscodeOutputAAFCopy is set");
            }
            if (settokeeptranscodeoutputaafcopy != null && settokeeptranscodeoutputaafcopy.equalsIgnoreCase("false")) {
                DMFServiceApplication.setToKeepTranscodeOutputAAFCopy(false);
                
                return new XstreamRepresentation(MediaType.APPLICATION_ALL_XML, "ToKeepTranscodeOutputAAFCopy is reset");
            }
        }

        // "/dmfraw" (all others)
        String htmlText = GetDmfrawPageContent();
        // The page is set as the response entity with a text/html media type, and that same entity
        // is returned as the representation.
        if (htmlText != null && !htmlText.isEmpty()) {
            Response res = getResponse();
            res.setEntity(htmlText, MediaType.TEXT_HTML);
            return res.getEntity();
        }
        else {
            return new XstreamRepresentation( MediaType.APPLICATION_ALL_XML, "Please specify a subcommand" );
        }
    }

    /**
     * Sets the response status and returns an XML ClientError whose text is the reason phrase, ":
     * " and the message. For example, a 401 with "Valid license is not available." becomes
     * "Unauthorized: Valid license is not available."; a null message falls back to the status
     * description.
     */
    protected Representation createErrorResponse(MediaType mediaType, Status status, String message) {
        setStatus(status);
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);
        // Logged only at FINE, so these errors are invisible at default log levels.
        Logger.getLogger(DMFRawResource.class.getName()).log(Level.FINE, "ERROR: \n{0}\n{1}\n", new Object[]{status, sb});
        return new XstreamRepresentation(new ClientError(status.getCode(), sb.toString()));
    }

    /**
     * Builds the HTML page returned when no known parameter matched. Its script calls the
     * overwritelicense URLs asynchronously and shows each reply next to the button that asked for
     * it. The check button is always present; the set and reset buttons appear only when
     * isInternalUser is true. A job statistics table is appended at the end.
     */
    public String GetDmfrawPageContent() {
        String htmlText = "";
            htmlText += "<!DOCTYPE html> <html>";
            htmlText += "<head>";
            htmlText += "<script>";
            // The array index is the argument loadXMLDoc receives: 0 reads the flag, 1 sets it, 2
            // resets it. idOut names the span that receives the reply, and idTxt names the element
            // holding the last reply.
            htmlText += "var rawCalls = [";
            htmlText += "    {";
            htmlText += "    \"url\":\"http://localhost:58885/DMFService/dmfraw?overwritelicense=get\",";
            htmlText += "    \"idOut\":\"C1_1\",";
            htmlText += "    \"idTxt\":\"C1_2\"";
            htmlText += "    },{";
            htmlText += "    \"url\":\"http://localhost:58885/DMFService/dmfraw?overwritelicense=set\",";
            htmlText += "    \"idOut\":\"C2_1\",";
            htmlText += "    \"idTxt\":\"C2_2\"";
            htmlText += "    },{";
            htmlText += "    \"url\":\"http://localhost:58885/DMFService/dmfraw?overwritelicense=reset\",";
            htmlText += "    \"idOut\":\"C3_1\",";
            htmlText += "    \"idTxt\":\"C3_2\"";
            htmlText += "    }";
            htmlText += "];";
            htmlText += "function loadXMLDoc(idx)";
            htmlText += "{";
            htmlText += "var xmlhttp;";
            htmlText += "if (window.XMLHttpRequest){xmlhttp=new XMLHttpRequest();}else{xmlhttp=new ActiveXObject(\"Microsoft.XMLHTTP\");};";
            htmlText += "xmlhttp.onreadystatechange=function(){";
            htmlText += "if (xmlhttp.readyState==4){";
            htmlText += "var item = document.getElementById(rawCalls[idx].idTxt);";
            // The previous reply element for the same button is removed first, so repeated clicks
            // replace the shown text instead of stacking it.
            htmlText += "if (item) {item.parentNode.removeChild(item);}";
            htmlText += "if (xmlhttp.status==200){";
            htmlText += "var msgElm = document.createElement(\"span\");";
            htmlText += "msgElm.id = rawCalls[idx].idTxt;";
            // Reads the text of the first string element, which is how the XStream reply for a
            // plain String message is shaped.
            htmlText += "var txt = document.createTextNode(xmlhttp.responseXML.getElementsByTagName(\"string\")[0].childNodes[0].nodeValue);";
            htmlText += "msgElm.appendChild(txt);";
            htmlText += "document.getElementById(rawCalls[idx].idOut).appendChild(msgElm);";
            htmlText += "}else{";
            htmlText += "var msgElm = document.createElement(\"b\");";
            htmlText += "msgElm.id = rawCalls[idx].idTxt;";
            // A non-200 reply is shown in red bold as the status code and status text.
            htmlText += "var txt = document.createTextNode(\"Error: (\" + xmlhttp.status + \"), '\" + xmlhttp.statusText + \"'\");";
            htmlText += "msgElm.appendChild(txt);";
            htmlText += "msgElm.style.color=\"red\";";
            htmlText += "document.getElementById(rawCalls[idx].idOut).appendChild(msgElm);";
            htmlText += "    ;}};};";
            htmlText += "xmlhttp.open(\"GET\",rawCalls[idx].url,true);";
            htmlText += "xmlhttp.send();";
            htmlText += "}";
            htmlText += "</script>";
            htmlText += "</head>";
            htmlText += "<body>";
            
            htmlText += "<h1>DMF Raw</h1>";
            htmlText += "<div><button onclick=\"loadXMLDoc(0)\">Check DMF license overwrite</button> <span id=\"C1_1\"></span><br><br></div>";
            // Only internal users get buttons that change the flag; the script still defines all
            // three calls either way.
            if (DMFServiceApplication.isInternalUser()) {
                htmlText += "<div><button onclick=\"loadXMLDoc(1)\">Set DMF license overwrite</button> <span id=\"C2_1\"></span><br><br></div>";
                htmlText += "<div><button onclick=\"loadXMLDoc(2)\">Reset DMF license overwrite</button> <span id=\"C3_1\"></span><br><br></div>";
            }
            htmlText += jobStats();
            htmlText += "</body>";
            htmlText += "</html>";
            
        return htmlText;
    }
    
    /**
     * Builds a four-row table: active, completed, pending and queued job counts, with labels taken
     * from the injected resource manager. The pending row shows the number of submitted jobs. The
     * job manager must also implement IJobManagerStatus, because it is cast to that type.
     */
    private String jobStats() {
        IJobManagerStatus jobManagerStatus = (IJobManagerStatus)((DMFServiceApplication)getApplication()).getJobManager();
        TableTag table = new TableTag();
        TableTag.RowTag row = table.addBodyRow();
        row.cell("<b>" + rm.getString("JOB_STATUS_ACTIVE_LABEL") + "</b>");
        row.cell(Integer.toString(jobManagerStatus.getNumberOfActiveJobs()));
        row = table.addBodyRow();
        row.cell("<b>" + rm.getString("JOB_STATUS_COMPLETED_LABEL") + "</b>");
        row.cell(Integer.toString(jobManagerStatus.getNumberOfCompletedJobs()));
        row = table.addBodyRow();
        row.cell("<b>" + rm.getString("JOB_STATUS_PENDING_LABEL") + "</b>");
        row.cell(Integer.toString(jobManagerStatus.getNumberOfSubmittedJobs()));
        row = table.addBodyRow();
        row.cell("<b>" + rm.getString("JOB_STATUS_QUEUED_LABEL") + "</b>");
        row.cell(Integer.toString(jobManagerStatus.getNumberOfQueuedJobs()));
        return table.toString();
    }

    /**
     * Imports the watch folder at folderPath, after first recursing into each subdirectory when
     * DoRecursively is true. It returns true when this folder was imported; if this folder fails
     * for a reason other than an unreadable .folder file, it returns true when any subfolder
     * succeeded. Failure messages are added to vec only while vec is empty, but each success adds
     * its own message.
     */
    private boolean ImportTestsUnderFolderPath(String folderPath, Boolean DoRecursively, List<String> vec) {
        File fdPath = new File(folderPath);

        Boolean result = false;
        if (DoRecursively) {
            if (fdPath.exists() && fdPath.isDirectory()) {
                File[] subfs = fdPath.listFiles();
                for (File f: subfs) {
                    if (f.exists() && f.isDirectory()) {
                        // A failed subfolder that added the first message has it cleared again.
                        // Example: root holds A (no .folder) and B (valid). A's message is
                        // dropped, B adds its success, and the root's own missing .folder adds
                        // nothing because vec is no longer empty, so only B's success is reported.
                        Boolean vecWasEmpty = vec.isEmpty();
                        Boolean result1 = ImportTestsUnderFolderPath(f.getAbsolutePath(), DoRecursively, vec);
                        // Once any subfolder succeeds, result stays true for the rest of the walk.
                        if (result1)
                            result = result1;
                        else if (vecWasEmpty)
                            vec.clear();
                    }
                }
            }
        }

        // The folder itself is always processed after its subfolders, so in recursive mode a
        // folder that is also a test is imported last.
        File wfd = fdPath;
        if (wfd.exists() && wfd.isDirectory()) {
            // Exactly one regular file matching *.folder must exist directly in the folder.
            FileFilter filter = new WildcardFileFilter("*.folder");
            File[] fds = wfd.listFiles(filter);
            File theFolderFile = null;
            for (File f: fds) {
                // The else pairs with the inner if, so the first regular .folder file is
                // remembered and a second one stops the import. Directories matching the wildcard
                // are skipped.
                if (f.isFile())
                    if (theFolderFile != null) {
                        if (vec.isEmpty())
                            vec.add("Cannot import a test because there are more that one 'folder' files exist in watch folder="+folderPath);
                        // Returns the subfolder outcome rather than false, so a recursive run that
                        // already imported something still reports success.
                        return result;
                    }
                    else
                        theFolderFile = f;
            }
            if (theFolderFile == null) {
                if (vec.isEmpty())
                    vec.add("Cannot import a test because there is no 'folder' file exist in watch folder="+folderPath);
                return result;
            }
            
            AMAMediaFolder importFolder = null;

            // One reader variable spans all attempts, so each encoding attempt closes the previous
            // reader before reopening the file, and the finally block closes the last one.
            InputStreamReader fr=null;
            try {

                String ErrMessage = "";
                String[] Encodings = DMFServiceApplication.getEncodings();
                for (String encoding : Encodings) {
                    
                    try {
                        if (fr != null)
                            fr.close();
                        // When hasMultiLanguageSupportedData is false, every attempt reads with
                        // the platform default charset, so later encodings only repeat the same
                        // read.
                        if (!DMFServiceApplication.hasMultiLanguageSupportedData)
                            fr = new InputStreamReader(new FileInputStream(theFolderFile));
                        else
                            fr = new InputStreamReader(new FileInputStream(theFolderFile), encoding);
                        
                        JAXBContext context = JAXBContext.newInstance(AMAMediaFolder.class);
                        Unmarshaller m = context.createUnmarshaller();

                        // parse without DOCTYPE support so that no external entities are resolved
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        spf.setNamespaceAware(true);
                        // A .folder file containing a DOCTYPE declaration fails to parse and is
                        // treated like any other unreadable file.
                        spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        importFolder = (AMAMediaFolder)m.unmarshal(new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(fr))); 
                        
                        // find if folderPath is volume
                        boolean hasParent = false;
                        // A path with a parent directory, such as /media/x (parent /), is marked
                        // as not a volume. A root path such as / has no parent, so the value read
                        // from the file is kept. An invalid path string is caught and also keeps
                        // that value.
                        try {
                            Path p = Paths.get(importFolder.getPath());
                            if (p!=null)
                                if (null != p.getParent())
                                    hasParent = true;
                        }
                        catch (Exception e) {
                            hasParent = false;
                        }
                        if (hasParent)
                            importFolder.setIsVolume(0); // 0 - false, 1 - true

                        ErrMessage = "";
                        break;
                    
                    } catch (JAXBException ex) {
                        // Only JAXBException moves on to the next encoding; other failures, such
                        // as I/O or parser setup errors, jump to the outer catch and end the loop.
                        ErrMessage = String.format("Error deserializing AMAMediaFolder: %s", ex.getLocalizedMessage());
                    }
                }
                if (!ErrMessage.isEmpty()) {
                    Logger.getLogger(DMFRawResource.class.getName()).log(Level.WARNING, ErrMessage);
                    // Throwing a bare Exception routes the all-encodings-failed case into the same
                    // catch as other read failures; its message is null in the log.
                    throw new Exception();
                }
            }
            catch (Exception ex){
                Logger.getLogger(DMFRawResource.class.getName()).log(Level.WARNING, "Cannot load dmf specification: {0}", ex.getMessage());
                if (vec.isEmpty())
                    vec.add("Cannot read the 'folder' file in watch folder="+folderPath);
                // Returns false even if subfolders were imported, so an unreadable .folder file in
                // the top folder makes the overall result false.
                return false;
            }
            finally {
                // Closes whatever reader the last attempt opened, on both the success and failure
                // paths.
                try {
                    if (fr != null)
                        fr.close();
                    
                } catch (IOException ex) 
                {
                    Logger.getLogger(DMFRawResource.class.getName()).log(Level.WARNING, "Cannot load dmf specification: {0}", ex.getMessage());
                }
            }

            // Copy profile file to profile directory
            String srcProfilePath = folderPath + File.separatorChar + importFolder.getProfileID().toString() + ".profile";
            // The profile is looked up in the imported folder as <profileId>.profile and copied
            // into the shared profile directory under the same name.
            String destProfilePath = WorkflowUtils.profileDirectoryPath + File.separatorChar + importFolder.getProfileID().toString() + ".profile";
            File srcProfileFile = new File(srcProfilePath);
            File destProfileFile = new File(destProfilePath);
            // A missing source profile is accepted when the profile directory already holds one
            // with that ID; only when both are missing does the import stop.
            if (!srcProfileFile.exists()) {
                if (!destProfileFile.exists()) {
                    if (vec.isEmpty())
                        vec.add("Cannot import a test because there is no 'profile' file exist in watch folder="+folderPath);
                    return result;
                }
            }
            else {
                try {
                    // The copy overwrites any existing profile, and profiles are reloaded so the
                    // new one is known before the folder that refers to it is deployed.
                    FileUtils.copyFile(srcProfileFile, destProfileFile);
                    WorkflowUtils.getProfileManager().LoadProfiles();
                }
                catch (Exception ex){
                    if (vec.isEmpty())
                        vec.add("Cannot deploy 'profile' file exist in watch folder="+folderPath);
                    return result;
                }
            }

            // Deploy AMA folder
            importFolder.setPath(folderPath);
            // The folder's path was replaced above with the location being imported, so the path
            // stored in the file is ignored. The folder ID then decides whether an existing folder
            // is updated or a new one is added.
            try {
                AMAMediaFolder folder = WorkflowUtils.getAmaMediaFolderManager().getAMAMediaFolder(importFolder.getId());
                if (folder==null)
                    WorkflowUtils.getAmaMediaFolderManager().addAMAMediaFolder(importFolder, false);
                else
                    WorkflowUtils.getAmaMediaFolderManager().updateAMAMediaFolder(importFolder, false);
            }
            catch (Exception ex){
                if (vec.isEmpty())
                    vec.add("Cannot deploy 'folder' file exist in watch folder="+folderPath);
                return result;
            }

            // The success message is added even when vec already holds messages, so a recursive
            // import lists every folder that succeeded.
            vec.add("Successfully import a test with a watch folder path="+folderPath);
            return true;
        }
        else
        {
            // Reached when folderPath does not exist or is not a directory; in recursive mode the
            // subfolder result is still returned.
            if (vec.isEmpty())
                vec.add("Cannot import a test because the watch folder does not exist with path="+folderPath);
            return result;
        }
    }
}
