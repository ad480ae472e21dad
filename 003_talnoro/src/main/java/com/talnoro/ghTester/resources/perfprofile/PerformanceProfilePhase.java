package com.talnoro.ghTester.resources.perfprofile;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * A phase of a {@link PerformanceProfileResource}, holding the values of its
 * distribution configuration parameters.
 * </p>
 *
 */
public final class PerformanceProfilePhase
{
    /**
     * Holds only the parameters that were set; getConfiguration returns null for any other.
     */
    private final Map<DistributionConfiguration, Object> configuration = new HashMap<DistributionConfiguration, Object>();

    /**
     * Copies the entries, so later changes to the caller's map do not affect this phase.
     */
    public PerformanceProfilePhase( Map<DistributionConfiguration, Object> configuration )
    {
        this.configuration.putAll(configuration);
    }

    public Object getConfiguration( DistributionConfiguration config )
    {
        return this.configuration.get(config);
    }

}
