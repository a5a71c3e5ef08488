package com.dratetro.dms.providerlib;

/**
 * Where the connection manager reports the provider's state: status codes (Defs.kStatus*),
 * connection state (Defs.kConnectState*), job progress.
 */
public interface IProviderStatus
{
    void SetStatus(int status);

    void SetStatus(int status, String message);

    void SetConnected(boolean connected);

    void SetConnectState(int state);

    void StillAlive();

    void updateProgressBar(int jobIndex, int progress);

    void setConnectIntiated(boolean initiated);
}
