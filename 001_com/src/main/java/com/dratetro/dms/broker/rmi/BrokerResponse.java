package com.dratetro.dms.broker.rmi;

import com.dratetro.dms.utils.DMSResult;

import java.io.Serializable;

/**
 * The answer of the broker to one remote call: the call's result and its arguments as the
 * broker left them, so the caller can take over the out-parameters.
 */
public class BrokerResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private DMSResult m_dmsResult = null;
    private Object[] m_arguments = null;

    public BrokerResponse()
    {
    }

    public BrokerResponse( DMSResult dmsResult )
    {
        m_dmsResult = dmsResult;
    }

    public DMSResult getDMSResult()
    {
        return m_dmsResult;
    }

    public Object[] getArguments()
    {
        return m_arguments;
    }

    public void setArguments( Object[] arguments )
    {
        m_arguments = arguments;
    }
}
