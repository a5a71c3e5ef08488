package com.dratetro.workgroup.configuration;

/**
 * A settings panel that tells its listeners when it is edited.
 */
public interface IDirtyNotifier
{
    void addDirtyListener(IDirtyListener dirtyListener);

    void removeDirtyListener(IDirtyListener dirtyListener);
}
