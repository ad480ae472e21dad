/*
 * Names the parameters a profile phase can hold, each with a display name and the value type it
 * must have. Restore uses getType to read Long values with getLong and String values with
 * getString.
 */
package com.talnoro.ghTester.resources.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;

public enum DistributionConfiguration
{
    DURATION(        GHMessages.DistributionConfiguration_duration,  Long.class),
    MIN(            GHMessages.DistributionConfiguration_minDelay,  Long.class),
    MAX(            GHMessages.DistributionConfiguration_maxDelay,  Long.class),
    COMMENT(        GHMessages.DistributionConfiguration_comment,   String.class);

    private String translatedName;
    private Class type;

    private DistributionConfiguration( String name, Class type ) {
        this.translatedName = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return translatedName;
    }

    public Class getType()
    {
        return type;
    }

}
