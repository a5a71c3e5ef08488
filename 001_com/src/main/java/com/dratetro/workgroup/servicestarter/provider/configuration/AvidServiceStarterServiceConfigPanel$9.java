package com.dratetro.workgroup.servicestarter.provider.configuration;

import java.awt.event.ItemEvent;

class UpdateEnablesItemListener4 implements java.awt.event.ItemListener
{
    final AvidServiceStarterServiceConfigPanel panel;

    UpdateEnablesItemListener4 (AvidServiceStarterServiceConfigPanel panel)
    {
        super();
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent evt)
    {
        // Enables are refreshed for the new state first, then the panel is flagged as holding
        // unsaved edits.
        panel.updateEnables();
        panel.markDirty();
    }

}
