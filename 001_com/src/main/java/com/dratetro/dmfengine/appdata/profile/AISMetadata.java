/*
 * Carries reel naming, reel folder level, frame counting and timecode settings for a profile,
 * mapped by JAXB and XStream to an aisMetadata XML element. JAXBSerialize renders the object as
 * formatted XML. The string fields are free values that the class never checks, and nothing in
 * this class compares them with the string constants it declares. All setters simply overwrite
 * their field.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="aisMetadata")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="aisMetadata")
@XStreamAlias("aisMetadata")
public class AISMetadata {
    
    // Serialization Support
    private static final Logger logger = Logger.getLogger(BinDetail.class.getName());
    
    // -- Constants --
    public static final String FILENAME = "FILENAME";
    public static final String FOLDERNAME = "FOLDERNAME";
    public static final String ZERO = "ZERO";
    public static final String ONE = "ONE";
    public static final String TIMECODE = "TIMECODE";
    public static final String EMBEDDED = "EMBEDDED";
    
    public AISMetadata() {
        
    }
    
    // -- Reel Naming --
    
    @XmlElement(name="reelNamingMethod", required=false)
    @XStreamAlias("reelNamingMethod")
    private String reelNamingMethod = null;

    /**
     * @return the reelNamingMethod
     */
    public String getReelNamingMethod() {
        // Null until set or read from XML. JAXB leaves out the element for a null field, so
        // reelNamingMethod is absent from JAXBSerialize output until a value is assigned.
        return reelNamingMethod;
    }

    /**
     * @param reelNamingMethod the reelNamingMethod to set
     */
    public void setReelNamingMethod(String reelNamingMethod) {
        this.reelNamingMethod = reelNamingMethod;
    }
    
    // -- Reel Folder Level --
    
    @XmlElement(name="reelFolderLevel", required=false)
    @XStreamAlias("reelFolderLevel")
    private int reelFolderLevel = 0;

    /**
     * @return the reelFolderLevel
     */
    public int getReelFolderLevel() {
        // Because this is a primitive int, an unset level reads as 0 rather than null and is still
        // written as an element when marshalling.
        return reelFolderLevel;
    }

    /**
     * @param reelFolderLevel the reelFolderLevel to set
     */
    public void setReelFolderLevel(int reelFolderLevel) {
        this.reelFolderLevel = reelFolderLevel;
    }
    
    // -- Frame Counting --
    
    @XmlElement(name="frameCountingMethod", required=false)
    @XStreamAlias("frameCountingMethod")
    private String frameCountingMethod = null;

    /**
     * @return the frameCountingMethod
     */
    public String getFrameCountingMethod() {
        return frameCountingMethod;
    }

    /**
     * @param frameCountingMethod the frameCountingMethod to set
     */
    public void setFrameCountingMethod(String frameCountingMethod) {
        this.frameCountingMethod = frameCountingMethod;
    }
    
    // -- Timecode --
    
    @XmlElement(name="timecodeMethod", required=false)
    @XStreamAlias("timecodeMethod")
    private String timecodeMethod = null;

    /**
     * @return the timecodeMethod
     */
    public String getTimecodeMethod() {
        return timecodeMethod;
    }

    /**
     * @param timecodeMethod the timecodeMethod to set
     */
    public void setTimecodeMethod(String timecodeMethod) {
        this.timecodeMethod = timecodeMethod;
    }
    
    /**
     * Used to serialize this class to XML
     */
    public String JAXBSerialize() {

        String result = null;

        try {
            // A new context is built on every call and bound only to this class, which is enough
            // for JAXB to find the aisMetadata root element through the class annotations.
            JAXBContext context = JAXBContext.newInstance(AISMetadata.class);
            Marshaller m = context.createMarshaller();

            // Formatted output adds line breaks and indentation to the returned string.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter stringWriter = new StringWriter();
            // Marshals into an in-memory writer, so the whole document comes back as a single
            // String.
            m.marshal(this, stringWriter);
            result = stringWriter.toString();
        }
        catch (JAXBException ex) {
            // The JAXBException is logged at SEVERE with its stack trace and is not rethrown.
            // Callers learn of the failure only through the null return, so they must check for
            // it.
            logger.log(Level.SEVERE, null, ex);
            result = null;
        }

        return result;
    }
    
}
