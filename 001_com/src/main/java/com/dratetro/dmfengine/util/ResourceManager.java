/*
 * Resolves message keys against the dmflanguage resource bundle, falling back to the key itself,
 * and formats the resolved pattern with MessageFormat; both formatMessage overloads end in
 * getString.
 */
package com.dratetro.dmfengine.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceManager implements IResourceManager
{
	protected ResourceBundle rb = null;

	public ResourceManager()
	{
		try
		{
			System.getProperty("user.dir");
			// A missing bundle is logged and rethrown, so construction fails rather than yielding
			// an instance without a bundle.
			rb = ResourceBundle.getBundle("dmflanguage");
		}
		catch (MissingResourceException ex)
		{
			Logger.getLogger(ResourceManager.class.getPackage().getName()).log(Level.SEVERE, "Can't load dmflanguage.properties: {0}", ex.getMessage());
			throw ex;
		}
	}

	public String formatMessage(String pattern, Object value)
	{
		return formatMessage(pattern, new Object[]{value});
	}

	public String getString(String resource)
	{
		if (resource == null)
		{
			return "";
		}
		if (rb == null)
		{
			return resource;
		}
		// An unknown key is logged as a warning and the key itself is returned unchanged.
		try
		{
			return rb.getString(resource);
		}
		catch (Exception ex)
		{
			Logger.getLogger(ResourceManager.class.getPackage().getName()).log(Level.WARNING, null, ex);
		}
		return resource;
	}

	public String formatMessage(String pattern, Object[] arguments)
	{
		return MessageFormat.format(getString(pattern), arguments);
	}
}
