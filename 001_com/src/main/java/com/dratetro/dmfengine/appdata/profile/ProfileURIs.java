/*
 * Keeps profile URIs as plain strings and writes each one as its own profileURI element directly
 * under profileURIs. Each element has the same shape that ProfileURI produces for a single URI.
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "profileURIs")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileURIs")
@XStreamAlias("profileURIs")
public class ProfileURIs
{
  @XmlElement(name = "profileURI", required = true)
  @XStreamImplicit(itemFieldName = "profileURI")
  protected List<String> profileURIs = new LinkedList<String>();

  /**
   * Gets the value of the profileURIs property.
   */
  public List<String> getProfileURIs()
  {
    // Returns the live list, so changes made through it appear in the next serialization.
    return profileURIs;
  }

  /**
   * Duplicates and nulls are kept, and insertion order becomes output order.
   */
  public void addProfileURI(String profileURI)
  {
    profileURIs.add(profileURI);
  }

  public void deleteProfileURIs()
  {
    profileURIs.clear();
  }
}
