package com.dratetro.workgroup.framework.systemconfig.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest of a password, stored as "AdministratorPasswordDigest".
 */
public class PasswordEncryption
{
    private PasswordEncryption()
    {
    }

    /**
     * @return the SHA-256 digest of the password as lower-case hex.
     */
    public static String encrypt(String password)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (byte b : digest)
            {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("SHA-256 is missing from this Java", e);
        }
    }
}
