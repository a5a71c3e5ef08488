package com.dratetro.workgroup.remoting.entry;

/**
 * Makes the product entry of a process.
 */
public class AvidProductInfoFactory {

    public AvidProductInfoFactory() {
    }

    /**
     * @param productName the product's name
     * @param anchor a class of the product; its package's implementation version (from the jar
     *        manifest) is the product's version, null when it has none.
     */
    public AvidProductInfo create(String productName, Class<?> anchor) {
        Package pkg = anchor.getPackage();
        return new AvidProductInfo(productName, pkg == null ? null : pkg.getImplementationVersion());
    }
}
