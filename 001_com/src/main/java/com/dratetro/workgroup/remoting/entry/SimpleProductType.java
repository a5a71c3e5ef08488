package com.dratetro.workgroup.remoting.entry;

import java.awt.Image;
import java.util.Locale;

import net.jini.lookup.entry.ServiceType;

/**
 * The service type entry of a product: a display name and a short description in one locale.
 */
public class SimpleProductType extends ServiceType {

    private static final long serialVersionUID = 1L;

    public Locale m_locale;

    public String m_displayName;

    public String m_shortDescription;

    public SimpleProductType() {
    }

    public SimpleProductType(Locale locale, String displayName, String shortDescription) {
        m_locale = locale;
        m_displayName = displayName;
        m_shortDescription = shortDescription;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getShortDescription() {
        return m_shortDescription;
    }

    /**
     * The product type has no icon.
     */
    public Image getIcon(int iconKind) {
        return null;
    }
}
