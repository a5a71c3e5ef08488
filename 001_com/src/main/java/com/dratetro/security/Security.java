/*
 * Decides which server roles and media features this installation may use, based on a hardware
 * dongle read through a native library. Construction loads the library and sets stateOK only when
 * it reports version 10 or higher. Every dongle check goes through a DongleReaderDecoder and
 * returns false when none exists. The broker check compares the dongle's model and version with
 * fixed constants, and a passing broker check, like IsValidProvider, splits the combined service
 * word into public static feature flags. A software licence flag set from outside can stand in for
 * the broker dongle.
 */
package com.dratetro.security;

import com.dratetro.gui.AvOptionPane;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class Security
{
    public static final String MAX_NUM_CONNECTED_PROVIDERS_ID = "com.dratetro.dms.security.MaxNumConnectedProviders";

    private static final short BROKER_MODEL_1 = 0x280d;
    private static final short PRO_ENCODE_MODEL = 0x280e;
    private static final double RESERVED_B = 3.0f;

    private static final short BROKER_MODEL_2 = 0x281a;
    private static final double RESERVED_O = 1.0f;

    private static final String LIBRARY_NAME = "AvSecurityJNI";

    /**
     * Masks tested against the service word from IsValidDMSService. Each short mask lies below
     * 0x8000, so widening it to long keeps it positive, and it only touches the low 16 bits.
     */
    public static final short PRO_ENCODE = (short) 0x4000 ;

    public static final short CREATE_PROXY = (short) 0x2000 ;
    public static final short SEND_TO_PROTOOLS = (short) 0x1000 ;
    public static final short SEND_TO_ARCHIVE = (short) 0x0800 ;
    public static final short RP_DS = (short) 0x0400 ;
    public static final short TRANSCODE = (short) 0x0100 ;
    public static final short ARCHIVE = (short) 0x0080 ;
    public static final short COPY = (short) 0x0040 ;
    public static final short MOVE = (short) 0x0020 ;
    public static final short IDS = (short) 0x0010 ;
    public static final short WPS = (short) 0x0008 ;
    /**
     * These long masks match bits of the second service reading after its 16-bit shift, for
     * example 0x4000 << 16 gives 0x40000000.
     */
    public static final long TRANSCODE2 = 0x40000000;
    public static final long TRANSCODE3 = 0x20000000;
    public static final long TRANSCODE4 = 0x10000000;


    /**
     * Static flags shared by every caller. They stay false until isProviderBitsSet runs, and each
     * run overwrites all fourteen of them.
     */
    public static boolean _proEncodeOK = false;

    public static boolean _createProxyOK = false;
    public static boolean _sendToProtoolsOK = false;
    public static boolean _sendToArchiveOK = false;

    public static boolean _rp_DS = false;

    public static boolean _transcodeOK = false;
	public static boolean _transcode2OK = false;
	public static boolean _transcode3OK = false;
	public static boolean _transcode4OK = false;
    public static boolean _archiveOK = false;
    public static boolean _copyOK = false;
    public static boolean _moveOK = false;
    public static boolean _idsOK = false;
    public static boolean _wpsOK = false;

    private static final double RESERVED_G = 1.0f;

    /*
     * Minimum dongle versions accepted for the two broker dongle models.
     */
    private static final int BROKER_MIN_VERSION_1 = 30;
    private static final int BROKER_MIN_VERSION_2 = 10;

    private static final int RESERVED_F = 10;

    private static JFrame parentFrame;
    private boolean stateOK = false;
    private boolean debug = false;

    private DongleReaderDecoder dongleDecoder = null;

    private static Security instance = null;

    /**
     * The frame is replaced on every call, while the Security object, and with it the one library
     * load, is created only on the first call.
     */
    public static Security getInstance(JFrame pFrame) {
        parentFrame = pFrame;
        if( instance == null)
            instance = new Security();
        return instance;
    }
    public boolean IsStateOK()
    {
        return stateOK;
    }

    public Security() {
        try {
            if (debug)
                System.out.println("Loading " + LIBRARY_NAME);

            // If loading throws, dongleDecoder stays null and stateOK stays false, so every dongle
            // check returns false and IsValidBroker rests on the software licence alone.
            System.loadLibrary(LIBRARY_NAME);

            if (debug)
                System.out.println("Loading " + LIBRARY_NAME + " COMPLETE - state OK ");

        } catch (Error e) {
            if (parentFrame != null) {
                AvOptionPane.showMessageDialog(parentFrame, "Cannot load/find " + LIBRARY_NAME + " library.", JOptionPane.ERROR_MESSAGE);
                AvOptionPane.showMessageDialog(parentFrame, "Error is " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        try {

            dongleDecoder = new DongleReaderDecoder();

            // The version is read as major times ten plus minor: a reported 9 fails and the
            // message shows 0.9, while 10 or more sets stateOK.
            if(dongleDecoder.GetLibraryVersion() >= 10)
                stateOK = true;
            else {
                String msg = LIBRARY_NAME + ": WRONG Library version - got " +
                        (dongleDecoder.GetLibraryVersion()/10) + "." + (dongleDecoder.GetLibraryVersion()%10) +
                        " - expecting " + 1 + "." + 0;
                AvOptionPane.showMessageDialog(parentFrame, msg, JOptionPane.ERROR_MESSAGE);
                stateOK = false;
            }

        } catch (Error e) {
            if (parentFrame != null) {
                AvOptionPane.showMessageDialog(parentFrame, "Cannot call functions in " + LIBRARY_NAME + " library.", JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
    }

    private boolean isValidMediaComposerDongle()
    {
        if (dongleDecoder == null)
            return false;

        boolean result = false;

        if (stateOK && dongleDecoder.IsValidMediaComposerDongle())
            result = true;

        if (debug)
            System.out.println("Dongle IsValidMediaComposerDongle returning " + result);

        return result;
    }

    /**
     * Returns true whenever a decoder exists, without testing stateOK or the dongle itself; its
     * effect is to refresh the static feature flags.
     */
    private boolean isProviderBitsSet()
    {
    	int result = 0;

        if (dongleDecoder == null)
            return false;

        long MaxNumOfProvs = 0;
        long service;

        service = dongleDecoder.IsValidDMSService() ;

        // Worked example: a service word of 0x40002040 sets createProxy (0x2000), copy (0x40) and
        // transcode2 (0x40000000) and clears every other flag.
        setproEncodeOK((service & PRO_ENCODE)!=0);
        setsendToArchiveOK((service & SEND_TO_ARCHIVE)!=0);
        setsendToProtoolsOK((service & SEND_TO_PROTOOLS)!=0);
        setcreateProxyOK((service & CREATE_PROXY)!=0);
        setrp_DS((service & RP_DS)!=0);
		settranscodeOK((service & TRANSCODE)!=0);
		settranscode2OK((service & TRANSCODE2)!=0);
		settranscode3OK((service & TRANSCODE3)!=0);
        settranscode4OK((service & TRANSCODE4)!=0);
        setarchiveOK((service & ARCHIVE)!=0);
        setCopyOK((service & COPY)!=0);
        setMoveOK((service & MOVE)!=0);
        setIDSOK((service & IDS)!=0);
        setWPSOK((service & WPS)!=0);
        result = (int)MaxNumOfProvs;

        boolean bResult = true;
        if (debug)
            System.out.println("Dongle IsProviderBitsSet returning " + bResult);

        return bResult;
    }

    /**
     * Set only through setValidDMSBrokerSoftwareLicense; when true, IsValidBroker passes without
     * reading the dongle.
     */
    private boolean validDMSBrokerSoftwareLicense = false;

    public boolean IsValidDMSBrokerSoftwareLicense()
    {
        return validDMSBrokerSoftwareLicense;
    }

    public void setValidDMSBrokerSoftwareLicense(boolean value)
    {
        validDMSBrokerSoftwareLicense = value;
    }

    private boolean isValidDMSBrokerDongle()
    {
    	int result = 0;

        if (dongleDecoder == null)
            return false;

        boolean result2 = false;
        long model;
        long version;

        result2 = dongleDecoder.IsValidDongle();

        model = dongleDecoder.GetModel();
        version = dongleDecoder.GetVer();

        // Example: BROKER_MODEL_2 at version 12 passes, while BROKER_MODEL_1 at version 12 fails
        // because it needs at least 30.
        if (stateOK
                && result2
                && ((model == BROKER_MODEL_1 && version >= BROKER_MIN_VERSION_1)
                        || (model == BROKER_MODEL_2 && version >= BROKER_MIN_VERSION_2))) {
            // Feature flags are refreshed only on this path; a failing broker dongle leaves their
            // earlier values in place.
            result = isProviderBitsSet() ? 1 : 0;
        }
        else {
            result = 0;
        }

        result2 = result == 1;

        if (debug)
            System.out.println("Dongle IsValidDMSBrokerDongle returning " + result2);

        return result2;
    }

    private boolean isValidProEncodeDongle()
    {
        if (dongleDecoder == null)
            return false;

        boolean result = false;

        // The pro-encode model shares the version floor of the first broker model. Unlike the
        // broker check, a pass here leaves the feature flags untouched.
        if (stateOK
                && dongleDecoder.IsValidDongle()
                && dongleDecoder.GetModel() == PRO_ENCODE_MODEL
                && dongleDecoder.GetVer() >= BROKER_MIN_VERSION_1) {
            result = true;
        }

        if (debug)
            System.out.println("Dongle IsValidProEncodeProEncodeDongle returning " + result);

        return result;
    }

    public boolean IsValidClient()
    {
        return true; // client is always ok
    }

    public boolean IsValidBroker()
    {
        boolean result = false;
        // The software licence is tested first, so when it is set the dongle is never read and the
        // feature flags are not refreshed.
        result = IsValidDMSBrokerSoftwareLicense() || isValidDMSBrokerDongle();
        return result;
    }

    public boolean IsValidProvider()
    {
        boolean result = false;
        // False only when no decoder exists; otherwise true, with the feature flags refreshed from
        // the dongle as a side effect.
        result = isProviderBitsSet();

        return result;
    }

    public boolean IsValidProEncodeProvider()
    {
        boolean result = false;
        // The broker dongle check, and with it the flag refresh, runs only when the pro-encode
        // dongle check fails.
        result = isValidProEncodeDongle() || isValidDMSBrokerDongle();
        return result;
    }

    /**
     * Public and static, so any code can overwrite a flag between dongle reads; the next
     * isProviderBitsSet call resets all of them.
     */
    public static void setproEncodeOK(boolean status) { _proEncodeOK = status; }

    public static void setsendToArchiveOK(boolean status) { _sendToArchiveOK = status; }
    public static void setsendToProtoolsOK(boolean status) { _sendToProtoolsOK = status; }
    public static void setcreateProxyOK(boolean status) { _createProxyOK = status; }

    public static void setrp_DS(boolean status) { _rp_DS = status; }

    public static void settranscodeOK(boolean status) { _transcodeOK = status; }
    public static void settranscode2OK(boolean status) { _transcode2OK = status; }
    public static void settranscode3OK(boolean status) { _transcode3OK = status; }
    public static void settranscode4OK(boolean status) { _transcode4OK = status; }
    public static void setarchiveOK(boolean status) { _archiveOK = status; }
    public static void setCopyOK(boolean status) { _copyOK = status; }
    public static void setMoveOK(boolean status) { _moveOK = status; }
    public static void setIDSOK(boolean status) { _idsOK = status; }
    public static void setWPSOK(boolean status) { _wpsOK = status; }
}
