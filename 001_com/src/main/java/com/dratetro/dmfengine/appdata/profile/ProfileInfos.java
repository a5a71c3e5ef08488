/*
 * Wraps a list of profiles as a profiles root whose children are repeated profile elements with no
 * wrapper element, under both JAXB and XStream. Callers change the list through this object or
 * directly through the getter.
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

@XmlRootElement(name = "profiles")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profiles")
@XStreamAlias("profiles")
public class ProfileInfos
{

  @XmlElement(name = "profile", required = true)
  @XStreamImplicit(itemFieldName = "profile")
  protected List<ProfileInfo> ProfileList = new LinkedList<ProfileInfo>();

  /**
   * Gets the value of the profileList property.
   */
  public List<ProfileInfo> getProfileList()
  {
    // returns the live list, not a copy
    return ProfileList;
  }

  /**
   * Appends at the end; nulls and duplicates are not rejected.
   */
  public void addProfile(ProfileInfo port)
  {
    ProfileList.add(port);
  }

  public void deleteProfiles()
  {
    ProfileList.clear();
  }
}
