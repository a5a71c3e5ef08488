/*
 * Callback through which listeners learn that a configuration was changed.
 */
package com.dratetro.workgroup.tm.ui;

public interface TMConfigChangeListener
{
	void configChanged( TMConfigChangeEvent e );
}
