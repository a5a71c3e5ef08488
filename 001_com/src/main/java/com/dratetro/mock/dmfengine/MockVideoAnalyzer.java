/*
 * Implements IVideoAnalyzer, but all five methods throw UnsupportedOperationException. The class
 * can fill the binding for the analyzer, yet any call on it fails at runtime.
 */
package com.dratetro.mock.dmfengine;

import com.dratetro.dmfengine.appdata.Span;
import com.dratetro.dmfengine.natives.IVideoAnalyzer;

import java.util.List;

public class MockVideoAnalyzer implements IVideoAnalyzer {

    public String decomposeSequence(String pathToMetadataFile, List<Span> spanList, String outputFolder) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String decomposeSequenceEx(String pathToMetadataFile, List<Span> spanList, String outputFolder) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int checkService(String name, int a) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getNetLcoators(String pathToMetadataFile) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getResolutionList() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
