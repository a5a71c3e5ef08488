/*
 * Fills an in-memory asset engine, registered under a name, with users and per-workspace
 * permissions. It then opens AssetMgrService on that same name and checks the permission it
 * answers for each workspace. A second test checks that a failed login surfaces as a
 * RuntimeException.
 */
package com.dratetro.dmfengine.services;

import static org.junit.Assert.assertEquals;

import com.dratetro.dms.utils.Encrypter;

import net.nxn.JXDK.AssetEngine;

import org.junit.Test;

/**
 * Workspace permissions of a user, read from the in-memory asset engine.
 */
public class AssetMgrServiceTest {

    @Test
    public void workspacePermissionsOfTheUser() {
        AssetEngine engine = AssetEngine.create("permissions.test");
        engine.addUser("ann", "pw", "", false);
        engine.setWorkspacePermission("News", "ann", AssetMgrService.RWD);
        engine.setWorkspacePermission("Sports", "ann", AssetMgrService.READOnly);
        // This grant belongs to a different user, so it must not show up in the first user's
        // answers.
        engine.setWorkspacePermission("Finance", "bob", AssetMgrService.RWD);

        // the password is handed in encrypted ("nxncrypt")
        String pw = Encrypter.getEncryptedPassword("pw");
        AssetMgrService service = AssetMgrService.getInstance("permissions.test", "ann", pw);
        // The workspace was granted as "News" and is asked for as "news", so the lookup ignores
        // case.
        assertEquals(AssetMgrService.RWD, service.getWorkspacePermission("ann", pw, "news"));
        assertEquals(AssetMgrService.READOnly, service.getWorkspacePermission("ann", pw, "Sports"));
        assertEquals(AssetMgrService.NOPERMISSION, service.getWorkspacePermission("ann", pw, "Finance"));
    }

    @Test(expected = RuntimeException.class)
    public void failedLoginIsReported() {
        AssetEngine.create("refusing.test").addUser("carl", "pw", "", false);
        // The expected RuntimeException may come from getInstance, which gets the password
        // unencrypted, or from getWorkspacePermission, which gets a wrong one; the test does not
        // tell which call throws.
        AssetMgrService.getInstance("refusing.test", "carl", "pw").getWorkspacePermission("carl", "bad", "News");
    }
}
