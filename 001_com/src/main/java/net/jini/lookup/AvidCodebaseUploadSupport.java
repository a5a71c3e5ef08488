package net.jini.lookup;

/**
 * A lookup service proxy that also tells where its codebase is and on which port jars are
 * uploaded to it.
 */
public interface AvidCodebaseUploadSupport
{
    String getCodebaseLocation();

    void setCodebaseLocation(String codebase);

    /**
     * @return the upload port; -1 when none is set.
     */
    int getUploadPort();

    void setUploadPort(int port);
}
