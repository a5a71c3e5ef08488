/*
 * Describes one configured step of a profile, identified by id and name attributes, with optional
 * destination and output settings as child elements. JAXB and XStream map it to an activity
 * element, and a list of these forms the activities document. The transcode, consolidate and copy
 * constants are ready-made id and name pairs for the two-argument constructor. conTranscodeSplit
 * is runtime state only: both serializers skip it, so it reads false after unmarshalling.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This class defines a configured activity 
 *
 */

@XmlRootElement(name="activity")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="activity")
@XStreamAlias("activity")
public class Activity {

    /* 
     * Some enumerated values specific to activities
    */
    
    // Transcode
    public static final String transcodeID = "transcode";
    public static final String transcodeName = "Transcode";
    
    // Consolidate
    public static final String consolidateID = "consolidate";
    public static final String consolidateName = "Consolidate";    
    
    // Copy
    public static final String copyID = "copy";    
    public static final String copyName = "Copy";  
    
    /**
     * These defaults keep both required attributes non-null, so an activity built without
     * arguments still marshals with an id and a name.
     */
    public Activity() {
        this.id = "unknown";
        this.name = "Unitialized Activity";
    }
    
    /**
     * The arguments are stored unchecked. A null id or name is kept as is, and JAXB then leaves
     * that attribute out of the XML.
     */
    public Activity(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
// -- Activity ID ---
    
    @XmlAttribute(name="id", required=true)
    @XStreamAlias("id")
    @XStreamAsAttribute       
    private String id = null;
    
    public String getID() {
        return id;
    }
    
    public void setID(String newID) {
        this.id = newID;
    }    

// -- Activity Name ---
    @XmlAttribute(name="name", required=true)
    @XStreamAlias("name")
    @XStreamAsAttribute     
    private String name = null;
    
    public String getName() {
        return name;
    }
    
    public void setName(String newName) {
        this.name = newName;
    }    
    
    
// -- Destination --
    
    @XmlElement(name="destinationDetail", required=false)
    @XStreamAlias("destinationDetail")    
    private DestinationDetail destinationDetail = null;

    /**
     * @return The destination detail
     */
    public DestinationDetail getDestinationDetail() {
        // Null unless set, in which case no destinationDetail element is written.
        return destinationDetail;
    }
    
    /**
     * @param newDest The new destination
     */
    public void setDestinationDetail(DestinationDetail newDest) {
        this.destinationDetail = newDest;
    }
       
   // -- Output Profile --
    
    @XmlElement(name="outputDetail", required=false)
    @XStreamAlias("outputDetail")    
    private OutputDetail outputDetail = null;

    /**
     * @return the outputDetail
     */
    public OutputDetail getOutputDetail() {
        // Null unless set; the outputDetail element then appears in the XML only after a value is
        // assigned or read in.
        return outputDetail;
    }
      
    /**
     * @param newprofile the output detail to set
     */
    public void setOutputDetail(OutputDetail newprofile) {
        this.outputDetail = newprofile;
    }
    
    
    
    // Tracks whether a transcode activity is split for consolidation; not serialized.
    @XmlTransient
    @XStreamOmitField
    private boolean conTranscodeSplit = false;
    

    /**
     * Used to serialize this class to XML
     */
    
    public String JAXBSerialize() {
        
        String result = null;
        
        try {
            // The context is created on each call and bound only to Activity. JAXB reaches the
            // nested destination and output classes through the field types.
            JAXBContext context = JAXBContext.newInstance(Activity.class);
            Marshaller m = context.createMarshaller();
            
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            result = stringWriter.toString();
        }
        catch (javax.xml.bind.JAXBException ex) {
            // Only the exception message is logged. The null return is the caller's signal that
            // serialization failed.
            Logger.getLogger(Activity.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * Set and read by callers during processing. Its value does not survive a serialize and
     * deserialize round trip, because both serializers ignore the field.
     */
    public boolean isConTranscodeSplit() {
        return conTranscodeSplit;
    }

    public void setConTranscodeSplit(boolean conTranscodeSplit) {
        this.conTranscodeSplit = conTranscodeSplit;
    }
    

 }
