package com.dratetro.workgroup.configuration;

/**
 * Told when a settings panel holds edits not yet applied.
 */
public interface IDirtyListener
{
    void dirty(IDirtyNotifier source);
}
