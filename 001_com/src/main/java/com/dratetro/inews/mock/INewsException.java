package com.dratetro.inews.mock;

/**
 * 
 * Exceptions legal for calling of iNews Interface.
 */
public enum INewsException {
	/**
	 * NONE means no exception; each mock method reacts only to its own subset of values.
	 */
	NONE,
	ALREADYLOCKED,
	AUTHENTICATION,
	CHARSETUNSUPPORTED,
	INVALIDSEARCHCRITERION,
	NSMLPARSING,
	PRIVACYLOCK,
	SEARCHERROR,
	SERVERUNAVAILABLE,
	SESSIONLOST,
	STORYNOTLOCKED,
	UNABLETODELIVERMESSAGE,
	UNAUTHORIZED,
	UNKNOWNENTITY,
	UNSUPPORTEDVERSION
}
