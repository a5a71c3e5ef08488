package com.dratetro.workgroup.common.localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizationHelperTest
{
    /** Bundle keys give their text, formatMessage fills it, and a key not in the bundle stands for itself. */
    @Test
    public void lookupFormatAndFallback()
    {
        assertEquals("Studio", LocalizationHelper.getString("com.dratetro.workgroup.tm.ui.WGConfigPanel.TMType_Studio"));
        assertEquals("Media Services Status - host1 (admin)",
            LocalizationHelper.formatMessage("com.dratetro.dms.admin_ui.util.plugin.PluginUtils.PluginWindowTitle", "host1", "admin"));
        assertEquals("Untitled", LocalizationHelper.getString("Untitled"));
        assertEquals("DMS LOGIN FAILED: no user", LocalizationHelper.formatMessage("DMS LOGIN FAILED: {0}", "no user"));
    }
}
