package com.dratetro.dms.utils.UnitTests;

import com.dratetro.dms.utils.PropertyFileReader;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * Every test reads the properties file into a new reader, so the tests do not depend on each
 * other's order or state.
 */
public class PropertyFileReaderTests extends TestCase
{
	/**
	 * A relative path, resolved against the working directory of the test run (the project
	 * root). The expected keys and values below must match this file.
	 */
	private String m_fileName = "001_com/src/test/resources/parameters.properties";
	
	/**
	 * The set up method.
	 */
	public void setUp()
	{
		
	}

	/**
	 * The tear down method.
	 */
	public void tearDown()
	{
		
	}
	
	public void testReadPropertiesFile()
	{
		// Reads the properties file and check whether it read the file correctly.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		// Starts false so that a read which throws leaves the flag false.
		boolean isPropertyFileCorrectlyRead = false;

	    try
	    {
	    	// An empty name must give false; if it throws instead, the flag stays false and the
	    	// check still passes.
	    	isPropertyFileCorrectlyRead = propertyFileReader.readPropertyFile("");
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// An empty file name must not be read.
		assertTrue(!isPropertyFileCorrectlyRead);
		
		try
	    {
	    	// The flag still holds false from the empty-name read, so an exception here makes the
	    	// next assertion fail.
	    	isPropertyFileCorrectlyRead = propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// Check whether the property file is correctly read.
		assertTrue(isPropertyFileCorrectlyRead);		
	}
	
	/**
	 * An empty section name looks up a key outside any section. The video quality keys belong to
	 * the transcode service section and the resolution keys to the PTFService section.
	 */
	public void testWhetherPropertiesExistForTranscode()
	{
		// Reads the properties file and tests whether the properties that are required
		// for the transcode tests are present.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		// Read errors are only printed, so a missing or unreadable file shows up as failing
		// assertions below rather than as an error.
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// Check whether the properties exist or not.
		assertTrue(propertyFileReader.doesPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality1"));
		assertTrue(propertyFileReader.doesPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual1"));
		assertTrue(propertyFileReader.doesPropertyExist("", "TargetAudioQuality1"));
		assertTrue(propertyFileReader.doesPropertyExist("", "TargetAudioQualityDual1"));
		assertTrue(propertyFileReader.doesPropertyExist("", "VideoTimeCodeFormat1"));
		assertTrue(propertyFileReader.doesPropertyExist("", "Mode1"));		
		assertTrue(propertyFileReader.doesPropertyExist("", "TAQ1"));
		assertTrue(propertyFileReader.doesPropertyExist("com.dratetro.dms.PTFService", "UseClosestResolution1"));
	}
	
	/**
	 * Keys are a base name plus a 1-based number, e.g. TargetVideoQuality92, and the values are
	 * compared verbatim.
	 */
	public void testPropertyValuesForTranscode()
	{
		// Reads the properties file and tests whether the required values for the properties
		// that are required for the transcode tests are present.		
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// Check whether the correct property values exist or not.
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQuality1"), "None");
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQuality92"), "XDCAM-HD 50mbps 720p 60");
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual1"), "None");
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual92"), "XDCAM-HD 50mbps 720p 60");
		assertEquals(propertyFileReader.getProperty("", "TargetAudioQuality1"), "None");
		assertEquals(propertyFileReader.getProperty("", "TargetAudioQuality4"), "Uncompressed PCM 24 bit");
		assertEquals(propertyFileReader.getProperty("", "TargetAudioQualityDual1"), "None");
		assertEquals(propertyFileReader.getProperty("", "TargetAudioQualityDual4"), "Uncompressed PCM 24 bit");
		assertEquals(propertyFileReader.getProperty("", "VideoTimeCodeFormat1"), "FUTURE_USE");
		assertEquals(propertyFileReader.getProperty("", "Mode1"), "WHOLE");
		assertEquals(propertyFileReader.getProperty("", "Mode4"), "DUALMIXDOWN");		
		// The expected value keeps the trailing "// audio", so the reader must treat "//" as part
		// of the value, not as the start of a comment.
		assertEquals(propertyFileReader.getProperty("", "TAQ1"), "WAVE, // audio");
		assertEquals(propertyFileReader.getProperty("", "TAQ5"), "MPeg1Layer2, // audio");
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.PTFService", "UseClosestResolution1"), "None");
		assertEquals(propertyFileReader.getProperty("com.dratetro.dms.PTFService", "UseClosestResolution4"), "Any");
	}
	
	/**
	 * Here the key is given without its number. The value must match one of the numbered entries,
	 * e.g. "None" matches TargetVideoQuality1.
	 */
	public void testWhetherPropertyValuesExistForTranscode()
	{
		// Reads the properties file and tests whether the property values for the property
		// keys, qualified or not, for the transcode tests are present. 
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// Check whether the value exist or not.
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "None"));
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "XDCAM-HD 50mbps 720p 60"));
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "None"));
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "XDCAM-HD 50mbps 720p 60"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TargetAudioQuality", "None"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TargetAudioQuality", "Uncompressed PCM 24 bit"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TargetAudioQualityDual", "None"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TargetAudioQualityDual", "Uncompressed PCM 24 bit"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "VideoTimeCodeFormat", "FUTURE_USE"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "Mode", "WHOLE"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "Mode", "DUALMIXDOWN"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TAQ", "WAVE, // audio"));
		assertTrue(propertyFileReader.doesPropertyValueExist("", "TAQ", "MPeg1Layer2, // audio"));
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.PTFService", "UseClosestResolution", "None"));
		assertTrue(propertyFileReader.doesPropertyValueExist("com.dratetro.dms.PTFService", "UseClosestResolution", "Any"));
	}
	
	/**
	 * Null is expected both for a number past the last entry and for a key looked up in the wrong
	 * section.
	 */
	public void testForNullWhenValuesShouldNotExistForTranscode()
	{
		// Reads the properties file and tests whether the value of the key is null if the
		// property key does not exist in the file for the transcode tests.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
		// Tests for null when appropriate.
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQuality96"));
		// TargetVideoQuality keys exist only in the transcode service section, so an unqualified
		// lookup returns null.
		assertNull(propertyFileReader.getProperty("", "TargetVideoQuality295"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual96"));		
		// Audio keys are unqualified, so asking for them under a section returns null.
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetAudioQuality1"));		
		// TargetAudioQuality4 exists, so 5 is the first number past the end.
		assertNull(propertyFileReader.getProperty("", "TargetAudioQuality5"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TargetAudioQualityDual1"));		
		assertNull(propertyFileReader.getProperty("", "TargetAudioQualityDual5"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "VideoTimeCodeFormat1"));		
		assertNull(propertyFileReader.getProperty("", "VideoTimeCodeFormat2"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "Mode1"));		
		assertNull(propertyFileReader.getProperty("", "Mode5"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.transcodeservice", "TAQ1"));		
		assertNull(propertyFileReader.getProperty("", "TAQ6"));		
		assertNull(propertyFileReader.getProperty("com.dratetro.dms.PTFService", "UseClosestResolution5"));		
		// UseClosestResolution exists only under the PTFService section.
		assertNull(propertyFileReader.getProperty("", "UseClosestResolution1"));		
	}
		
	/**
	 * The returned index is the number suffix of the matching key, e.g. "XDCAM-HD 50mbps 720p 60"
	 * is TargetVideoQuality92, so the index is 92.
	 */
	public void testPropertyValueIndexForTranscode()
	{
		// Reads the properties file and tests the index of the value for the property key
		// in the file for the transcode test. To test the index value, the functionality of
		// whether to strip white space from the value is set to false.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
	    // Check the index numbers without stripping the white spaces. 
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "None", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "XDCAM-HD 50mbps 720p 60", false), 92);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "None", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "XDCAM-HD 50mbps 720p 60", false), 92);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQuality", "None", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQuality", "Uncompressed PCM 24 bit", false), 4);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQualityDual", "None", false), 1);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQualityDual", "Uncompressed PCM 24 bit", false), 4);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "VideoTimeCodeFormat", "FUTURE_USE", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "Mode", "WHOLE", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "Mode", "DUALMIXDOWN", false), 4);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TAQ", "WAVE, // audio", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TAQ", "MPeg1Layer2, // audio", false), 5);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.PTFService", "UseClosestResolution", "None", false), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.PTFService", "UseClosestResolution", "Any", false), 4);		
	}
	
	/**
	 * Expects the same indexes as the test without stripping. Values with inner spaces, such as
	 * "Uncompressed PCM 24 bit", must still match at the same index when whitespace is stripped.
	 */
	public void testPropertyValueIndexStripWhitespaceForTranscode()
	{
		// Reads the properties file and tests the index of the value for the property key
		// in the file for the transcode test. To test the index value, the functionality of
		// whether to strip white space from the value is set to true.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		
	    // Check the index numbers with the white spaces stripped. 
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "None", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQuality", "XDCAM-HD 50mbps 720p 60", true), 92);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "None", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual", "XDCAM-HD 50mbps 720p 60", true), 92);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQuality", "None", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQuality", "Uncompressed PCM 24 bit", true), 4);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQualityDual", "None", true), 1);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TargetAudioQualityDual", "Uncompressed PCM 24 bit", true), 4);		
		assertEquals(propertyFileReader.getPropertyValueIndex("", "VideoTimeCodeFormat", "FUTURE_USE", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "Mode", "WHOLE", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "Mode", "DUALMIXDOWN", true), 4);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TAQ", "WAVE, // audio", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("", "TAQ", "MPeg1Layer2, // audio", true), 5);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.PTFService", "UseClosestResolution", "None", true), 1);
		assertEquals(propertyFileReader.getPropertyValueIndex("com.dratetro.dms.PTFService", "UseClosestResolution", "Any", true), 4);		
	}
	
	/**
	 * Qualified checks take a section name. Non-qualified checks take the bare key and cover the
	 * entries outside any section.
	 */
	public void testQualifiedPropertyForTranscode()
	{
		// Reads the properties file and tests whether the various properties with and without
		// the section name for the transcode test exist in the file.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		   
		// Test whether certain properties exists in the file.
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality1"));
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality92"));
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual1"));
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual92"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TargetAudioQuality1"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TargetAudioQuality3"));		
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TargetAudioQualityDual1"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TargetAudioQualityDual3"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("VideoTimeCodeFormat1"));		
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("Mode1"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("Mode4"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TAQ1"));
		assertTrue(propertyFileReader.doesNonQualifiedPropertyExist("TAQ5"));	
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.PTFService","UseClosestResolution1"));		
		assertTrue(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.PTFService","UseClosestResolution4"));		
	}
	
	/**
	 * Keys that exist only unqualified must not be found under the transcode service section.
	 * Numbers past the last entry must not be found in their own section.
	 */
	public void testFalseQualifiedPropertyForTranscode()
	{
		// Reads the properties file and tests whether the various properties with the section
		// name for the transcode test do not exist in the file and return false.
		PropertyFileReader propertyFileReader = new PropertyFileReader();
		
		try
	    {
			propertyFileReader.readPropertyFile(m_fileName);
	    }
	    catch (IOException ioe)
	    {
	    	// Ignore problems during the file reading.
	        ioe.printStackTrace();
	    }
		   
		// Test that certain properties do not exist in the file.
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQuality96"));
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetVideoQualityDual96"));
		// TargetAudioQuality1 exists unqualified, so qualifying it with a section must not find
		// it.
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetAudioQuality1"));		
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetAudioQuality3"));		
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetAudioQualityDual1"));		
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TargetAudioQualityDual3"));		
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "VideoTimeCodeFormat1"));		
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "Mode1"));
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "Mode4"));
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TAQ1"));
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.transcodeservice", "TAQ5"));
		// UseClosestResolution4 exists, so 5 is the first number past the end.
		assertFalse(propertyFileReader.doesQualifiedPropertyExist("com.dratetro.dms.PTFService", "UseClosestResolution5"));		
	}
}
