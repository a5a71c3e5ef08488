/*
 * Wraps a DongleReader so that each raw reading is passed through DLLEncryption before callers see
 * it. Some results are then narrowed to short or boolean.
 */
package com.dratetro.security;

public final class DongleReaderDecoder {

    DongleReader dongleReader = new DongleReader();

    // Values from the native reader are decoded with a key obtained from DLLEncryption
    public short GetMaxNumOfProviders(){
        // A new seed is fetched on every call, and that same seed is handed, with the reader's
        // value, to the two-argument DLLEncryption.A.
        long seed = DLLEncryption.A();
        return (short) DLLEncryption.A(dongleReader.GetMaxNumOfProviders(), seed);
    }
    public short GetVer(){
        long seed = DLLEncryption.A();
        return (short) DLLEncryption.A(dongleReader.GetVer(),seed);
    }
    public long GetSystemID(){
        long seed = DLLEncryption.A();
        return DLLEncryption.A(dongleReader.GetSystemID(),seed);
    }
    public long GetSerialNumber(){
        long seed = DLLEncryption.A();
        return DLLEncryption.A(dongleReader.GetSerialNumber(),seed);
    }
    public boolean IsValidDongle(){
        long seed = DLLEncryption.A();
        // Only a result of exactly 1 counts as valid; any other value gives false.
        if (1 == DLLEncryption.A(dongleReader.IsValidDongle(),seed))
            return true;
        else
            return false;
    }
    public long IsValidDMSService(){
        long seed = DLLEncryption.A();
        // The first reading fills the low bits and the second is shifted up 16, so a
        // second-reading bit 0x4000 becomes 0x40000000 in the returned long.
        return DLLEncryption.A(dongleReader.IsValidDMSService(),seed) | (DLLEncryption.A(dongleReader.IsValidDMSService2(),seed) << 16);
    }
    public short GetModel(){
        long seed = DLLEncryption.A();
        return (short) DLLEncryption.A(dongleReader.GetModel(),seed);
    }
    public boolean IsValidMediaComposerDongle(){
        long seed = DLLEncryption.A();
        if (1 == DLLEncryption.A(dongleReader.IsValidMediaComposerDongle(),seed))
            return true;
        else
            return false;
    }
    public short GetLibraryVersion(){
        // Returned as read, with no seed step.
        return (short) dongleReader.GetLibraryVersion();
    }
}
