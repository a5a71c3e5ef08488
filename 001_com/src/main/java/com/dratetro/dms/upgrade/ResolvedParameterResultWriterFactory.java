package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.IProfiles;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Profile;

/**
 * Creates the writer that stores the resolved profiles.
 */
public class ResolvedParameterResultWriterFactory {
	/**
	 * The writer of a client's upgrade: profiles go to the broker through its proxy.
	 */
	public static IResolvedParameterResult createResolvedParameterResultWriter(BrokerProxy broker, ConnectionID connectionID) {
		return new ResolvedParameterResultWriter(broker, connectionID);
	}

	/**
	 * The writer of the broker's own upgrade: profiles go straight to the broker, under its
	 * internal connection.
	 */
	public static IResolvedParameterResult createResolvedParameterResultWriter(final IProfiles profiles) {
		return new ResolvedParameterResultWriter() {
			@Override
			protected DMSResult updateProfile(String serviceName, Profile newProfile) {
				return profiles.UpdateProfile(BrokerInternalConnectionID.BROKER_INTERNAL_ID, serviceName,
						newProfile.getName(), newProfile);
			}
		};
	}
}
