/*
 * Manages ProfileInfo entries keyed by UUID with add, update, remove and lookup, a start/halt
 * lifecycle, and LoadProfiles to reread the profile folder. IoCContainer binds it to
 * ProfileManagerImpl without singleton scope.
 */
package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.profile.ProfileInfo;

import java.io.FileNotFoundException;
import java.util.Set;
import java.util.UUID;

public interface IProfileManager {

    public UUID addProfile(ProfileInfo profile) throws Exception;

    public boolean removeProfile(UUID profileId);

    public boolean updateProfile(ProfileInfo profile);

    public boolean running();

    public void start();
    public void halt();

    public ProfileInfo getProfile(UUID profileId);

    public Set<ProfileInfo> getProfiles();

    public Set<UUID> getProfileIDs();

    /** Reads the profile files of the profile folder again. */
    public void LoadProfiles() throws FileNotFoundException;
}
