/*
 * Holds the identity, descriptive text, polling interval and HTTP debug flag that BaseAdapter uses
 * to register and poll. setId is the only mutator, so clone gives a copy whose id can change
 * independently.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework;

import java.util.concurrent.TimeUnit;

/**
 * Describes the adapter and provides values required to initialise the adapter
 *
 */
public class AdapterDescriptor implements Cloneable
{
    private String id;
    private int pollingInterval;
    private String name;
    private String type;
    private String description;
    private boolean httpDebug;

    public AdapterDescriptor(String id, String rqmAdapterName, String type,
            String description, int pollingInterval, boolean httpDebug) {
        this.id = id;
        this.name = rqmAdapterName;
        this.type = type;
        this.description = description;
        this.pollingInterval = pollingInterval;
        this.httpDebug = httpDebug;
    }

    /**
     * Builds a new instance through the constructor. The fields are Strings, an int and a boolean,
     * so the copy shares nothing mutable with this one.
     */
    @Override
    public AdapterDescriptor clone() {
        AdapterDescriptor clone = new AdapterDescriptor(id, name, type, description, pollingInterval,
                                            httpDebug);
        return clone;
    }

    /**
     * The stored interval is always paired with SECONDS from getPollingTimeUnit, so a value of 30
     * means a 30-second delay between polls.
     */
    public long getPollingPeriod()
    {
        return pollingInterval;
    }

    public TimeUnit getPollingTimeUnit()
    {
        return TimeUnit.SECONDS;
    }

    public final String getName()
    {
        return name;
    }

    public final String getType()
    {
        return type;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getId()
    {
        return id;
    }

    public final boolean isHttpDebug()
    {
        return httpDebug;
    }

    public void setId(String newAdapterId)
    {
        this.id = newAdapterId;
    }
}
