package com.dratetro.workgroup.framework.systemconfig.common;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * One-way digest of a password, stored as "AdministratorPasswordDigest".
 */
public class PasswordEncryption
{
    private static final int ITERATIONS = 600000;

    private PasswordEncryption()
    {
    }

    /**
     * @return "iterations:salt:digest", the PBKDF2-HMAC-SHA256 digest of the password under a new random salt, salt
     *         and digest as lower-case hex.
     */
    public static String encrypt(String password)
    {
        try
        {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return ITERATIONS + ":" + HexFormat.of().formatHex(salt) + ":" + HexFormat.of().formatHex(digest);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("PBKDF2WithHmacSHA256 is missing from this Java", e);
        }
    }
}
