package com.dratetro.workgroup.servicestarter.provider.configuration;

import java.awt.event.ItemEvent;

class MarkDirtyItemListener implements java.awt.event.ItemListener
{
    final AvidServiceStarterServiceConfigPanel panel;

    MarkDirtyItemListener (AvidServiceStarterServiceConfigPanel panel)
    {
        super();
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent evt)
    {
        // Any item state change, selected or deselected, flags the panel as holding unsaved edits.
        panel.markDirty();
    }

}
