package com.dratetro.workgroup.health.hosthealthdaemon.statusproviders;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels of the host health settings screens, from messages.properties in this package.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.dratetro.workgroup.health.hosthealthdaemon.statusproviders.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * @return the label for the key, or the key between exclamation marks when it has none.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
