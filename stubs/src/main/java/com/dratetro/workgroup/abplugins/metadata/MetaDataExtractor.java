/*
 * Stand-in for the native media-metadata reader (a native AAF library that is not available).
 * The stand-in reads media files whose content is already the XML the native reader produces
 * (a document with primary_mob elements, their attributes and locators) and returns that text;
 * any other file is described only by its name (primary mob ID and name = file name without
 * extension, no attributes, no locators). cloneMobs copies the input file once per mob ID.
 * The resolution list is a fixed table of video compression IDs.
 */
package com.dratetro.workgroup.abplugins.metadata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class MetaDataExtractor {

    private static final List<GHResolution> s_resolutions = new ArrayList<>();

    static {
        s_resolutions.add(new GHResolution(1, "DV 25 411"));
        s_resolutions.add(new GHResolution(2, "DV 50"));
        s_resolutions.add(new GHResolution(3, "MPEG 50"));
        s_resolutions.add(new GHResolution(4, "XDCAM HD 50"));
        s_resolutions.add(new GHResolution(5, "1:1 10b"));
    }

    public MetaDataExtractor() {
    }

    public static List<GHResolution> getResolutions() {
        return new ArrayList<>(s_resolutions);
    }

    public String getXML(String path, String options) throws IOException {
        File file = new File(path);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (text.trim().startsWith("<")) {
            return text;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mobs><primary_mob id=\"" + id + "\" name=\"" + id
                + "\"><attributes></attributes><locators></locators></primary_mob></mobs>";
    }

    public void cloneMobs(String path, String[] mobIDs, String outputFolder) throws IOException {
        for (String mobID : mobIDs) {
            Files.copy(new File(path).toPath(), new File(outputFolder, mobID).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static class GHResolution {

        private final int m_vcid;
        private final String m_name;

        GHResolution(int vcid, String name) {
            m_vcid = vcid;
            m_name = name;
        }

        public int getVCID() {
            return m_vcid;
        }

        public String getName() {
            return m_name;
        }
    }
}
