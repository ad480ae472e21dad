/*
 * Identifies a modification by a pair of monitor ID and action type, compared by string value. The
 * constructor rejects nulls so hashCode and equals never have to check for them. Matching requires
 * the same concrete class, so even a subclass with equal fields is a different key.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

/**
 * {@link ModificationKey} that relies on the identity of the combination of monitor and actionType.
 *
 */
public class RecordingStudioEventModificationKey implements ModificationKey
{
    private final String monitorId;
    private final String actionType;


    public RecordingStudioEventModificationKey(String monitorId, String actionType)
    {
        if(monitorId == null)
        {
            throw new IllegalArgumentException("@monitorId must be non null.");
        }
        if(actionType == null)
        {
            throw new IllegalArgumentException("@actionType must be non null.");
        }
        this.monitorId = monitorId;
        this.actionType = actionType;
    }

    @Override
    public int hashCode()
    {
        // The hash is 31 * (31 + actionType.hashCode()) + monitorId.hashCode(); for example,
        // hashes of 2 and 3 give 31 * 33 + 3 = 1026.
        final int prime = 31;
        int result = 1;
        result = prime * result + actionType.hashCode();
        result = prime * result + monitorId.hashCode();
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // Comparing exact classes, rather than using instanceof, keeps subclass instances from
        // matching this class.
        if(getClass() != obj.getClass())
            return false;
        RecordingStudioEventModificationKey other = (RecordingStudioEventModificationKey)obj;
        if(!actionType.equals(other.actionType))
            return false;
        if(!monitorId.equals(other.monitorId))
            return false;
        return true;
    }
}
