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

/**
 * This class provides bin detail for this activity.
 * 
 */

@XmlRootElement(name="binDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="binDetail")
@XStreamAlias("binDetail")
public class BinDetail {
    
    // Serialization Support
    private static final Logger logger = Logger.getLogger(BinDetail.class.getName());
     
    // Location of the headframe
    public static final String HEADFRAME_EDITOR = "EDITOR";
    /**
     * There is no headframe field in this class; the constructor drops its headframe argument.
     */
    public static final String HEADFRAME_IMPORTED = "IMPORTED";
    
    // Bin Selection Behavior
    public static final String SELECTION_CREATE_NEW = "CREATENEW";  // Create a new bin
    public static final String SELECTION_USE_ACTIVE = "USEACTIVE";  // Use the active bin
    
    // Naming Method for Bins    
    public static final String NAMING_DEFAULT = "DEFAULT";
    public static final String NAMING_VOLUME = "VOLUME";  // Volume name
    public static final String NAMING_EXPLICIT = "EXPLICIT";  // Explicit name
    
// -- BinDetail --
    
    @XmlElement(name="binSelectionMethod", required=true)
    @XStreamAlias("binSelectionMethod")
    private String binSelectionMethod = null;

    /**
     * JAXB needs a no-argument constructor; both required methods then start null.
     */
    public BinDetail(){
        
    }
    
    // The headframe location argument is not stored.
    public BinDetail(String headframeLocation, String binSelectionMethod, String binNamingMethod, 
            String binExplicitName) {
        
        // Order matters here. setBinExplicitName overwrites the naming method with
        // NAMING_EXPLICIT, so a non-null explicit name always wins over the binNamingMethod
        // argument.
        this.binSelectionMethod = binSelectionMethod;
        setBinNamingMethod(binNamingMethod);
        
        // A null explicit name leaves the naming method as passed.
        if((null != binExplicitName)) 
            setBinExplicitName(binExplicitName);
        
    }
    
    /**
     * @return the binSelectionMethod
     */
    public final String getBinSelectionMethod() {
        return binSelectionMethod;
    }

    /**
     * @param newMethod the binSelectionMethod to set
     */
    public final void setBinSelectionMethod(String newMethod) {
        this.binSelectionMethod = newMethod;
    }

    @XmlElement(name="binNamingMethod", required=true)
    @XStreamAlias("binNamingMethod")
    private String binNamingMethod = null;
    /**
     * @return the binNamingMethod
     */
    public final String getBinNamingMethod() {
        return binNamingMethod;
    }

    /**
     * @param newNamingMethod the binNamingMethod to set
     */
    public final void setBinNamingMethod(String newNamingMethod) {
        // Calling this after setBinExplicitName moves the method away from explicit while the
        // stored name stays.
        this.binNamingMethod = newNamingMethod;
    }


    @XmlElement(name="binExplicitName", required=false)
    @XStreamAlias("binExplicitName")
    private String binExplicitName = null;

    /**
     * @return The binExplicitName
     */
    public final String getBinExplicitName() {
        return binExplicitName;
    }
   
    /**
     * @param newName The binExplicitName to set; also switches the naming method to explicit
     */ 
    public final void setBinExplicitName(String newName) {
        this.binExplicitName = newName;
        this.binNamingMethod = NAMING_EXPLICIT;  
    }
   
    /**
     * Used to serialize this class to XML
     */
    public String JAXBSerialize() {
        
        // Returns null instead of throwing when marshalling fails; the full exception is logged at
        // SEVERE.
        String result = null;
        
        try {
            // A fresh context is built on every call and covers only this class.
            JAXBContext context = JAXBContext.newInstance(BinDetail.class);
            Marshaller m = context.createMarshaller();
            
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            result = stringWriter.toString();
        }
        catch (JAXBException ex) {
            logger.log( Level.SEVERE, null, ex );
            result = null;
        }

        return result;
    }

}
