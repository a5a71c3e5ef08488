/*
 * Declares host control (start, stop, running check), AAF extraction from a file or a volume, and
 * validation and support checks for AMA volumes.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;

import java.util.List;

public interface IAMAHost {

	boolean startHost();
	void stopHost();
	boolean isHostRunning();
	String[] extractAAFFromFile(String srcPath, String dstPath,	String aafFileName);
	List<String> extractAAFFromVolume(String amaVolume, String dstPath, String dbFilePath);
	List<String> validateAMAVolume(String volumeLabel, String amaVolume, boolean compatible, AMAMediaFolder amaMedia);
	String isVolumeSupported(String amaVolume, String fsType);
}
