package com.dratetro.workgroup.remoting.entry;

/**
 * The product entry a workgroup process and its services register with.
 */
public class AvidProductInfo extends ProductInfo {

    private static final long serialVersionUID = 1L;

    public AvidProductInfo() {
    }

    public AvidProductInfo(String name, String version) {
        super(name, version);
    }
}
