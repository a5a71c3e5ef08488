package com.dratetro.dms.admin_ui.UnitTests;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AllAdminUIUnitTests
{

   /**
    * Returns the test suite for this package.
    */
   public static Test suite()
   {
      // The suite is built empty, so running this class runs no tests until tests are added to it
      // here.
      TestSuite suite = new TestSuite(
                           "All Unit Tests for com.dratetro.dms.admin_ui.UnitTests");
      return suite;
   }

   /**
    * Convenience method to automatically run all tests within this package
    */
   public static void main(String[] args)
   {
      TestRunner.run(suite());
   }
}
