/*
 * Loads platform-specific native libraries once, in a static initializer that runs when the class
 * is first initialised, for example when VideoAnalyzer constructs it. The platform chooses both
 * the library list and a fallback directory. Each library is first looked up on java.library.path.
 * If that lookup fails and a fallback directory is set, the library is loaded by absolute path
 * from that directory. DLLNames and ALTERNATIVE_PATH are public, non-final statics that are set
 * during this initialisation.
 */
package com.dratetro.dmfengine.natives;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

public class NativeDllLoader {
	protected static final Logger s_Logger = Logger.getLogger(NativeDllLoader.class.getPackage().getName());
	public static String[] DLLNames = new String[0];
	public static final String[] WINDWOS_DLLNames = new String[]{"AAFCOAPI", "GenericHelper", "ACFPluginHost", "imehost", "imex", "dmfsupport", "imehost"};		
	public static final String[] MAC_DLLNames = new String[0];	
	public static final String WINDOWS_ALTERNATIVE_PATH = "\\twk_results_win\\ViewLocal\\x64\\MC_out\\Release\\";
	public static final String MAC_ALTERNATIVE_PATH = "";
	
	public static String ALTERNATIVE_PATH = WINDOWS_ALTERNATIVE_PATH;  

	static {
		
        s_Logger.log(Level.FINE, "NativeDllLoader platform is windows:{0}", PlatformManager.isWindows());
		
        if(PlatformManager.isWindows()){
        	DLLNames = WINDWOS_DLLNames;
        	// Prefixes the first two characters of the working directory, which is the drive: with
        	// user.dir "C:\work" the fallback directory becomes "C:\twk_results_win\...".
        	ALTERNATIVE_PATH = System.getProperty("user.dir").substring(0,2) + WINDOWS_ALTERNATIVE_PATH;
        }else{
        	DLLNames = MAC_DLLNames;
        	ALTERNATIVE_PATH = MAC_ALTERNATIVE_PATH;
        }
        
        String dirpath = System.getProperty("java.library.path");
        
        s_Logger.log(Level.INFO, "java.library.path={0}", dirpath);
        

		for(String dllname : DLLNames){
			try{
				System.loadLibrary(dllname);		
			}catch(UnsatisfiedLinkError ex){
				s_Logger.log(Level.SEVERE, "Unable to find native DLL:" + dllname, ex);
				// Off Windows the fallback path is empty, so a missing library is only logged. On
				// Windows, System.load throws if the fallback file is also missing; that error
				// leaves the static block and stops any remaining libraries from loading.
				if(!ALTERNATIVE_PATH.isEmpty()){
					// mapLibraryName adds the platform's file naming, so "imex" becomes "imex.dll"
					// on Windows.
					String altPath = ALTERNATIVE_PATH + System.mapLibraryName(dllname);
					s_Logger.log(Level.SEVERE, "Try to load from the alternative path: {0}", altPath);
					System.load(altPath);
				}
			}
		}

	}		
}
