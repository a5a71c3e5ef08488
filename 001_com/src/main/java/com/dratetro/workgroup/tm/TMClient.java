/*
 * Extends Client with one status-list query for an address, bounded by a start date and an end
 * date.
 */
package com.dratetro.workgroup.tm;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public abstract interface TMClient extends Client {
	public abstract List getTransactionStatusList(Client.TransferManagerAddress address, Date startDate, Date endDate) throws IOException;
}
