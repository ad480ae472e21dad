/*
 * Holds one profile's time units, delay distribution, base date and ordered phases, and moves them
 * to and from a Config tree. Saving writes the scalar settings as top-level keys and each phase as
 * a child named phase, with one key per set parameter. Restoring reads them back, falls back to
 * defaults for missing or unknown names, and replaces the phase list. getEndTme derives the end
 * from the base date plus the phase durations.
 */
package com.talnoro.ghTester.resources.perfprofile;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.perfprofile.PerformanceProfileResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Defines a performance profile: its time units, delay distribution, base
 * time and phases.
 * </p>
 *
 */
public class PerformanceProfileResource extends AbstractEditableResource
{
    /**
     * Written on a phase child only when it has no parameter, so the child still carries content.
     */
    private static final String EXISTS = "exists";

    private static final String PHASE = "phase";

    private static final String DELAY_DISTRIBUTION = "delayDistribution";

    private static final String TIME_UNITS = "timeUnits";

    private static final String BASE_DATE = "baseDate";

    private static final long serialVersionUID = 1L;
    public static final String TEMPLATE_TYPE = "performance_profile_resource";

    private TimeUnits timeUnits = TimeUnits.getDefault();

    private DelayDistributions delayDistribution = DelayDistributions.getDefault();

    /**
     * Final and changed only through clear and addAll, so the view returned by getPhases stays in
     * step after setPhases.
     */
    private final List<PerformanceProfilePhase> phases = new ArrayList<PerformanceProfilePhase>();

    /**
     * Holds the instance's creation time until setBaseTime or a restore replaces it.
     */
    private Date baseDate = new Date();

    public PerformanceProfileResource(Project project)
    {
        super(project);
    }

    @Override
    public EditableResource create(Project project)
    {
        return new PerformanceProfileResource(project);
    }

    @Override
    public String getType()
    {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion()
    {
        return "1.0";
    }

    @Override
    public void saveResourceState(Config config)
    {
        config.set("_version", getVersion());
        config.set(TIME_UNITS, timeUnits.name());
        config.set(DELAY_DISTRIBUTION, delayDistribution.name());
        // Stored as epoch milliseconds. Restore reads it with getLong and a fallback of 0, so a
        // missing key yields the epoch start.
        config.set(BASE_DATE, baseDate.getTime());

        for (PerformanceProfilePhase phase : phases)
        {
            boolean parameterSet = false;

            Config phaseConfig = config.createNew(PHASE);

            // Walking values() writes only the non-null parameters, in declaration order, each as
            // its toString text.
            for (DistributionConfiguration parameter : DistributionConfiguration.values())
            {
                Object value = phase.getConfiguration(parameter);
                if (value != null)
                {
                    phaseConfig.set(parameter.name(), value.toString());

                    parameterSet = true;
                }
            }

            // mark empty phases so they are still persisted
            if (!parameterSet)
            {
                phaseConfig.set(EXISTS, true);
            }

            config.addChild(phaseConfig);
        }
    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context)
    {
        long baseTimeValue = config.getLong(BASE_DATE, 0);
        try {
            baseDate = new Date(baseTimeValue);
        } catch (Exception e) {
            baseDate = new Date();
        }

        String timeUnitValue = config.getString(TIME_UNITS);
        try {
            // valueOf throws for a null or unrecognised name, and that case drops to the default
            // here. The distribution below is handled the same way.
            timeUnits = TimeUnits.valueOf(timeUnitValue);
        } catch (Exception e) {
            timeUnits = TimeUnits.getDefault();
        }

        String delayValue = config.getString(DELAY_DISTRIBUTION);
        try {
            delayDistribution = DelayDistributions.valueOf(delayValue);
        } catch (Exception e) {
            delayDistribution = DelayDistributions.getDefault();
        }

        // Clearing first makes restore replace, not append to, any phases already held.
        phases.clear();

        for (Config phaseConfig : config.getChildrenCalled(PHASE))
        {
            Map<DistributionConfiguration, Object> parameters = new HashMap<DistributionConfiguration, Object>();

            for (DistributionConfiguration param : DistributionConfiguration.values())
            {
                // Each parameter's declared type picks the typed read, so DURATION, MIN and MAX
                // come back as Long and COMMENT as String.
                if (param.getType() == Long.class)
                {
                    // Long.MIN_VALUE marks an absent key, so that parameter stays out of the map
                    // and getConfiguration returns null for it.
                    long value = phaseConfig.getLong(param.name(), Long.MIN_VALUE);
                    if (value != Long.MIN_VALUE)
                    {
                        parameters.put(param, value);
                    }
                }
                else if (param.getType() == String.class)
                {
                    String value = phaseConfig.getString(param.name(), null);
                    if (value != null)
                    {
                        parameters.put(param, value);
                    }
                }
            }

            // A child saved with only the exists marker matches no parameter and gives a phase
            // with an empty map.
            PerformanceProfilePhase phase = new PerformanceProfilePhase(parameters);
            phases.add(phase);
        }
    }

    @Override
    public boolean hasResourceViewer()
    {
        return true;
    }

    @Override
    public ResourceViewer<PerformanceProfileResource> getResourceViewer()
    {
        return new PerformanceProfileResourceEditor(this);
    }

    public TimeUnits getTimeUnits()
    {
        return timeUnits;
    }

    public void setTimeUnits(TimeUnits timeUnits)
    {
        this.timeUnits = timeUnits;
    }

    public DelayDistributions getDelayDistribution()
    {
        return delayDistribution;
    }

    public void setDelayDistribution(DelayDistributions delayDistribution)
    {
        this.delayDistribution = delayDistribution;
    }

    public List<PerformanceProfilePhase> getPhases()
    {
        return Collections.unmodifiableList(phases);
    }

    public void setPhases(List<PerformanceProfilePhase> phases)
    {
        // Copies the given entries into the owned list rather than keeping the caller's list.
        this.phases.clear();
        this.phases.addAll(phases);
    }

    public Date getBaseTime()
    {
        return baseDate;
    }

    public Date getEndTme()
    {
        long totalTime = 0;
        for (PerformanceProfilePhase phase : phases)
        {
            // Durations are added straight onto the base millisecond value. For example, a base of
            // 1000 with phases of 500 and 250 gives an end of 1750.
            totalTime += (Long) phase.getConfiguration(DistributionConfiguration.DURATION);
        }

        return new Date(baseDate.getTime() + totalTime);
    }

    public void setBaseTime(Date baseDate)
    {
        this.baseDate = baseDate;
    }
}
