/*
 * Lists the delay distribution kinds a performance profile can use. Each kind carries a localized
 * display name, a tooltip and the ordered parameters a phase of that kind takes. FIXED takes
 * duration, min and comment, while UNIFORM and GAUSSIAN also take max. toString yields the display
 * name for user-facing lists, while saving uses name().
 */
package com.talnoro.ghTester.resources.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum DelayDistributions
{
    FIXED(            GHMessages.DelayDistributions_fixed,    GHMessages.DelayDistributions_fixedTooltip,
                        DistributionConfiguration.DURATION,
                        DistributionConfiguration.MIN,
                        DistributionConfiguration.COMMENT),

    UNIFORM(            GHMessages.DelayDistributions_uniform,  GHMessages.DelayDistributions_uniformTooltip,
                        DistributionConfiguration.DURATION,
                        DistributionConfiguration.MIN,
                        DistributionConfiguration.MAX,
                        DistributionConfiguration.COMMENT),

    GAUSSIAN(        GHMessages.DelayDistributions_gaussian, GHMessages.DelayDistributions_gaussianTooltip,
                        DistributionConfiguration.DURATION,
                        DistributionConfiguration.MIN,
                        DistributionConfiguration.MAX,
                        DistributionConfiguration.COMMENT);

    private String translatedName;
    private String toolTip;
    private List<DistributionConfiguration> configurations;

    private DelayDistributions( String translatedName, String toolTip, DistributionConfiguration...configurations )
    {
        this.translatedName = translatedName;
        this.toolTip = toolTip;
        // Keeps the parameters in declaration order as a fixed-size list over the varargs array.
        this.configurations = Arrays.asList(configurations);
    }

    @Override
    public String toString() {
        return translatedName;
    }

    public static DelayDistributions getDefault()
    {
        // FIXED is also what a profile restore falls back to when the stored name is missing or
        // unknown.
        return FIXED;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public List<DistributionConfiguration> getConfigurationParameters()
    {
        // Gives a read-only view, so callers cannot change the list that is shared through the
        // enum constant.
        return Collections.unmodifiableList(configurations);
    }

}
