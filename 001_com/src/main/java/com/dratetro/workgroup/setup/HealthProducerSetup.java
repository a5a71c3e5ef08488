package com.dratetro.workgroup.setup;

/**
 * The health status providers of the process.
 */
public class HealthProducerSetup
{
    HealthProducerSetup()
    {
    }
}
