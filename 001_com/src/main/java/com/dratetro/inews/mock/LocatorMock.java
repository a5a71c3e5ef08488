/*
 * Stands in for a Locator in tests: toString returns the constructor's string and logs each call
 * for tests to count.
 */
package com.dratetro.inews.mock;

import com.dratetro.inews.Locator;

import java.util.ArrayList;
import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class LocatorMock implements Locator {
	
	private String mLocatorAsString;
	
	public LocatorMock(String aLocatorString) {
		mLocatorAsString = aLocatorString;
	}
	
	public byte[] getBytes() {
		throw new NotImplementedException(); 
	}

	List <ToStringCall> mToStringCalls = new ArrayList<ToStringCall>();
	@Override
	public String toString() {
		// Logged before returning, so a null string passed to the constructor is still counted.
		mToStringCalls.add(new ToStringCall());
		return mLocatorAsString;
	}
	public class ToStringCall {
	}
	public List <ToStringCall> getToStringCalls() {
		return mToStringCalls;
	}
	

}
