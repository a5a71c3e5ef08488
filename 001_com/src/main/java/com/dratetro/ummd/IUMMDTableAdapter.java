package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * One adapter of the media indexer's table.
 */
public interface IUMMDTableAdapter extends Remote {

	String getDescription() throws RemoteException;

	String getName() throws RemoteException;

	int getRuntimeId() throws RemoteException;
}
