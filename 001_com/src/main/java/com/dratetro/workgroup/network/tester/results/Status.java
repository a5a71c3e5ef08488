/*
 * Holds the outcome of one check: a CheckStatus that starts as NotChecked, plus an optional
 * reason. Its text form is what the reports print and color by.
 */
package com.dratetro.workgroup.network.tester.results;

/**
 * Result of one check: how it came out and, unless it succeeded, why.
 */
public class Status {

    public enum CheckStatus {
        NotChecked,
        Succeeded,
        Questionable,
        Problematic
    }

    public CheckStatus getCheckedStatus() {
        return m_checkedStatus;
    }

    public void setCheckedStatus(final CheckStatus checkedStatus) {
        m_checkedStatus = checkedStatus;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        m_errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // For example, Problematic with the reason "x" gives "Problematic: x", and Succeeded with
        // no reason gives "Succeeded".
        return m_errorMessage == null ? m_checkedStatus.toString() : m_checkedStatus + ": " + m_errorMessage;
    }

    private CheckStatus m_checkedStatus = CheckStatus.NotChecked;
    private String m_errorMessage = null;
}
