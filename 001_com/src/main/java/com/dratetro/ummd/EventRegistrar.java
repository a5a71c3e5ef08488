package com.dratetro.ummd;

import com.sun.jini.landlord.LandlordLease;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;

/**
 *	Used internally by the UMMDServer to glue channel registration
 *	to the table monitor.
 */
public
class EventRegistrar
{
	private static final Logger s_logger= Logger.getLogger( EventRegistrar.class.getName() );

	/**
	 * Null until the first lease is remembered, because a LeaseMap can only be created from a
	 * lease. m_mapLeases and m_mapChannels are changed together under this object's lock.
	 */
	private LeaseMap								m_mapLeases;
	private final IUMMDTableInspector				m_table;
	private final IUMMDTableInspector2				m_table2;
	private final RemoteEventListener				m_listener;
	private final HashMap< UMMDID, UMMDChannelLease >	m_mapChannels;

	public
	EventRegistrar( final RemoteEventListener in_listener, final IUMMDTableInspector in_table )
	{
		m_listener = in_listener;
		m_table = in_table;
		m_mapChannels = new HashMap< UMMDID, UMMDChannelLease >();
		// Batch registration needs the extended inspector. Without it m_table2 stays null and
		// addChannelsListener throws.
		if( in_table instanceof IUMMDTableInspector2 )
		{
			m_table2 = (IUMMDTableInspector2)in_table;
		}
		else
		{
			m_table2 = null;
		}
	}

	/**
	 * Leases still held when the registrar is collected are cancelled here. clearAll never throws,
	 * so super.finalize() always runs.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			clearAll();
		}
		finally
		{
			super.finalize();
		}
	}

	public void
	addChannelListener(
		UMMDChannel						in_channel,
		boolean							in_sendReset,
		MarshalledObject				in_handback,
		long							in_duration
	)
			throws
		RemoteException
	{
		if( in_channel == null )
		{
			s_logger.warning( "Received invalid parameter: in_channel is null, ignoring" );
			return;
		}
		if( in_channel.isAllChannels() )
		{
			s_logger.warning( "Can't register to all channels, ignoring" );
			return;
		}

		// The lock covers only this check. The remote call below runs unlocked, so two threads can
		// both get past it. rememberLease then cancels the second lease for the same channel.
		synchronized( this )
		{
			if( m_mapChannels.containsKey( in_channel.getId() ) )
			{
				s_logger.fine( "Channel already registered, ignoring" );
				return;
			}
		}

		final EventRegistration l_reg = m_table.addChannelListener( in_channel, in_sendReset, m_listener, in_handback, in_duration );
		// The cast requires the table to hand back UMMDChannelLease instances; any other lease
		// type throws ClassCastException.
		final UMMDChannelLease l_channelListenerLease = (UMMDChannelLease)l_reg.getLease();
		assert in_channel.getId().equals( l_channelListenerLease.m_channel.getId() );

		rememberLease( in_duration, l_channelListenerLease );

		s_logger.fine( "Add: We now know about " + m_mapChannels.size() + " registered channel(s)" );
	}

	public void
	addChannelsListener(
		UMMDChannel[]					in_channels,
		boolean							in_sendReset,
		MarshalledObject				in_handback,
		long							in_duration
	)
			throws
		RemoteException
	{
		if( in_channels == null )
		{
			s_logger.warning( "Received invalid parameter: in_channels is null, ignoring" );
			return;
		}

		if( m_table2 == null )
		{
			s_logger.warning( "Operation unsupported by the UMMDTable in the server" );
			throw new UnsupportedOperationException( "UMMDTable does not support the addChannelsListener operation." );
		}

		//	copy in_channels so that filtered-out entries can be nulled without touching the caller's array.
		//	need to filter before talking to m_table because at this point it's too late to recover
		//	if/when some of the elements in question turned out to be the all-channels id.
		final UMMDChannel[] channels = new UMMDChannel[ in_channels.length ];
		System.arraycopy( in_channels, 0, channels, 0, in_channels.length );

		// These counters only feed the log message below.
		int numNullChannels = 0;
		int numAlreadyRegisteredChannels = 0;
		int numChannelsToRegister = 0;
		final int numRequestedChannels = channels.length;
		synchronized( this )
		{
			for( int index = 0; index < channels.length; index++ )
			{
				if( channels[index] == null )
				{
					numNullChannels++;
				}
				else if( channels[index].isAllChannels() )
				{
					s_logger.warning( "BatchAdd: found all-channels id at index " + index + ", ignoring to avoid remote exception" );
					// Nulled entries are still passed to the table. The results are matched to
					// channels by index, and nulls are skipped there.
					channels[index] = null;
				}
				else if( m_mapChannels.containsKey( channels[index].getId() ) )
				{
					channels[index] = null;
					numAlreadyRegisteredChannels++;
				}
				else
				{
					numChannelsToRegister++;
				}
			}
		}
		if( s_logger.isLoggable( Level.FINE ) )
		{
			s_logger.fine( "Adding channel listeners for " + numRequestedChannels + " channel(s) (" + numNullChannels + " are null, " + numAlreadyRegisteredChannels + " are already registered)" );
		}
		// Every entry was null, all-channels or already known, so no remote call is made.
		if( numChannelsToRegister == 0 )
		{
			return;
		}
		s_logger.fine( "Preparing registration for " + numChannelsToRegister + " channel(s)" );

		final EventRegistration[] registrations = m_table2.addChannelsListener( channels, in_sendReset, m_listener, in_handback, in_duration );
		assert registrations.length == channels.length;
		for( int index = 0; index < registrations.length; index++ )
		{
			final EventRegistration l_reg = registrations[index];
			final UMMDChannel l_channel = channels[index];
			// A null registration or a filtered-out channel at the same index means there is no
			// lease to keep.
			if( l_reg == null || l_channel == null )
			{
				continue;
			}

			final UMMDChannelLease l_channelListenerLease = (UMMDChannelLease)l_reg.getLease();
			assert l_channel.getId().equals( l_channelListenerLease.m_channel.getId() );
	
			rememberLease( in_duration, l_channelListenerLease );
		}

		s_logger.fine( "BatchedAdd: We now know about " + m_mapChannels.size() + " registered channel(s)" );
	}

	/** returns true if we're already aware of this lease (we cancel the input lease if so) - else false. */
	protected boolean rememberLease(
		long in_duration,
		UMMDChannelLease lease
	) throws RemoteException
	{
		// The duration given with the first lease seeds the map. Each lease is stored with its own
		// duration for later renewal. The duplicate lease is cancelled outside the lock so the
		// remote call does not block other threads.
		boolean cancel;
		synchronized( this )
		{
			final UMMDID channelId = lease.m_channel.getId();
			if( m_mapLeases == null )
			{
				//	make a leasemap
				m_mapLeases = lease.createLeaseMap( in_duration );
			}

			cancel = m_mapChannels.containsKey( channelId );
			if( !cancel )
			{
				//	add the new lease and the associated channelID
				m_mapLeases.put( lease, new Long( in_duration ) );
				m_mapChannels.put( channelId, lease );
			}
		}

		if( cancel )
		{
			//	cancel this lease because it is a duplicate
			try
			{
				lease.cancel();
			}
			catch( UnknownLeaseException ule )
			{
				//	forget about it
			}
		}

		return cancel;
	}

	public void
	removeChannelListener(
		UMMDID							in_channelID
	)
			throws
		RemoteException
	{
		if( in_channelID == null )
		{
			s_logger.warning( "Received invalid parameter: in_channelID is null, ignoring" );
			return;
		}

		if( in_channelID == UMMDChannel.ALL_CHANNEL_ID )
		{
			s_logger.warning( "Can't unregister from \"all-channels\", ignoring" );
			return;
		}

		LandlordLease l_LandlordLease = null;
		synchronized( this )
		{
			if( m_mapChannels.containsKey( in_channelID ) == false )
			{
				return;
			}

			// Both maps are cleared before the remote cancel. An UnknownLeaseException means the
			// lease is already gone, which gives the same end state.
			l_LandlordLease = m_mapChannels.get( in_channelID );
			if( m_mapLeases != null )
			{
				m_mapLeases.remove( l_LandlordLease );
			}

			m_mapChannels.remove( in_channelID );
		}

		try
		{
			l_LandlordLease.cancel();
		}
		catch( UnknownLeaseException ule )
		{
			//	forget about it
		}

		s_logger.fine( "Remove: We now know about " + m_mapChannels.size() + " registered channel(s)" );
	}

	public void
	clearAll()
	{
		try
		{
			synchronized( this )
			{
				// All exceptions in this method are swallowed so that finalize() is never
				// disturbed. If cancelAll fails, both maps are still cleared.
				boolean hasLeases = (m_mapLeases != null && m_mapLeases.size() != 0);
				boolean hasChannels = (m_mapChannels.size() != 0);
				if( !hasLeases && !hasChannels )
				{
					s_logger.fine( "clearAll called on empty registrar - no known registrations." );
					return;
				}
				s_logger.info( 
					"Cancelling all channel registrations (" + m_mapChannels.size()
					+ " registrations) "
				);
				if( m_mapLeases != null )
				{
					try
					{
						m_mapLeases.cancelAll();
					}
					catch( Exception e )
					{
						//	errors while cancelling are ignored
					}
					m_mapLeases.clear();
				}
				m_mapChannels.clear();
			}
		}
		catch( Exception lme )
		{
			//	errors while cancelling are ignored
		}
	}

	/**
	 *	Cancels the registrations of the given channel IDs. Unknown IDs and the all-channels ID are
	 *	removed from in_channelIDs, so that the calling service can tell which channels
	 *	were not registered in the first place.
	 */
	public void
	cancelMultiple(
		List< UMMDID >					in_channelIDs
	)
	{
		if( in_channelIDs == null )
		{
			s_logger.warning( "Received invalid parameter: in_channelIDs is null, ignoring" );
			return;
		}

		//------------------------------------------------------
		//	Region Compute number of null channel IDs etc before locking
		//------------------------------------------------------
		int numNullChannels = 0;
		int numUnknownChannels = 0;
		int numChannelsToUnregister = 0;
		final int numRequestedChannels = in_channelIDs.size();

		// A separate map holds only the requested leases, so one cancelAll call covers them. The
		// Long.MAX_VALUE duration matters only to renewAll, which is never called on this map.
		LeaseMap l_LandlordLeaseMap = null;

		synchronized( this )
		{
			for( Iterator< UMMDID > it = in_channelIDs.iterator(); it.hasNext(); )
			{
				UMMDID channelID = it.next();
				if( channelID == null )
				{
					numNullChannels++;
				}
				else if( channelID == UMMDChannel.ALL_CHANNEL_ID )
				{
					s_logger.warning( "BatchRemoveAdd: found all-channels id in container, ignoring to avoid remote exception" );
					// in_channelIDs is changed in place, so the caller's list must support
					// Iterator.remove; otherwise UnsupportedOperationException is thrown.
					it.remove();
				}
				else if( m_mapChannels.containsKey( channelID ) == false )
				{
					numUnknownChannels++;
					// Remove the unknown id from in_channelIDs
					// in order for the calling service to be aware
					// of the unmatched channel registrations
					it.remove();
				}
				else
				{
					Lease l_landlordLease = (LandlordLease)m_mapChannels.get( channelID );
					if( l_LandlordLeaseMap == null )
					{
						//	make a new leasemap
						l_LandlordLeaseMap = l_landlordLease.createLeaseMap( Long.MAX_VALUE );
					}
					else
					{
						l_LandlordLeaseMap.put( l_landlordLease, new Long( Long.MAX_VALUE ) );
					}
					numChannelsToUnregister++;
				}
			}
		}
		if( s_logger.isLoggable( Level.FINE ) )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( "Removing channel listeners for " );
			sb.append( numRequestedChannels );
			sb.append( " channel(s) (" );
			sb.append( numNullChannels );
			sb.append( " are null, " );
			sb.append( numUnknownChannels );
			sb.append( " are unknown)" );
			sb.append( " Actually cancelling " );
			sb.append( numChannelsToUnregister );
			sb.append( " channel(s)" );
			s_logger.fine( sb.toString() );
		}

		//	no known lease to cancel
		if( l_LandlordLeaseMap == null )
		{
			return;
		}

		try
		{
			l_LandlordLeaseMap.cancelAll();
		}
		catch( LeaseMapException lme )
		{
			//	some leases could not be cancelled; the local maps are cleaned up below anyway
		}
		catch( Exception e )
		{
			//	nothing to do really - the local maps are cleaned up below anyway
		}

		// Second pass over the now filtered list. Membership is checked again because another
		// thread may have removed entries while the lock was released.
		synchronized( this )
		{
			//	forget the remaining requested channels
			for( Iterator< UMMDID > it = in_channelIDs.iterator(); it.hasNext(); )
			{
				UMMDID l_channelID = it.next();

				if( l_channelID == null )
				{
					continue;
				}

				if( m_mapChannels.containsKey( l_channelID ) == false )
				{
					continue;
				}

				Lease l_landlordLease = (LandlordLease)m_mapChannels.get( l_channelID );
				if( m_mapLeases != null )
				{
					m_mapLeases.remove( l_landlordLease );
				}
				m_mapChannels.remove( l_channelID );
			}
		}

		s_logger.fine( "BatchedRemove: We now know about " + m_mapChannels.size() + " registered channel(s)" );
	}

	public boolean
	isChannelIdRegistered( final UMMDID in_channelID )
	{
		if( in_channelID == null )
		{
			s_logger.warning( "Received invalid parameter: in_channelID is null, returning false" );
			return false;
		}

		synchronized( this )
		{
			return m_mapChannels.containsKey( in_channelID );
		}
	}

	@Override
	public String
	toString()
	{
		// Example output: "3  channels to register/3 registered channels."
		final StringBuffer description = new StringBuffer( m_mapChannels.size() + "  channels to register/" );
		if( m_mapLeases == null )
		{
			description.append( "0" );
		}
		else
		{
			description.append( m_mapLeases.size() );
		}
		description.append( " registered channels." );
		return description.toString();
	}

}
