package com.dratetro.workgroup.common.localization;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts the user interfaces show. A key with no entry in the bundle is shown as it
 * stands, so plain English keys need no entry.
 */
public class LocalizationHelper
{
    private static final String BUNDLE_NAME = "com.dratetro.workgroup.common.localization.strings";

    private static ResourceBundle s_bundle;

    private LocalizationHelper()
    {
    }

    private static synchronized ResourceBundle getBundle()
    {
        if (s_bundle == null)
        {
            s_bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return s_bundle;
    }

    /**
     * @return the text for the key, or the key itself when the bundle has none.
     */
    public static String getString(String key)
    {
        try
        {
            return getBundle().getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * @return the text for the key with {0}, {1}... replaced by the arguments.
     */
    public static String formatMessage(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }
}
