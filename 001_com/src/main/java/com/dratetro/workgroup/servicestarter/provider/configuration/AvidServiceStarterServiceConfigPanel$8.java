package com.dratetro.workgroup.servicestarter.provider.configuration;

import javax.swing.event.ChangeEvent;

class MarkDirtyChangeListener implements javax.swing.event.ChangeListener
{
    final AvidServiceStarterServiceConfigPanel panel;

    MarkDirtyChangeListener (AvidServiceStarterServiceConfigPanel panel)
    {
        super();
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent evt)
    {
        // Fired on every change of the watched model, so each step flags the panel as holding
        // unsaved edits.
        panel.markDirty();
    }

}
