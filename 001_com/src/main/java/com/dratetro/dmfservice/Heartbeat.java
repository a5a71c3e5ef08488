/*
 * Answers every request with the plain-text body ALIVE after the base Restlet handling, giving the
 * service a liveness check.
 */
package com.dratetro.dmfservice;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;

public class Heartbeat extends Restlet
{
    Heartbeat() {}
    
    @Override
    public void handle (Request request, Response response)
    {
        super.handle(request, response);
        response.setEntity("ALIVE", MediaType.TEXT_PLAIN);
    }
}
