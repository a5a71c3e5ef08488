/*
 * Declares calls over a metadata file: a locator listing, a resolution listing, decomposition of
 * Span lists into an output folder, and a service check.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.Span;

import java.util.List;

public interface IVideoAnalyzer {

	String getNetLcoators(String pathToMetadataFile) throws Exception;
	String getResolutionList();
	String decomposeSequence(String pathToMetadataFile, List<Span> spanList, String outputFolder) throws Exception;
	String decomposeSequenceEx(String pathToMetadataFile, List<Span> spanList, String outputFolder) throws Exception;
	int checkService(String name, int reStartIfNot);
	
}
