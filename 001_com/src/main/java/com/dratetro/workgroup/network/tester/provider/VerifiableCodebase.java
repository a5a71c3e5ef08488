/*
 * Checks that every URL of a space-separated codebase can be reached and keeps the outcome as a
 * Status that getStatus() returns. verify() tries the URLs one after another and collects one
 * message for each URL that fails. Only at the end does it replace the held status with a fresh
 * one, so a reader gets either the previous result or the whole new one, never a half-built one.
 */
package com.dratetro.workgroup.network.tester.provider;

import com.dratetro.workgroup.network.tester.IVerifiable;
import com.dratetro.workgroup.network.tester.results.Status;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A codebase a service of the host announces: space-separated URLs. verify() fetches each; every
 * one must answer (HTTP 200 for http URLs).
 */
public class VerifiableCodebase implements IVerifiable {

    /**
     * Applies to both the connect and the read of each URL, in milliseconds, so one URL that hangs
     * can delay verify() by up to this long in each of the two phases.
     */
    private static final int TIMEOUT_MS = 10000;

    public VerifiableCodebase(final String codebase) {
        m_codebase = codebase;
    }

    public String getCodebase() {
        return m_codebase;
    }

    public Status getStatus() {
        return m_status;
    }

    @Override
    public void verify() {
        final StringBuilder errors = new StringBuilder();
        // The trim keeps a leading space from producing an empty first token: " a b" splits to "",
        // "a", "b" without it. An empty codebase still gives one token "", whose URL fails and
        // makes the result Problematic.
        for (final String url : m_codebase.trim().split("\\s+")) {
            try {
                final URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // For HTTP, getResponseCode() makes the request and reads the status line, and
                // anything other than 200 counts as a failure. For other schemes, opening the
                // stream is enough.
                if (connection instanceof HttpURLConnection) {
                    final int code = ((HttpURLConnection) connection).getResponseCode();
                    ((HttpURLConnection) connection).disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        errors.append(url).append(" answers ").append(code).append(". ");
                    }
                } else {
                    connection.getInputStream().close();
                }
            } catch (final Exception ex) {
                // Any failure, such as a malformed URL, an unknown host or a timeout, is added to
                // the message instead of ending the loop, so the remaining URLs are still checked.
                errors.append(url).append(": ").append(ex).append(". ");
            }
        }
        final Status status = new Status();
        if (errors.length() == 0) {
            status.setCheckedStatus(Status.CheckStatus.Succeeded);
        } else {
            status.setCheckedStatus(Status.CheckStatus.Problematic);
            // The trim drops the space that follows the last ". ".
            status.setErrorMessage(errors.toString().trim());
        }
        m_status = status;
    }

    @Override
    public boolean equals(final Object object) {
        // Equality and hashCode use only the codebase text, so the status a check has left does
        // not affect lookups in sets or maps.
        return object instanceof VerifiableCodebase && m_codebase.equals(((VerifiableCodebase) object).m_codebase);
    }

    @Override
    public int hashCode() {
        return m_codebase.hashCode();
    }

    private final String m_codebase;
    private volatile Status m_status = new Status();
}
