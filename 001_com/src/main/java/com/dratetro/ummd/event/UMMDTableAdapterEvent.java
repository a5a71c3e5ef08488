package com.dratetro.ummd.event;

import com.dratetro.ummd.IUMMDTableAdapter;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventObject;

/**
 * The possible event types are:
 * 		ADAPTER_ADDED : An adapter has been added to the table.
 * 		ADAPTER_REMOVED: An adapter has been removed from the table.
 * 		ADAPTER_UPDATED: an update to one of the added adapters has occured
 * 		ADAPTER_MOVED: an adapter has been moved to a new location in the table
 * 		ADAPTER_LIST_UPDATED: the table has been updated
 * 		ADAPTER_STATUS_UPDATED: the status of an adapter has been updated
 * 
 * The relevant event type the source / Index / and OldIndex information is 
 * provided.
 */
public final class UMMDTableAdapterEvent extends EventObject implements
		Serializable {
	/**
	 * EventObject keeps its source transient, so getSource returns null after deserialization.
	 */
	static final long serialVersionUID = -4349138711980251719L;

	public static final int ADAPTER_ADDED = 0;

	public static final int ADAPTER_REMOVED = 1;

	public static final int ADAPTER_UPDATED = 2;

	public static final int ADAPTER_MOVED = 3;

	public static final int ADAPTER_LIST_UPDATED = 4;

	public static final int ADAPTER_STATUS_UPDATED = 5;

	protected int m_type;

	protected int m_index;

	protected int m_oldIndex;

	protected IUMMDTableAdapter m_adapter;

	/**
	 * The type is not checked. Unknown values print as UNKNOWN_EVENT_TYPE. Which indexes are
	 * meaningful depends on the type.
	 */
	public UMMDTableAdapterEvent(Object source, int type, int index,
			int oldIndex, IUMMDTableAdapter adapter) {
		super(source);
		m_type = type;
		m_index = index;
		m_oldIndex = oldIndex;
		m_adapter = adapter;
	}

	public int getType() {
		return m_type;
	}

	public int getIndex() {
		return m_index;
	}

	public int getOldIndex() {
		return m_oldIndex;
	}

	public IUMMDTableAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder(
				"UMMDTableAdapterEvent::");
		switch (m_type) {
		case ADAPTER_ADDED:
			toStringBuilder.append("ADAPTER_ADDED");
			break;
		case ADAPTER_REMOVED:
			toStringBuilder.append("ADAPTER_REMOVED");
			break;
		case ADAPTER_UPDATED:
			toStringBuilder.append("ADAPTER_UPDATED");
			break;
		case ADAPTER_MOVED:
			toStringBuilder.append("ADAPTER_MOVED");
			break;
		case ADAPTER_LIST_UPDATED:
			toStringBuilder.append("ADAPTER_LIST_UPDATED");
			break;
		case ADAPTER_STATUS_UPDATED:
			toStringBuilder.append("ADAPTER_STATUS_UPDATED");
			break;

		default:
			toStringBuilder.append("UNKNOWN_EVENT_TYPE");
			break;
		}
		toStringBuilder.append(", Index:").append(m_index);
		toStringBuilder.append(", OldIndex:").append(m_oldIndex);
		// The adapter calls may go remote. A RemoteException is caught here so that toString never
		// throws it. m_adapter must be non-null.
		try {
			toStringBuilder.append(", Adapter:").append(
					m_adapter.getDescription()).append("::").append(
					m_adapter.getName());
			toStringBuilder.append(", rtid=").append(m_adapter.getRuntimeId());
		} catch (RemoteException e) {
			toStringBuilder
					.append(", Adapter: (remote adapter info not available)");
		}
		return toStringBuilder.toString();
	}
}
