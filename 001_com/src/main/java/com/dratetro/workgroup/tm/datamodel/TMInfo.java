package com.dratetro.workgroup.tm.datamodel;

/**
 * Class TMInfo stores information about a TM connection
 * 
 */
public class TMInfo
{

  /**
   * Possible setting for the wgxfermode member
   */
  public static final int WG_XFER_NONE = 0;
  /**
   * Values for mWGTransfer.
   */
  public static final int WG_XFER_SEND = 1;
  public static final int WG_XFER_RECV = 2;
  public static final int WG_XFER_BOTH = 3;

  public String mHost = "";
  public boolean mStudio = false;
  public String mStudioName = "";
  public int mServerCount = 1;
  public boolean mListStudioServers = false;
  private boolean mPrimary = false;
  public int mWGTransfer = WG_XFER_NONE;

  /**
   * Get a String representation of this class
   * 
   * @return String representation of this class
   */
  public String toString( )
  {
    return this.mHost;
  }

  /**
   * Construct a new default instance of this class
   */
  public TMInfo( )
  {
    this.mHost = "";
    this.mStudio = false;
    this.mStudioName = "";
    this.mServerCount = 1;
    this.mListStudioServers = false;
    this.mPrimary = false;
    this.mWGTransfer = WG_XFER_NONE;
  }

  /**
   * Construct a clone of an instance of this class
   * 
   * @param info The source instance of this class
   */
  public TMInfo(TMInfo info)
  {
    // A null source leaves every field at its initializer default.
    if (info == null || info == this)
      return;

    this.mHost = info.mHost;
    this.mStudio = info.mStudio;
    this.mStudioName = info.mStudioName;
    this.mServerCount = info.mServerCount;
    this.mListStudioServers = info.mListStudioServers;
    this.setPrimary(info.getPrimary());
    this.mWGTransfer = info.mWGTransfer;
  }

  /**
   * Create a new TM
   * 
   * @param host the host to connect to
   * @param primary the primary connection
   */
  public TMInfo(final String host, final boolean primary)
  {
    this.mHost = host;
    // For a plain connection the studio name mirrors the host.
    this.mStudioName = host;
    this.mServerCount = 1;
    this.mStudio = false;
    this.setPrimary(primary);
    this.mWGTransfer = WG_XFER_NONE;
  }

  /**
   * Create a new TM
   * 
   * @param host the host to connect to
   * @param primary the primary connection
   * @param wgxfermode the method of data transfer for WG (None, Send, Receive, Bi-Directional)
   */
  public TMInfo(final String host, final boolean primary, final int wgxfermode)
  {
    this.mHost = host;
    this.mStudioName = host;
    this.mServerCount = 1;
    this.mStudio = false;
    this.setPrimary(primary);
    this.mWGTransfer = wgxfermode;
  }

  /**
   * Create a new Studio
   * 
   * @param studioname The name of the studio
   * @param servercount the number of servers in the studio
   * @param listservers hosts listserver instead of studio
   */
  public TMInfo(final String studioname, final int servercount,
      boolean listservers)
  {
    this.mStudio = true;
    StringBuffer buf = new StringBuffer();
    buf.append(studioname);
    buf.append("[");
    buf.append(Integer.toString(servercount));
    buf.append("]");
    // The host becomes "name[count]" using the count before clamping. For example, ("S", 0) gives
    // host "S[0]" but mServerCount 1.
    String mHost = buf.toString();
    this.mHost = mHost;
    this.mStudioName = studioname;
    this.mListStudioServers = listservers;
    this.mServerCount = servercount < 1 ? 1 : servercount;
    // A studio is never primary.
    this.setPrimary(false);
    this.mWGTransfer = WG_XFER_NONE;
  }

  /**
   * Make a clone of this object
   * 
   * @return the cloned object
   */
  public Object clone( )
  {
    return new TMInfo(this);
  }

  /**
   * Test whether two of these objects are equal
   * 
   * @param obj the right hand side of the == operation
   * @return TRUE if the left hand side equals the right hand side
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof TMInfo == false)
    {
      return false;
    }

    TMInfo tm = (TMInfo) obj;
    // Two studios compare by studio name, and any other pair compares by host. Both comparisons
    // ignore case.
    if (this.mStudio && tm.mStudio)
    {
      return mStudioName.equalsIgnoreCase(tm.mStudioName);
    }
    else
    {
      return mHost.equalsIgnoreCase(tm.mHost);
    }
  }

  /**
   * Get a hash code consistent with equals
   * 
   * @return the hash code
   */
  public int hashCode( )
  {
    String key = this.mStudio ? this.mStudioName : this.mHost;
    if (key == null)
    {
      return 0;
    }
    // A plain host may equal a studio host "name[count]", so hash plain hosts without that suffix.
    int idx = key.lastIndexOf('[');
    if (!this.mStudio && idx >= 0 && key.endsWith("]"))
    {
      key = key.substring(0, idx);
    }
    int h = 0;
    for (char c : key.toCharArray())
    {
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
    }
    return h;
  }

  /**
   * Tests whether this is a different connection than another connection
   * 
   * @param info the TMInfo object to compare to
   * @return TRUE if this is a different connection
   */
  public boolean isDifferentFrom(final TMInfo info)
  {
    // This is stricter than equals. For example, two hosts with the same name but different
    // transfer modes are equal yet different.
    if (this.mStudio != info.mStudio)
    {
      return true;
    }

    // retval starts true and is ANDed with each field comparison. The method returns its negation.
    boolean retval = true;
    if (this.mStudio)
    {
      retval = this.mStudioName.equalsIgnoreCase(info.mStudioName) && retval;
      retval = this.mListStudioServers == info.mListStudioServers && retval;
      retval = this.mServerCount == info.mServerCount && retval;
    }
    else
    {
      retval = this.mHost.equalsIgnoreCase(info.mHost) && retval;
      retval = this.mWGTransfer == info.mWGTransfer && retval;
      retval = this.mPrimary == info.mPrimary && retval;
    }
    return !retval;
  }

  /**
   * Get the primary
   * 
   * @return the primary
   */
  public boolean getPrimary( )
  {
    return this.mPrimary;
  }

  /**
   * Set the primary
   * 
   * @param primary the primary to set
   */
  public void setPrimary(final boolean primary)
  {
    this.mPrimary = primary;
  }
}
