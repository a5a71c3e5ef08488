package com.dratetro.workgroup.health.common;

import java.util.Vector;

/**
 * A health status provider whose items change while it runs.
 */
public interface IMutableHealthStatusProvider
{
    /**
     * @return all the provider's items.
     */
    Vector getHealthStatusItems();

    /**
     * @return the items changed since the last call, or null when the items must be read anew
     *         with getHealthStatusItems.
     */
    Vector getMutableHealthUpdates();

    /**
     * @return the provider's other updates, or null when it has none.
     */
    Vector getHealthUpdates();
}
