/*
 * Groups the bin, link and AIS metadata details of a profile under a profileSettings element,
 * which can sit inside a profile or stand as a document root. JAXBSerialize produces that
 * standalone document as indented XML text; this class has no reading counterpart. A JAXBException
 * is logged at SEVERE and becomes a null result.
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

@XmlRootElement(name = "profileSettings")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileSettings")
@XStreamAlias("profileSettings")
public class ProfileSettings
{
  /**
   * Named after the class, unlike the package-named logger in ProfileInfo.
   */
  private static final Logger logger = Logger.getLogger(ProfileSettings.class.getName());

  /**
   * The required flag only describes the schema: when this field is null, JAXB leaves the element
   * out of the output instead of failing.
   */
  @XmlElement(name = "binDetail", required = true)
  @XStreamAlias("binDetail")
  private BinDetail binDetail = null;

  @XmlElement(name = "linkDetail", required = true)
  @XStreamAlias("linkDetail")
  private LinkDetail linkDetail = null;

  @XmlElement(name = "aisMetadata", required = false)
  @XStreamAlias("aisMetadata")
  private AISMetadata aisMetadata = null;

  /**
   * Gets the value of the binDetail property.
   */
  public BinDetail getBinDetail()
  {
    return binDetail;
  }

  /**
   * Sets the value of the binDetail property.
   */
  public void setBinDetail(BinDetail value)
  {
    this.binDetail = value;
  }

  /**
   * Gets the value of the linkDetail property.
   */
  public LinkDetail getLinkDetail()
  {
    return linkDetail;
  }

  /**
   * Sets the value of the linkDetail property.
   */
  public void setLinkDetail(LinkDetail value)
  {
    this.linkDetail = value;
  }

  /**
   * Gets the value of the aisMetadata property.
   */
  public AISMetadata getAisMetadata()
  {
    return aisMetadata;
  }

  /**
   * Sets the value of the aisMetadata property.
   */
  public void setAisMetadata(AISMetadata value)
  {
    this.aisMetadata = value;
  }

  public String JAXBSerialize()
  {
    String result = null;
    try
    {
      // The context is built from this class alone, so the root element is profileSettings and
      // JAXB reaches the nested detail types through its fields. A fresh context is created on
      // each call.
      JAXBContext context = JAXBContext.newInstance(ProfileSettings.class);
      Marshaller m = context.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      StringWriter stringWriter = new StringWriter();
      m.marshal(this, stringWriter);
      result = stringWriter.toString();
    } catch (JAXBException ex)
    {
      logger.log(Level.SEVERE, null, ex);
      result = null;
    }
    return result;
  }

}
