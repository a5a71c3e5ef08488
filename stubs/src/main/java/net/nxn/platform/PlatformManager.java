/*
 * Stand-in for the asset server's platform library (not available): tells the operating system
 * apart (from os.name) and keeps whether native code may be used.
 */
package net.nxn.platform;

public final class PlatformManager
{
    private static volatile boolean s_allowNative = true;

    private PlatformManager()
    {
    }

    private static String osName()
    {
        return System.getProperty( "os.name", "" ).toLowerCase();
    }

    public static boolean isWindows()
    {
        return osName().startsWith( "windows" );
    }

    public static boolean isMacOSX()
    {
        return osName().startsWith( "mac" );
    }

    public static String getGenericOSFlavor()
    {
        if ( isWindows() )
            return "windows";
        if ( isMacOSX() )
            return "macosx";
        return osName().startsWith( "linux" ) ? "linux" : osName();
    }

    public static void setAllowNative( boolean allow )
    {
        s_allowNative = allow;
    }
}
