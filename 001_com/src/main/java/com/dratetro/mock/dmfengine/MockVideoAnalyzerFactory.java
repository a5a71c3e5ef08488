/*
 * Static factory that returns a new MockVideoAnalyzer on each call.
 */
package com.dratetro.mock.dmfengine;

import com.dratetro.dmfengine.natives.IVideoAnalyzer;

public class MockVideoAnalyzerFactory {
    
    public static IVideoAnalyzer createVideoAnalyzer() {
        return new MockVideoAnalyzer();
    }
}
