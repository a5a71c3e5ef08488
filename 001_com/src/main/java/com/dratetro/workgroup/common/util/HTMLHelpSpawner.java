package com.dratetro.workgroup.common.util;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Opens help pages in the desktop's browser. Where there is no browser, or it fails, the user
 * gets an error dialog (a log entry when there is no display).
 */
public class HTMLHelpSpawner {

    private static Logger s_logger = Logger.getLogger(HTMLHelpSpawner.class.getName());

    private HTMLHelpSpawner() {
    }

    /** Opens http://host:port/path. */
    public static void openWebsite(Component parent, String host, String path, String port) {
        String location = path.startsWith("/") ? path.substring(1) : path;
        finallyOpen(parent, "http://" + host + (port == null || port.length() == 0 ? "" : ":" + port) + "/" + location);
    }

    /** Opens http://host/path, on the default HTTP port. */
    public static void openWebsite(Component parent, String host, String path) {
        openWebsite(parent, host, path, null);
    }

    /**
     * Opens a URL, or a file (a path without a scheme, relative to the working directory).
     */
    public static void finallyOpen(Component parent, String urlOrFile) {
        try {
            URI uri = urlOrFile.indexOf("://") > 0 ? new URI(urlOrFile) : new File(urlOrFile).getAbsoluteFile().toURI();
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                throw new IOException("no desktop browser");
            }
            Desktop.getDesktop().browse(uri);
        } catch (Exception e) {
            s_logger.warning("Could not open help " + urlOrFile + ": " + e);
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(parent,
                        LocalizationHelper.formatMessage("Could not open the help page {0}", urlOrFile),
                        LocalizationHelper.getString("Help"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
