package com.dratetro.workgroup.mm.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Client of a media manager.
 */
public interface Client {

    /**
     * @param mediaManagerHost the media manager's host, optionally with ":port"
     * @param uid the clip's unique ID
     * @return the clip's metadata; the caller closes it
     */
    InputStream getStreamForMetadata(String mediaManagerHost, String uid) throws IOException;
}
