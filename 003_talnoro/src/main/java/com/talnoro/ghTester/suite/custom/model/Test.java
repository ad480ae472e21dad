/*
 * Model item built from a descriptor with an empty child list, holding a scheduled flag that
 * starts false.
 */
package com.talnoro.ghTester.suite.custom.model;

import java.util.Collections;

public class Test extends Base
{
    private boolean scheduled = false;

    Test( ApplicationModelItemDescriptor descriptor )
    {
        super( descriptor, Collections.emptyList() );
    }

    public boolean isScheduled()
    {
        return scheduled;
    }

    /**
     * Returns the value just stored.
     */
    public boolean setScheduled( boolean scheduled )
    {
        this.scheduled = scheduled;
        return scheduled;
    }

}
