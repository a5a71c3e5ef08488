/*
 * Offers a client interface for checking media objects in and out, querying them, and setting
 * their attributes, with every operation reporting an int code drawn from the constants below. The
 * methods with Java bodies return SUCCESS, either directly or through a same-named helper.
 * queryMobsByID is the only one that fills the caller's Vector, with a fixed MMClientMob. The
 * native methods need an implementation linked at run time. Private helpers turn an
 * attribute-style XML description into an MMClientMob through string search and case-insensitive
 * mapping of type and status words. They also re-indent XML text for display.
 */
package com.dratetro.omm;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

public class MMClient_dummy {

    private String iHost;
    private String iUser;
    private String iPassword;
    private String iApp;

    /**
     * Static, so one flag is shared by every instance; the static block sets it and isLoaded
     * reports it.
     */
    static private boolean iLoaded = false;

    // MMError Types



    public static final int UNINITIALIZED_STATE = -1;
    /**
     * Zero is the only success value; every code below is a distinct positive failure, and
     * UNINITIALIZED_STATE marks a result not yet set.
     */
    public static final int SUCCESS = 0;

    public static final int ERROR_DND_PARSE_FIELD_LENGTH= 1;
    public static final int ERROR_DND_PARSE_MISSING_COUNT= 2;
    public static final int ERROR_DND_PARSE= 3;
    public static final int ERROR_CANT_LOCATE_HOST= 4;
    public static final int ERROR_LOGIN_FAILED= 5;
    public static final int ERROR_LOGOUT_FAILED= 6;
    public static final int ERROR_UNKNOWN_PERMISSION= 7;
    public static final int ERROR_UNKNOWN_FLAG= 8;
    public static final int ERROR_OPEN_CATALOG_FAILED= 9;
    public static final int ERROR_INSUFFICIENT_PERMISSION= 10;
    public static final int ERROR_GET_USER_PERMISSION_FAILED= 11;
    public static final int ERROR_CATALOG_ALREADY_PRESENT= 12;
    public static final int ERROR_PROJECT_ALREADY_PRESENT= 13;
    public static final int ERROR_CATALOG_NOT_FOUND= 14;
    public static final int ERROR_PROJECT_NOT_FOUND= 15;
    public static final int ERROR_OPEN_PROJECT_FAILED= 16;
    public static final int ERROR_CHECKIN_FAILED= 17;
    public static final int ERROR_CHECOUT_FAILED= 18;
    public static final int ERROR_UPDATE_NO_LOCATION= 19;
    public static final int ERROR_SERVER_NOT_RUNNING= 20;
    public static final int ERROR_GET_MODE_FAILED= 21;
    public static final int ERROR_GET_MODE_RANGE_FAILED= 22;
    public static final int ERROR_DELETE_FAILED= 23;
    public static final int ERROR_ASSET_NOT_FOUND= 24;
    public static final int ERROR_GET_HOST__FAILED= 25;
    public static final int ERROR_RESULT_PARSE= 26;
    public static final int ERROR_BIN_RE_FAILED= 27;
    public static final int ERROR_BIN_DELETE_FAIELD= 28;


    // Catalog info

    public static final String CATALOG_USER = "user";
    public static final String CATALOG_WORKSPACE = "workspace";


    // Field names looked up when parsing a mob's xml description.

    private static final String TAG_ID = "primary_mob id";
    private static final String TAG_NAME = "name";
    private static final String TAG_TYPE = "type";
    private static final String TAG_STATUS = "status";
    private static final String TAG_AUDIOONLY = "audioonly";

    /**
     * Runs once when the class is initialized; an exception caught here is printed as a warning
     * rather than stopping class loading.
     */
    static
    {
        try {
            iLoaded = true;
        } catch(Exception e)
        {
            System.out.println("WARNING - could not load JNI library " + e.getMessage());
        }
    }

    // the class constructor
    public MMClient_dummy(String host)
    {
        // Chains to the three-argument form with a default user and placeholder password, which in
        // turn supplies a default application name.
        this(host,"TransferManager","<password>");
    }

    public MMClient_dummy(String host, String user, String password)
    {
        this(host,user,password,"NXN_Client");
    }

    // the class constructor
    public MMClient_dummy(String host, String user, String password, String app)
    {
    }

    public boolean isLoaded()
    {
        return iLoaded;
    }

    public String getVersion()
    {
        // Delegates to a native method; if no native implementation is linked, the JVM throws
        // UnsatisfiedLinkError here instead of returning.
        return nGetVersion();
    }

    native private String nGetVersion();


    // Checkout OMF Section
    public int checkoutOMF(String mobID, File omf)
    {
        // Converts the File to its path string so the String-based checkout can be reused; a null
        // omf throws NullPointerException before any checkout.
        String sOMFfile = omf.getPath();
        int nRv = checkout(mobID, sOMFfile);
        return nRv;
    }

    public int checkin(String mobID, File omf)
    {
        return 0;
    }
    native private int nCheckoutOMF(String mobID, String workspace);

    public int checkinOMF(String mobid, String workspace)
    {
        // The OMF-named entry points only forward to their plain counterparts and return the same
        // code unchanged.
        return checkin(mobid,workspace);
    }
    public int checkin(String mobid, String workspace)
    {
        return 0;
    }
    public int checkout(String mobid, String workspace)
    {
        return 0;
    }

    public int checkinOMFToProject(String mobid, String project, String bin)
    {
        return checkinToProject(mobid,project,bin);
    }

    public int checkinToProject(String pmobid, String project, String bin)
    {
        return 0;
    }

    // Checkin OMF Section
    public int CheckinToCatalog(String mobid, String catalog, String path)
    {
        // Capitalized alias that forwards to checkinToCatalog with identical arguments.
        return checkinToCatalog(mobid,catalog,path);
    }

    public int checkinToCatalog(String mobid, String catalog, String path)
    {
        return 0;

    }

    native private int nCheckinOMF(String mobID, String workspace);

    native private int nCheckinOMFToProject(String mobID, String project, String bin);

    native private int nCheckinToCatalog(String mobID, String catalog, String path);

    // Search Section
    native public int queryCatalogs(String user, Vector catalogs);

    public int queryMobsByID(String id, Vector<MMClientMob> info)
    {
        // A new MMClientMob keeps its field-initialized STATUS_UNKNOWN (-1), since the
        // constructors do not assign status.
        MMClientMob mob= new MMClientMob();
        mob.setID(id);
        mob.setName("test sequence");
        // Goes through the same string mapper used for parsed XML, so "sequence" resolves to
        // MOB_TYPE_SEQUENCE (2).
        int nType = ConvertTypeStrToInt("sequence");
        mob.setType(nType);
        // Appends to the caller's Vector rather than replacing it, so earlier entries stay and
        // repeated calls accumulate mobs.
        info.addElement(mob);

        return 0;
    }

    native public int queryMobsByCatalog(MMClientCatalog catalog, Vector mobs);

    native public int queryMobsByProject(String project, Vector mobs);

    native public int queryMobsByBin(String bin, Vector mobs);

    native public int queryMobsByType(String type, Vector mobs);

    native public int queryMobsByDate(MMClientDateRange dateRange, Vector mobs);

    native public int queryMobsByMany(String name, String type, String stuff, MMClientDateRange dateRange, Vector queryRv);

    public int addAttribute(String mobID, String attribute, String attributeValue)
    {
        return 0;
    }
    native public String decode(String base64Text);

    public static void main(String args[])
    {
        //Connect to the server

        System.out.println("Connecting to NXN");
        System.out.println();

        // From here the program exits early if loading failed, then runs decode, checkout,
        // checkin, query and addAttribute in order, printing a marker between steps; return codes
        // are ignored.
        MMClient cl = new MMClient("mmserver.example", "administrator", "");

        if (cl.isLoaded())
        {
            System.out.println("We loaded the JNI library correctly");
            System.out.println();
        }
        else
        {
            System.out.println("We failed to load the JNI library correctly");
            System.out.println();
            return;
        }

        cl.decode("abc");

		// Checkout OMF movie 1

		String sClip1ID = "060a2b340101010101010f0013-000000-413e1dbff4941f0e-060e2b347f7f-2a80";
		System.out.println("before checkout");
		cl.checkout(sClip1ID, "C:\\temp\\def.aaf");
		System.out.println("after checkout - before checkin");
		cl.checkin(sClip1ID, "ws1");
		System.out.println("after checkin - before querybyid");

		Vector<MMClientMob> info = new Vector<MMClientMob>();
		cl.queryMobsByID(sClip1ID, info );
		System.out.println("after query - before addattribute");

		cl.addAttribute(sClip1ID,"test1", "value1");
		System.out.println("after addattribute");


        System.out.println("done");
    }

    private String FormatXML(String xml)
    {
        StringBuffer result = new StringBuffer();
        // Passing true returns the '<' and '>' delimiters as tokens, which is how the loop tells
        // tag names from text between tags.
        StringTokenizer t = new StringTokenizer(xml,"<>", true);

        int indentLevel = 0;
        String s = null; //token
        String tag = null; //current tag
        String field = null; //field value
        boolean tagOpen = false; //if current tag is open

        while(t.hasMoreTokens())
        {
            s = t.nextToken();

            // An opening bracket starts a tag, so the next token is taken as the tag name, not as
            // text.
            if( s.equals("<") )
            {
                tagOpen = true;
                field = null;
            }
            else if( s.equals(">") )
            {
                tagOpen = false;
                field = null;
                if( tag != null )
                {
                    // The slash position picks the case: at 0 a closing tag prints at the current
                    // level and then dedents; inside the tag it is self-closing and keeps the
                    // level; otherwise it is an opening tag and indents first. For "<a><b/>x</a>",
                    // a prints at 1, b/ at 1, x at 2, /a at 1, and the level returns to 0.
                    int slashPos = tag.indexOf("/");
                    if( slashPos == 0 )
                    {
                        AppendTag(result, tag, indentLevel--);
                    }
                    else if( slashPos > 0 )
                    {
                        AppendTag(result, tag, indentLevel);
                    }
                    else
                    {
                        indentLevel++;
                        AppendTag(result, tag, indentLevel);
                    }
                    // Cleared so a stray '>' with no tag name in between appends nothing.
                    tag = null;
                }
            }
            else if( tagOpen )
            {
                tag = s;
            }
            else
            {
                // Text between tags goes on its own line, one level deeper than the enclosing tag.
                result.append("\n");
                AppendTabs(result, indentLevel + 1);
                result.append(s);
            }
        }

        return result.toString();
    }

    private void AppendTag(StringBuffer s, String tag, int indentLevel)
    {
        s.append("\n");
        AppendTabs(s, indentLevel);
        s.append("<" + tag + ">");
    }

    private void AppendTabs(StringBuffer s, int count)
    {
        // Each level is two spaces, so level 2 gives four spaces.
        for(int i = 0; i < count; i++)
            s.append("  ");
    }

    private void ConvertXMLtoMMmob(String sXML, MMClientMob mob)
    {
        // Every field is looked up independently from the start of the string; a missing key gives
        // "", which the mappers turn into MOB_TYPE_ALL and STATUS_UNKNOWN.
        mob.setID(GetValueFromXML(sXML,TAG_ID));
        mob.setName(GetValueFromXML(sXML,TAG_NAME));

        String sType = GetValueFromXML(sXML,TAG_TYPE);
        int nType = ConvertTypeStrToInt(sType);
        mob.setType(nType);

        String sStatus = GetValueFromXML(sXML,TAG_STATUS);
        int nStatus = ConvertStatusStrToInt(sStatus);
        mob.setStatus(nStatus);

        String sAudioOnly = GetValueFromXML(sXML,TAG_AUDIOONLY);
        // Audio-only defaults to true and is cleared only by a case-insensitive "no"; a missing or
        // empty value therefore yields true.
        boolean bAudioOnly = true;
        if(0 == sAudioOnly.compareToIgnoreCase("no"))
            bAudioOnly = false;

        mob.setAudioOnly(bAudioOnly);
    }

    private String GetValueFromXML(String sXML, String sTag)
    {
        String sQuoteTag = "\"";
        String sRv = "";

        // Takes the first occurrence of the key text anywhere in the string, so a key that also
        // appears inside an earlier word or value matches there.
        int nStartOfTag = sXML.indexOf(sTag);
        if(nStartOfTag != -1)
        {
            // skip the tag and the following '="'
            nStartOfTag += sTag.length() + 2;
            // If no closing quote follows, indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException.
            int nEndOfTag = sXML.indexOf(sQuoteTag,nStartOfTag);
            sRv = sXML.substring(nStartOfTag, nEndOfTag);
        }

        return sRv;
    }

    /**
     * Matching ignores case, so "SubClip" maps to MOB_TYPE_SUBCLIP (1); a null argument throws
     * NullPointerException.
     */
    private int ConvertTypeStrToInt(String sType)
    {
        if( 0 == sType.compareToIgnoreCase("masterclip"))
            return MMClientMob.MOB_TYPE_MASTERCLIP;
        if(0 == sType.compareToIgnoreCase("subclip"))
            return MMClientMob.MOB_TYPE_SUBCLIP;
        if(0 == sType.compareToIgnoreCase("sequence"))
            return MMClientMob.MOB_TYPE_SEQUENCE;
        if(0 == sType.compareToIgnoreCase("effect"))
            return MMClientMob.MOB_TYPE_EFFECT;
        if(0 == sType.compareToIgnoreCase("motioneffect"))
            return MMClientMob.MOB_TYPE_MOTIONEFFECT;
        if(0 == sType.compareToIgnoreCase("renderedeffect"))
            return MMClientMob.MOB_TYPE_RENDEREDEFFECT;
        if(0 == sType.compareToIgnoreCase("group"))
            return MMClientMob.MOB_TYPE_GROUP;
        if(0 == sType.compareToIgnoreCase("file"))
            return MMClientMob.MOB_TYPE_FILE;

        // else
        return MMClientMob.MOB_TYPE_ALL;
    }

    int ConvertStatusStrToInt(String sStatus)
    {
        if(0 == sStatus.compareToIgnoreCase("online"))
            return MMClientMob.STATUS_ONLINE;
        if(0 == sStatus.compareToIgnoreCase("offline"))
            return MMClientMob.STATUS_OFFLINE;
        if(0 == sStatus.compareToIgnoreCase("archive"))
            return MMClientMob.STATUS_ARCHIVE;
        if(0 == sStatus.compareToIgnoreCase("partial"))
            return MMClientMob.STATUS_PARTIAL;
        if(0 == sStatus.compareToIgnoreCase("remote"))
            return MMClientMob.STATUS_REMOTE;

        // else
        return MMClientMob.STATUS_UNKNOWN;
        }
    }
