package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class provides destination detail for a specific activity 
 *
 */

@XmlRootElement(name="destinationDetail")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="FbxProfileDefinitionDetailType")
@XStreamAlias("destinationDetail")
public class DestinationDetail {

// -- filesystemPath --
    @XmlElement(name="filesystemPath")    
    @XStreamAlias("filesystemPath")
    private String filesystemPath = null;
    
    /**
     * @return the filesystemPath
     */
    public String getFilesystemPath() {
        // Null when no path was set; the element is then omitted.
        return this.filesystemPath;
    }
    
    /**
     * @param path New filesystem path
     */
    public void setFilesystemPath(String path) {
        this.filesystemPath = path;
    }
    
// -- relinkAfterCopy --
    @XmlElement(name="relinkAfterCopy")    
    @XStreamAlias("relinkAfterCopy")
    private boolean relinkAfterCopy = false;
    
    /**
     * @return relinkAfterCopy value set in this Destination
     */
    public boolean getRelinkAfterCopy() {
        return relinkAfterCopy;
    }
    
    /**
     * Setter for relinkAfterCopy in this destination
     * 
     * @param relinkAfterCopy boolean
     */
    public void setRelinkAfterCopy(boolean relinkAfterCopy) {
        // Both flags are primitives, so they are always written to XML, as false when never set.
        this.relinkAfterCopy = relinkAfterCopy;
    }
    
// -- autoCheckin --
    @XmlElement(name="autoCheckin")    
    @XStreamAlias("autoCheckin")
    private boolean autoCheckin = false;
    
    /**
     * @return autoCheckin value set in this Destination
     */
    public boolean getAutoCheckin() {
        return autoCheckin;
    }
    /**
     * Setter for autoCheckin in this destination
     * 
     * @param autoCheckin boolean
     */
    public void setAutoCheckin(boolean autoCheckin) {
        this.autoCheckin = autoCheckin;
    }
    

    /**
     * JAXB needs a no-argument constructor. The path then starts null and both flags start false.
     */
    public DestinationDetail(){
        
    }
    
    /**
     * Sets all three fields at once, with no checks on the path.
     */
    public DestinationDetail(String filesystemPath, boolean relinkAfterCopy, boolean autoCheckin) {
        this.filesystemPath = filesystemPath;
        this.relinkAfterCopy = relinkAfterCopy;
        this.autoCheckin = autoCheckin;
    }

   
}
