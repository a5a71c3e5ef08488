package com.dratetro.inews.gnews.converters;

/**
 * Factory for the java to gxdr and subsequent gxdr to java converter.
 * Maintains a singleton.
 * 
 */
public class ConverterFactory {

  /**
   * Singleton instance.
   */
  private static ConverterFactory mInstance = null;

  /**
   * Instance of the GXDR to java converter.
   */
  private GXDRToJavaConverter mGXDRToJavaConverter = null;

  /**
   * Instance of the Java to GXDR converter.
   */
  private JavaToGXDRConverter mJavaToGXDRConverter = null;


  /**
   * Prevent instantiation.
   */
  private ConverterFactory() {

  }

  /**
   * Return singleton instance.
   * @return the singleton instance.
   */
  public static ConverterFactory getInstance() {
    if (mInstance == null) {
      mInstance = new ConverterFactory();
    }
    return mInstance;
  }

  /**
   * Return instance of GXDR to java converter.
   * @return instance.
   */
  public GXDRToJavaConverter getGXDRToJavaConverter() {
    if (mGXDRToJavaConverter == null) {
      mGXDRToJavaConverter = new GXDRToJavaConverter();
    }
    return mGXDRToJavaConverter;
  }

  /**
   * Set instance of GXDR to Java converter.
   * @param aConverter instance to set.
   */
  public void setGXDRToJavaConverter(final GXDRToJavaConverter aConverter) {
    mGXDRToJavaConverter = aConverter;
  }

  /**
   * Return instance of Java to GXDR converter.
   * @return instance.
   */
  public JavaToGXDRConverter getJavaToGXDRConverter() {
    if (mJavaToGXDRConverter == null) {
      mJavaToGXDRConverter = new JavaToGXDRConverter();
    }
    return mJavaToGXDRConverter;
  }

  /**
   * Set instance of Java to GXDR converter.
   * @param aConverter instance to set.
   */
  public void setJavaToGXDRConverter(final JavaToGXDRConverter aConverter) {
    mJavaToGXDRConverter = aConverter;
  }
}
