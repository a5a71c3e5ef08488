package com.dratetro.workgroup.network.tester;

/**
 * An object whose network configuration can be checked.
 */
public interface IVerifiable {

    /**
     * Verify the network config of this object.
     */
    public void verify();
    
}
