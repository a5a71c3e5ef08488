package com.dratetro.workgroup.servicestarter.provider.configuration;

import java.awt.event.ItemEvent;

class UpdateEnablesItemListener3 implements java.awt.event.ItemListener
{
    final AvidServiceStarterServiceConfigPanel panel;

    UpdateEnablesItemListener3 (AvidServiceStarterServiceConfigPanel panel)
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
