/*
 * Looks up localized strings by key and fills patterns with arguments.
 */
package com.dratetro.dmfengine.util;

public interface IResourceManager
{
	String getString(String resource);
	String formatMessage(String pattern, Object value);//non-generic formatMessage
	String formatMessage(String pattern, Object[] arguments);
}
