package com.dratetro.dms.utils.UnitTests;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * This class is responsible for adding all the test suites of this package to one suite.
 */
public class AllUnitTests 
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite("All Unit Tests for com.dratetro.dms.utils.UnitTests");
        
        // Only the property file reader tests are registered, so any other test class runs here
        // only once added to this suite.
        suite.addTestSuite(PropertyFileReaderTests.class);
        
        return suite;
    }

    public static void main(String[] args) 
    {
        TestRunner.run(suite());
    }
}
