package com.dratetro.ummd.event;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEvent;

/**
 * An event on a channel of the media indexer's table.
 */
public class UMMDChannelEvent extends RemoteEvent {
	static final long serialVersionUID = 1L;

	public UMMDChannelEvent(Object source, long eventID, long seqNum, MarshalledObject handback) {
		super(source, eventID, seqNum, handback);
	}
}
