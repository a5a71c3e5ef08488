/*
 * Holds one profile as an XML root for both JAXB and XStream: a version number, detail, settings
 * and a process definition, plus a subProfile flag that neither mapping writes. JAXBSerialize
 * renders the object as indented XML and JAXBDeserialize parses it back. CopyViaSerialization
 * chains the two to build a deep copy, then copies by hand the state that does not survive the
 * round trip. Both conversions log a JAXBException at SEVERE and return null instead of throwing.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "profile")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profile")
@XStreamAlias("profile")
public class ProfileInfo
{
  /**
   * The logger is named after the package, not the class.
   */
  protected final static Logger s_Logger = Logger.getLogger(ProfileInfo.class.getPackage().getName());

  /**
   * Private and not final, so only code inside this class can change the value that
   * getBeginVersion returns.
   */
  private static int beginVersion = 100;
  public final static int currentVersion = 300;

  /**
   * When an input document has no version element, the unmarshalled object keeps this field
   * initializer, so it reads back as 50.
   */
  @XmlElement(name = "version", required = false)
  @XStreamAlias("version")
  private int version = 50;

  @XmlElement(name = "profileDetail", required = true)
  @XStreamAlias("profileDetail")
  private ProfileDetail profileDetail = null;

  @XmlElement(name = "profileSettings")
  @XStreamAlias("profileSettings")
  private ProfileSettings profileSettings = null;

  @XmlElement(name = "processDefinition", required = true)
  @XStreamAlias("processDefinition")
  private ProcessDefinition processDefinition = null;

  /**
   * Excluded by both mappings, so every serialization drops it; CopyViaSerialization sets it on
   * the copy explicitly.
   */
  @XmlTransient
  @XStreamOmitField
  private boolean subProfile = false;

  /**
   * Gets the value of the profileDetail property.
   */
  public ProfileDetail getProfileDetail()
  {
    return profileDetail;
  }

  /**
   * Sets the value of the profileDetail property.
   */
  public void setProfileDetail(ProfileDetail value)
  {
    this.profileDetail = value;
  }

  /**
   * Gets the value of the profileSettings property.
   */
  public ProfileSettings getProfileSettings()
  {
    return profileSettings;
  }

  /**
   * Sets the value of the profileSettings property.
   */
  public void setProfileSettings(ProfileSettings value)
  {
    this.profileSettings = value;
  }

  /**
   * Gets the value of the processDefinition property.
   */
  public ProcessDefinition getProcessDefinition()
  {
    return processDefinition;
  }

  /**
   * Sets the value of the processDefinition property.
   */
  public void setProcessDefinition(ProcessDefinition value)
  {
    this.processDefinition = value;
  }

  public boolean isSubProfile()
  {
    return subProfile;
  }

  public void setSubProfile(boolean subProfile)
  {
    this.subProfile = subProfile;
  }

  /**
   * Returns null when serialization fails. Every mapped field of the copy is rebuilt from the XML
   * text, so the copy shares none of those objects with this instance.
   */
  public ProfileInfo CopyViaSerialization()
  {
    String tmpStr = JAXBSerialize();
    if (null == tmpStr)
      return null;
    ProfileInfo result = JAXBDeserialize(tmpStr);
    result.setSubProfile(isSubProfile());

    // the split flag is not serialized, so carry it over activity by activity
    try
    {
      // Both lists are walked in step: the copy was parsed from this object's XML, so its list
      // holds the same activities in the same order and the nth entries pair up. A null anywhere
      // along this getter chain throws NullPointerException, which the catch below absorbs,
      // leaving the copy's flags at their defaults.
      ListIterator<Activity> iter = this.getProcessDefinition().getProfilePackage().getActivities().getActivities().listIterator();
      ListIterator<Activity> rltIter = result.getProcessDefinition().getProfilePackage().getActivities().getActivities().listIterator();
      while (iter.hasNext())
      {
        Activity act1 = iter.next();
        Activity act2 = rltIter.next();
        act2.setConTranscodeSplit(act1.isConTranscodeSplit());
      }

    }
    catch (Exception e)
    {
      // best effort: a profile without activities is copied as is
    }

    return result;
  }

  public String JAXBSerialize()
  {
    String result = null;
    try
    {
      // A new context is built on every call, and the formatted-output property makes the text
      // indented.
      JAXBContext context = JAXBContext.newInstance(ProfileInfo.class);
      Marshaller m = context.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      StringWriter stringWriter = new StringWriter();
      m.marshal(this, stringWriter);
      result = stringWriter.toString();
    } catch (JAXBException ex)
    {
      s_Logger.log(Level.SEVERE, null, ex);
      result = null;
    }
    return result;
  }

  /**
   * Package-private, so callers outside the package reach it only through CopyViaSerialization.
   * Malformed XML raises a JAXBException, which is logged and turned into a null result.
   */
  static ProfileInfo JAXBDeserialize(String xmlInput)
  {
    ProfileInfo result = null;
    try
    {
      JAXBContext context = JAXBContext.newInstance(ProfileInfo.class);
      Unmarshaller m = context.createUnmarshaller();
      result = (ProfileInfo) m.unmarshal(new StringReader(xmlInput));
    } catch (JAXBException ex)
    {
      s_Logger.log(Level.SEVERE, null, ex);
      result = null;
    }
    return result;
  }

  public int getVersion()
  {
    return version;
  }

  public void setVersion(int version)
  {
    this.version = version;
  }

  public static int getBeginVersion()
  {
    return beginVersion;
  }

}
