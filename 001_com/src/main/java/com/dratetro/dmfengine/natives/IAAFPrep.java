package com.dratetro.dmfengine.natives;

/**
 * Provides the native methods for retrieving AAF Preps.
 * 
 */
public interface IAAFPrep
{
    /**
     * Prep an AAF from an AAF input.
     * 
     * param aafInputFile The AAF input file.
     * param outputDirectory The output directory.
     * param xmlOptions Xml options describing how the AAF file should be
     *  prepped.
     * 
     * return A 2-element array containing the result and error.
     */
    public String[] prepConsolidateAAF(String aafInputFile, 
            String outputDirectory, String xmlOptions);

    /**
     * Transcode an AAF from an AAF input.
     * 
     * param aafInputFile The AAF input file.
     * param outputDirectory The output directory.
     * param xmlOptions Xml options describing how the AAF file should be
     *  prepped.
     * 
     * return A 2-element array containing the result and error.
     */
    public String[] prepTranscodeAAF(String aafInputFile, 
            String outputDirectory, String xmlOptions);
        
}
