/*
 * Declares one boolean check of whether a license is valid.
 */
package com.dratetro.dmfengine.natives;

public interface IAvidLicensing {

	boolean isValidAvidLicense();
}
