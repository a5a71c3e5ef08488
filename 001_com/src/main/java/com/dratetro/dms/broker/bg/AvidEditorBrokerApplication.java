package com.dratetro.dms.broker.bg;

import com.dratetro.dms.broker.application.BrokerApplication;
import com.dratetro.dms.broker.application.BrokerWindow;

public class AvidEditorBrokerApplication extends BrokerApplication
{
	public AvidEditorBrokerApplication()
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
		new AvidEditorBrokerApplication();
	}
}
