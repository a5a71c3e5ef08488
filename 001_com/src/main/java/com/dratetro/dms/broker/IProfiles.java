/*
 * Declares the calls that list, read, add, update and delete profiles, each chosen by service and,
 * for a single profile, by its name; results come back through the passed Vector or Profile, and
 * the status as a DMSResult.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;
import java.util.Vector;

/**
 * The profiles (named parameter sets) of a service.
 * Implemented by Broker.
 */
public interface IProfiles
{
	DMSResult ListProfiles(ConnectionID connectionID, String serviceID, Vector<String> list);
	DMSResult ListProfilesInfo(ConnectionID connectionID, String serviceID, Vector<Profile> list);
	DMSResult GetProfile(ConnectionID connectionID, String serviceID, String profileName, Profile theProfile);
	DMSResult AddProfile(ConnectionID connectionID, String serviceName, String profileName, Profile pinfo);
	DMSResult UpdateProfile(ConnectionID cID, String serviceName, String profileName, Profile newProfile);
	DMSResult DeleteProfile(ConnectionID cID, String serviceName, String profileName);
}
