/*
 * Client front end over an asset-management connection. Some operations run command objects
 * against a shared AvConnection, and others are native methods backed by a JNI library that is
 * loaded when the class initializes. Constructing a client stores the host and user settings and
 * replaces the static connection that every instance's checkout, checkin, query and attribute
 * calls then use. The Java-implemented operations return an int status, either 0 or an ERROR_
 * constant, and print command exceptions to standard output instead of throwing them. Private
 * helpers read simple attribute-style XML into MMClientMob fields, map type and status words to
 * integer codes, and re-indent XML text for display.
 */
package com.dratetro.omm;

import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.interfaces.AvAddAssociationCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import net.nxn.JXDK.AbstractAssetFileNode;
import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.FileNode;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ResponseHandler;

public class MMClient {

        private String iHost;
        private String iUser;
        private String iPassword;
        private String iApp;
        /**
         * Static, so every MMClient shares one connection, and each constructor call replaces the
         * connection that earlier instances were using.
         */
        private static AvConnection conn;

        /**
         * Set only by the static initializer. While it is false the native methods have no library
         * behind them, and calling one throws UnsatisfiedLinkError.
         */
        private static boolean iLoaded = false;

        /**
         * Marks a status that has not been set yet. It is distinct from SUCCESS and from every
         * positive ERROR_ code.
         */
        public static final int UNINITIALIZED_STATE = -1;

        /**
         * The Java methods below return a literal 0 on success, which equals this value.
         */
        public static final int SUCCESS = 0;

        /**
         * Failure codes are distinct positive ints from 1 to 30. Callers compare returned ints
         * against these, so renumbering one changes the meaning of codes that are already in use.
         */
        public static final int ERROR_DND_PARSE_FIELD_LENGTH = 1;
        public static final int ERROR_DND_PARSE_MISSING_COUNT = 2;
        public static final int ERROR_DND_PARSE = 3;
        public static final int ERROR_CANT_LOCATE_HOST = 4;
        public static final int ERROR_LOGIN_FAILED = 5;
        public static final int ERROR_LOGOUT_FAILED = 6;
        public static final int ERROR_UNKNOWN_PERMISSION = 7;
        public static final int ERROR_UNKNOWN_FLAG = 8;
        public static final int ERROR_OPEN_CATALOG_FAILED = 9;
        public static final int ERROR_INSUFFICIENT_PERMISSION = 10;
        public static final int ERROR_GET_USER_PERMISSION_FAILED = 11;
        public static final int ERROR_CATALOG_ALREADY_PRESENT = 12;
        public static final int ERROR_PROJECT_ALREADY_PRESENT = 13;
        public static final int ERROR_CATALOG_NOT_FOUND = 14;
        public static final int ERROR_PROJECT_NOT_FOUND = 15;
        public static final int ERROR_OPEN_PROJECT_FAILED = 16;
        public static final int ERROR_CHECKIN_FAILED = 17;
        public static final int ERROR_CHECOUT_FAILED = 18;
        public static final int ERROR_UPDATE_NO_LOCATION = 19;
        public static final int ERROR_SERVER_NOT_RUNNING = 20;
        public static final int ERROR_GET_MODE_FAILED = 21;
        public static final int ERROR_GET_MODE_RANGE_FAILED = 22;
        public static final int ERROR_DELETE_FAILED = 23;
        public static final int ERROR_ASSET_NOT_FOUND = 24;
        public static final int ERROR_GET_HOST__FAILED = 25;
        public static final int ERROR_RESULT_PARSE = 26;
        public static final int ERROR_BIN_RE_FAILED = 27;
        public static final int ERROR_BIN_DELETE_FAIELD = 28;
        public static final int ERROR_ADD_ATTRIBUTE_FAILED = 29;
        public static final int ERROR_QUERY_FAILED = 30;

        public static final String CATALOG_USER = "user";
        public static final String CATALOG_WORKSPACE = "workspace";

        // Define tags used in the XML
        private static final String        TAG_ID                  = "primary_mob id";
        private static final String        TAG_NAME                = "name";
        private static final String        TAG_TYPE                = "type";
        private static final String        TAG_STATUS              = "status";
        private static final String        TAG_AUDIOONLY           = "audioonly";

        /**
         * Runs once when the class is initialized, before any constructor. Catching Throwable lets
         * class setup finish when the library cannot be loaded, which leaves iLoaded false instead
         * of making the class unusable.
         */
        static
        {
                try
                {
                        System.loadLibrary("AvMMClientJNI");
                        iLoaded = true;
                        System.out.println(" JNI library loaded successfully ");
                }
                catch(Throwable e)
                {
                        System.out.println("WARNING - could not load JNI library "
                                        + e.getMessage());
                }
        }

        /**
         * Supplies a fixed default user and password, and through the next constructor the default
         * application name.
         */
        public MMClient(String host)
        {
                this(host, "TransferManager", "<password>");
        }
        public MMClient(String host, String user, String password)
        {
                this(host, user, password, "NXN_Client");
        }
        public MMClient(String host, String user, String password,
                        String app)
        {
                iHost = host;
                iUser = user;
                iPassword = password;
                iApp = app;

                // Overwrites the shared static connection, so the most recently constructed client
                // decides which connection all instances use.
                conn = new AvConnection();
                String sProject = "AvidWG";
                System.out.println(" AvGetABProjectCmd disabled default to testproject");
                // no login is performed, so this always reports a failure
                boolean bLoggedInOK = false;
                if( true == bLoggedInOK )
                {
                        System.out.println( "login host "  + iHost + " for user" + iUser + " successful" );
                }
                else
                {
                        System.out.println( "Warning : host "  + iHost + " login for user " + iUser + " failed" );
                }
        }

        /**
         * Reports the static initializer's outcome, which is the same for every instance. Check it
         * before calling a native method such as getVersion, decode or the native queries.
         */
        public boolean isLoaded()
        {
                return iLoaded;
        }

        public String getVersion()
        {
                // Goes straight to the native library and throws UnsatisfiedLinkError when
                // isLoaded() is false.
                return nGetVersion();
        }

        private native String nGetVersion();

        public int checkoutOMF(String mobID, File file)
        {
                // The path string is passed to checkout exactly as the File holds it, relative or
                // absolute. Results are therefore checkout's codes: 0 or ERROR_CHECOUT_FAILED
                // (18).
                String path = file.getPath();
                return this.checkout(mobID, path);
        }
        public int checkin(String mobID, File file)
        {
                return 0;
        }

        private native int nCheckoutOMF(String mobID, String path);


        public int checkinOMF(String mobid, String workspace)
        {
                // Forwards to checkin(String, String) with the same arguments and result codes.
                return this.checkin(mobid, workspace);
        }
        /**
         * Runs an add-association command on the project node of the shared connection. Command
         * failures are printed, not thrown, and return ERROR_CHECKIN_FAILED; success returns 0.
         */
        public int checkin(String mobid, String workspace)
        {
                AvAddAssociationCmd ap = new AvAddAssociationCmd();
                try
                {
                        // conn is non-null here because creating any MMClient sets it, and this
                        // instance method needs an instance.
                        LinkNode n = ap.execute(new ResponseHandler(), conn.getProjectNode());

                }
                catch (CommandFailedException e)
                {

                        System.out.println("checkin failed with CommandFailedException for id: " + mobid
                                        + " file : " + workspace + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                catch (OperationVetoException e)
                {

                        System.out.println("checkin failed with OperationVetoException for id: " + mobid
                                        + " file : " + workspace + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                return 0;
        }

        /**
         * Sets up a checkout of mobid with workspace as the output file, then runs it on the
         * project node. Failures are printed with the id and file and return ERROR_CHECOUT_FAILED;
         * success returns 0.
         */
        public int checkout(String mobid, String workspace)
        {
                AvCheckoutCmd abcheckout = new AvCheckoutCmd();
                abcheckout.setId(mobid);
                // The id and output file must be set on the command before execute runs it.
                abcheckout.setOutputFile(workspace);
                try
                {
                        // A null response handler is passed here, whereas the checkin methods pass
                        // a new ResponseHandler.
                        AbstractAssetFileNode node = abcheckout.execute(null, conn.getProjectNode());
                }
                catch (CommandFailedException e)
                {
                        System.out.println("checkout failed with CommandFailedException for id: " + mobid
                                        + " file : " + workspace + " Message : " + e.getMessage());
                        return ERROR_CHECOUT_FAILED;
                }
                catch (OperationVetoException e)
                {
                        System.out.println("checkout failed with OperationVetoException for id: " + mobid
                                        + " file : " + workspace + " Message : " + e.getMessage());
                        return ERROR_CHECOUT_FAILED;
                }
                return 0;
        }

        public int checkinOMFToProject(String mobid, String project, String bin)
        {
                // Forwards to checkinToProject with the same arguments and result codes.
                return this.checkinToProject(mobid, project, bin);
        }
        /**
         * Same add-association command and error handling as checkin.
         */
        public int checkinToProject(String mobid, String project, String bin)
        {
                AvAddAssociationCmd ap = new AvAddAssociationCmd();
                try
                {

                        LinkNode n = ap.execute(new ResponseHandler(), conn.getProjectNode());

                }
                catch (CommandFailedException e)
                {

                        System.out.println("checkinToProject failed with CommandFailedException for id: " + mobid
                                        + " project : " + project + "bin : " + bin + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                catch (OperationVetoException e)
                {

                        System.out.println("checkinToProject failed with OperationVetoException for id: " + mobid
                                        + " project : " + project + "bin : " + bin + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                return 0;
        }

        public int CheckinToCatalog(String mobid, String catalog, String path)
        {
                // Capitalised alias of checkinToCatalog with identical arguments and result codes.
                return this.checkinToCatalog(mobid, catalog, path);
        }
        /**
         * Same add-association command and error handling as checkin.
         */
        public int checkinToCatalog(String mobid, String catalog, String path)
        {
                AvAddAssociationCmd ap = new AvAddAssociationCmd();
                try
                {
                        LinkNode n = ap.execute(new ResponseHandler(), conn.getProjectNode());

                }
                catch (CommandFailedException e)
                {

                        System.out.println("checkinToCatalog failed with CommandFailedException for id: " + mobid
                                        + " path : " + path + "Catalog : " + catalog + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                catch (OperationVetoException e)
                {

                        System.out.println("checkinToCatalog failed with OperationVetoException for id: " + mobid
                                        + " path : " + path + "Catalog : " + catalog + " Message : " + e.getMessage());
                        return ERROR_CHECKIN_FAILED;
                }
                return 0;
        }

        private native int nCheckinOMF(String mobID, String workspace);
        private native int nCheckinOMFToProject(String mobID, String project, String bin);
        private native int nCheckinToCatalog(String mobID, String catalog, String path);

        /**
         * Native, so it needs the loaded library. The int it returns is a status code, not a
         * count.
         */
        public native int queryCatalogs(String host, Vector catalogs);

        /**
         * Builds one MMClientMob from the first node. Its name becomes the ID and the mob's name
         * is set empty. Command failures are logged and return ERROR_QUERY_FAILED.
         */
        public int queryMobsByID(String mobID, Vector<MMClientMob> info)
        {
                try {
                        AbstractAssetFileNode fnode = null;
                        AvFolder folder = new AvFolder( conn );
                        // Searches the shared connection for asset files matching mobID. Only the
                        // first result is used, even when several match.
                        ArrayList v = folder.findAssetFiles( mobID );
                        // No match returns ERROR_ASSET_NOT_FOUND (24) before anything is added, so
                        // info is left unchanged.
                        if( v.size() <= 0 )
                        {
                                return MMClient.ERROR_ASSET_NOT_FOUND;
                        }
                        fnode = (AbstractAssetFileNode)v.get( 0 );
                        MMClientMob mob = new MMClientMob();
                        String id = fnode.getName();
                        mob.setID(id);
                        String name = "";
                        mob.setName(name);
                        String sType = fnode.getMimeType();
                        // The node's MIME type goes through the same case-insensitive word table
                        // as XML types. For example, File maps to 7, while any value not in the
                        // table, such as text/plain, yields -100.
                        int nType = ConvertTypeStrToInt( sType );
                        mob.setType(nType);
                        // The mob is appended to the caller's Vector only after all its fields are
                        // set, so an exception thrown earlier leaves info untouched.
                        info.addElement(mob);

                }
                catch (CommandFailedException e)
                {

                        System.out.println("addAttribute failed with CommandFailedException for id: " + mobID 
                                        + " Message : " + e.getMessage());
                        return ERROR_QUERY_FAILED;
                }
                catch (OperationVetoException e)
                {

                        System.out.println("addAttribute failed with OperationVetoException for id: " + mobID
                                         + " Message : " + e.getMessage());
                        return ERROR_QUERY_FAILED;
                }
                return 0;
        }

        /**
         * These queries exist only as native methods and need the loaded library.
         */
        public native int queryMobsByCatalog(MMClientCatalog catalog, Vector info);
        public native int queryMobsByProject(String project, Vector info);
        public native int queryMobsByBin(String bin, Vector info);
        public native int queryMobsByType(String type, Vector info);
        public native int queryMobsByDate(MMClientDateRange range, Vector info);
        public native int queryMobsByMany(String project, String bin, String type, MMClientDateRange range, Vector info);

        /**
         * Sets a user property on the first node. Failures are logged with the attribute and
         * value and return ERROR_ADD_ATTRIBUTE_FAILED; success returns 0.
         */
        public int addAttribute(String mobID, String attribute, String attributeValue)
        {
                try {
                    AbstractAssetFileNode fnode = null;
                    AvFolder folder = new AvFolder( conn );
                    // Looks up mobID the same way queryMobsByID does and changes only the first
                    // match.
                    ArrayList v = folder.findAssetFiles( mobID );
                    // A missing asset returns ERROR_ASSET_NOT_FOUND (24) rather than
                    // ERROR_ADD_ATTRIBUTE_FAILED, so callers can tell a missing asset apart from a
                    // failed write.
                    if( v.size() <= 0 )
                    {
                            return MMClient.ERROR_ASSET_NOT_FOUND;
                    }
                    fnode = (AbstractAssetFileNode)v.get( 0 );
                    AvCommand.setUserProperty( fnode, attribute, attributeValue );
                }
                catch (CommandFailedException e)
                {

                        System.out.println("addAttribute failed with CommandFailedException for id: " + mobID
                                        + " Attribute: " + attribute
                                        + " Value : " + attributeValue
                                        +" Message : " + e.getMessage());
                        return ERROR_ADD_ATTRIBUTE_FAILED;
                }
                catch (OperationVetoException e)
                {

                        System.out.println("addAttribute failed with OperationVetoException for id: " + mobID
                                        + " Attribute: " + attribute
                                        + " Value : " + attributeValue
                                        + " Message : " + e.getMessage());
                        return ERROR_ADD_ATTRIBUTE_FAILED;
                }
                return 0;
        }

        public native String decode(String sData);

        /**
         * Runs one fixed sequence: decode, checkout, checkin, query by ID, then add attribute.
         * Return codes are ignored, so progress shows only through the printed lines and each
         * step's own failure messages. Nothing runs unless the native library loaded.
         */
        public static void main(String[] args)
        {
                String sClip1ID, sxml;
                System.out.println("Connecting to NXN");
                System.out.println();

                MMClient cl = new MMClient("mmserver.example","administrator", "");
                if(cl.isLoaded())
                {
                        System.out.println("We loaded the JNI library correctly");
                        System.out.println();
                        sxml = cl.decode("abc");

                        sClip1ID = "060a2b340101010101010f0013-000000-413e1dbff4941f0e-060e2b347f7f-2a80";

                        System.out.println("before checkout");
                cl.checkout(sClip1ID, "C:\\temp\\def.aaf");
                System.out.println("after checkout - before checkin");
                cl.checkin(sClip1ID, "ws1");
                System.out.println("after checkin - before querybyid");
                        Vector<MMClientMob> info = new Vector();
                cl.queryMobsByID(sClip1ID, info );
                System.out.println("after query - before addattribute");
                cl.addAttribute(sClip1ID, "test1", "value1");
                System.out.println("after addattribute");

                        System.out.println("done");
                }
                else
                {
                        System.out.println("We failed to load the JNI library correctly");
                        System.out.println();
                }
        }

        /**
         * Re-indents XML by splitting on the angle brackets, with the brackets kept as tokens. An
         * opening tag raises the level before it is written, a closing tag is written and then
         * lowers it, and a tag with a later slash keeps the level; text goes on its own line one
         * level deeper. Example: <a><b/>x</a> becomes lines "  <a>", "  <b/>", "    x", "  </a>",
         * each preceded by a newline, so the output starts with a newline.
         */
        private String FormatXML(String xml)
        {
                StringBuffer result = new StringBuffer();

                // The third argument true returns the < and > delimiters as tokens, and the loop
                // relies on them to tell tag bodies from text.
                StringTokenizer t = new StringTokenizer(xml, "<>", true);

                int indentLevel = 0;
                String s = null;
                String tag = null;
                String field = null;
                // True between < and >, so the token read during that span is a tag body rather
                // than text.
                boolean tagOpen = false;

                while(t.hasMoreTokens())
                {
                        s = t.nextToken();

                        if(s.equals("<"))
                        {
                                tagOpen = true;
                                field = null;
                        }
                        else if(s.equals(">"))
                        {
                                tagOpen = false;
                                field = null;

                                // tag stays null for empty brackets <>, which then produce no
                                // output.
                                if(tag != null)
                                {
                                        // slashPos decides the kind of tag. It is 0 for a closing
                                        // tag like /a, above 0 for a self-closing tag like b/ or
                                        // any tag with a slash inside an attribute value, and -1
                                        // for an opening tag.
                                        int slashPos = tag.indexOf("/");
                                        if(slashPos == 0)
                                        {
                                                // Post-decrement: the closing tag prints at its
                                                // opening tag's level, and only then does the level
                                                // drop. Extra closing tags can drive the level below
                                                // zero, where AppendTabs writes no indent.
                                                AppendTag(result, tag, indentLevel--);
                                        }
                                        else if(slashPos > 0)
                                        {
                                                AppendTag(result, tag, indentLevel);
                                        }
                                        else
                                        {
                                                // Raising the level before printing indents even the
                                                // outermost opening tag, which prints at level 1.
                                                indentLevel++;
                                                AppendTag(result, tag, indentLevel);
                                        }

                                        tag = null;
                                }
                        }
                        else if(tagOpen)
                        {
                                tag = s;
                        }
                        else
                        {
                                // Text tokens, including whitespace between tags, go on their own
                                // line one level below the enclosing tag.
                                result.append("\n");
                                AppendTabs(result, indentLevel+1);
                                result.append(s);
                        }
                }

                return result.toString();
        }

        /**
         * Writes a newline and the indent, then puts the angle brackets back around the tag
         * because the tokenizer split them off.
         */
        private void AppendTag(StringBuffer s, String tag, int indentLevel)
        {
                s.append("\n");
                AppendTabs(s, indentLevel);
                s.append("<" + tag + ">");
        }

        /**
         * Each level is two spaces, and a count of zero or less appends nothing.
         */
        private void AppendTabs(StringBuffer s, int count)
        {
                for(int i=0;i<count;i++)
                {
                        s.append("  ");
                }
        }

        /**
         * Fills every MMClientMob field from one XML string. A missing attribute comes back as an
         * empty string, which maps to type -100, status -1 and audio-only true.
         */
        private void ConvertXMLtoMMmob( String sXML, MMClientMob mob )
        {
                // Extract values from XML and populate MMClientMob
                mob.setID( GetValueFromXML(sXML, TAG_ID) );
                mob.setName( GetValueFromXML(sXML, TAG_NAME) );
                String sType  = GetValueFromXML(sXML, TAG_TYPE);
                int nType = ConvertTypeStrToInt( sType );
                mob.setType( nType );
                String sStatus = GetValueFromXML(sXML, TAG_STATUS);
                int nStatus = ConvertStatusStrToInt( sStatus );
                mob.setStatus( nStatus );
                String sAudioOnly = GetValueFromXML( sXML, TAG_AUDIOONLY );
                boolean bAudioOnly = true;
                // Only a case-insensitive "no" clears the flag; "yes", an empty value or anything
                // else counts as audio-only.
                if( 0 == sAudioOnly.compareToIgnoreCase("no") )
                {
                        bAudioOnly = false;
                }
                mob.setAudioOnly( bAudioOnly );
        }

        // As the XML returned to the class from the native is very simple, use a
        // simple method to get a value
        private String GetValueFromXML( String sXML, String sTag )
        {
                String sQuoteTag = "\"";
                // Matches the first occurrence of sTag anywhere in the string and assumes it is
                // followed directly by =" and then the value. For <mob name="clip1"/> and the tag
                // name, the match is at 5, the start moves to 5+4+2=11, and the result is clip1.
                int nStartOfTag = sXML.indexOf( sTag );
                if( nStartOfTag != -1 )
                {
                        // at this point sTag is located from the beginning of the string
                        // we need to position our next cursor after the = in the xml
                        nStartOfTag = nStartOfTag + sTag.length() + 2; // +2 for the = and the "
                        // If no double quote follows, indexOf returns -1 and substring throws
                        // StringIndexOutOfBoundsException.
                        int nEndOfTag = sXML.indexOf( sQuoteTag, nStartOfTag );
                        return sXML.substring( nStartOfTag, nEndOfTag );
                }
                return "";
        }

        /**
         * Maps a type word, ignoring case, to a fixed code from 0 (masterclip) to 7 (file);
         * anything else, including the empty string, returns -100. A null argument throws
         * NullPointerException, because the method is called on it.
         */
        private int ConvertTypeStrToInt( String sType )
        {
                if( 0 == sType.compareToIgnoreCase("masterclip") )
                {
                        return 0;
                }
                if( 0 == sType.compareToIgnoreCase("subclip") )
                {
                        return 1;
                }
                if( 0 == sType.compareToIgnoreCase("sequence") )
                {
                        return 2;
                }
                if( 0 == sType.compareToIgnoreCase("effect") )
                {
                        return 3;
                }
                if( 0 == sType.compareToIgnoreCase("motioneffect") )
                {
                        return 4;
                }
                if( 0 == sType.compareToIgnoreCase("renderedeffect") )
                {
                        return 5;
                }
                if( 0 == sType.compareToIgnoreCase("group") )
                {
                        return 6;
                }
                if( 0 == sType.compareToIgnoreCase("file") )
                {
                        return 7;
                }
                return -100; // somethings wrong if we get here!
        }

        /**
         * Package-private, unlike the type mapper. The codes do not follow the order of the
         * checks: offline 0, online 1, partial 2, remote 3, archive 4. Unknown text returns -1,
         * the same value as UNINITIALIZED_STATE.
         */
        int ConvertStatusStrToInt( String sStatus )
        {
                if( 0 == sStatus.compareToIgnoreCase("online") )
                {
                        return 1;
                }
                if( 0 == sStatus.compareToIgnoreCase("offline") )
                {
                        return 0;
                }
                if( 0 == sStatus.compareToIgnoreCase("archive") )
                {
                        return 4;
                }
                if( 0 == sStatus.compareToIgnoreCase("partial") )
                {
                        return 2;
                }
                if( 0 == sStatus.compareToIgnoreCase("remote") )
                {
                        return 3;
                }
                return -1; // somethings wrong if we get here!
        }

        private static void printAllProperties(FileNode n)
                throws CommandFailedException
        {
        }
}
