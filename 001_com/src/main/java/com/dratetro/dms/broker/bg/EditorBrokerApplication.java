/*
 * Broker application whose main only constructs it, passing true to BrokerApplication. Its
 * InitializeBrokerWindow override builds its own window class and hands it to initializeAutoPurge.
 */
package com.dratetro.dms.broker.bg;

import com.dratetro.dms.broker.application.BrokerApplication;
import com.dratetro.dms.broker.application.BrokerWindow;

public class EditorBrokerApplication extends BrokerApplication
{
	public EditorBrokerApplication()
	{
		super(true);
	}

	@Override
	protected void InitializeBrokerWindow()
	{
		BrokerWindow window = new AvidEditorBrokerWindow();
		initializeAutoPurge(window);
	}

	public static void main(String[] args)
	{
		new EditorBrokerApplication();
	}
}
