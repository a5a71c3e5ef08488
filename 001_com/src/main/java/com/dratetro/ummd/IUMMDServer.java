package com.dratetro.ummd;

import java.rmi.Remote;

/**
 * The media indexer's server, found in the workgroup under this interface's name.
 */
public interface IUMMDServer extends Remote {
}
