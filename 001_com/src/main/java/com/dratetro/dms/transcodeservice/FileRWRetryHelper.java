/*
 * Saves a string-to-string map as key=value lines in a file and reads such a file back into a map.
 * Each method wraps one file pass in an anonymous IRetryOperation and hands it to a RetryOperation
 * built with the arguments 10 and 100. The call method makes one attempt and swallows IOException.
 * The success method tells the retry logic whether that attempt counts.
 */
package com.dratetro.dms.transcodeservice;

import com.dratetro.dms.utils.algorithm.IRetryOperation;
import com.dratetro.dms.utils.algorithm.RetryOperation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileRWRetryHelper {

    private static final Logger LOGGER = Logger.getLogger(FileRWRetryHelper.class.getPackage().getName());

    public FileRWRetryHelper() {
    }

    /**
     * writes the properties to the specified  properties file
     * 
     * @param file
     * @param properties
     */
    public static boolean write(final File file, final Map<String, String> properties) {

        RetryOperation ro = new RetryOperation(10, 100);

        // If execute throws, the catch below only logs, so the caller gets false instead of an
        // exception.
        Boolean result = new Boolean(false);

        try {

            result = (Boolean) ro.execute(new IRetryOperation<Boolean>() {

                // This is set only after every entry has reached the writer, so an IOException
                // partway through leaves it false and success reports the attempt as failed.
                private boolean written = false;

                @Override
                public Boolean call() throws Exception {

                    BufferedWriter bw = null;

                    FileWriter fw = null;

                    try {

                        // FileWriter(File) truncates an existing file, so each attempt rewrites
                        // the whole file rather than appending to it.
                        fw = new FileWriter(file);

                        bw = new BufferedWriter(fw);

                        Iterator iter = properties.entrySet().iterator();

                        while (iter.hasNext()) {

                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();

                            // For example, the entry ("mode", "fast") becomes "mode=fast" plus the
                            // platform line separator. A value that contains '=' is written
                            // unchanged, but read later skips that line.
                            String toWrite = key + "=" + value + System.getProperty("line.separator");

                            bw.write(toWrite);

                            LOGGER.info("Wrote " + toWrite + " to " + file.getAbsolutePath());

                        } // end of while

                        written = true;

                    } catch (IOException e) {

                        e.printStackTrace();
                        LOGGER.info("failed to write to " + file.getAbsolutePath());

                    } finally {

                        // The buffered writer is closed before the FileWriter, so its buffered
                        // text is flushed into the file first. Failures from either close are
                        // ignored.
                        try {
                            if (bw != null) {
                                bw.close();
                            }
                        } catch (Exception ex) {
                        }

                        try {
                            if (fw != null) {
                                fw.close();
                            }
                        } catch (Exception ex1) {
                        }
                    }

                    return new Boolean(written);
                }

                public boolean success() {

                    return written;
                }

            });

        } catch (Exception ex) {

            LOGGER.log(Level.INFO, " FileRWRetryHelper::write, caught Exception" + ex.getMessage(), ex);
        }

        return result.booleanValue();
    }

    /**
     * reads the properties from the specified properties file
     * 
     * @param file
     */
    public static Map<String, String> read(final File file) {

        RetryOperation ro = new RetryOperation(10, 100);

        // Stays an empty map if execute throws, because the catch below only logs.
        Map<String, String> result = new HashMap<String, String>();

        try {

            result = (Map) ro.execute(new IRetryOperation<Map<String, String>>() {

                // This field belongs to the single anonymous instance, so pairs parsed by an
                // earlier partial attempt stay in the map during later attempts.
                private Map<String, String> result = new HashMap<String, String>();

                @Override
                public Map<String, String> call() throws Exception {

                    BufferedReader br = null;

                    FileReader fr = null;

                    try {

                        fr = new FileReader(file);

                        br = new BufferedReader(fr);

                        String line = "";

                        while ((line = br.readLine()) != null) {

                            LOGGER.info("Read " + line + " from " + file.getAbsolutePath());
                            // Only lines that split into exactly two parts are kept. "a=b" is
                            // kept, while "a=b=c" and "a" are dropped. "a=" also yields one part,
                            // because split discards trailing empty strings. "=b" is kept with an
                            // empty key.
                            String[] parts = line.split("=");
                            if (parts != null && parts.length == 2) {
                                result.put(parts[0], parts[1]);
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        LOGGER.info("failed to read from " + file.getAbsolutePath());
                    } finally {

                        try {
                            if (br != null) {
                                br.close();
                            }
                        } catch (Exception ex) {
                        }

                        try {
                            if (fr != null) {
                                fr.close();
                            }
                        } catch (Exception ex1) {
                        }
                    }

                    return result;
                }

                public boolean success() {

                    // An attempt counts as a success only when at least one pair was parsed, so an
                    // empty or unparseable file is treated like a failed read.
                    return result.size() > 0;
                }

            });

        } catch (Exception ex) {

            LOGGER.log(Level.INFO, " FileRWRetryHelper::read, caught Exception" + ex.getMessage(), ex);
        }

        return result;

    }
}
