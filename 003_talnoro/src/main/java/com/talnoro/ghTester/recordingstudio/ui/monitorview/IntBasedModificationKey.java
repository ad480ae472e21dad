/*
 * Identifies a modification by a single int, so two keys are equal exactly when they hold the same
 * value, and the hash follows that value.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

/**
 * ModificationKey based on an immutable int.
 *
 */
public final class IntBasedModificationKey implements ModificationKey
{
    private final Integer itemIndex;


    public IntBasedModificationKey(int itemIndex)
    {
        this.itemIndex = itemIndex;
    }

    @Override
    public int hashCode()
    {
        return itemIndex.hashCode();
    }


    @Override
    public boolean equals(Object obj)
    {
        // The instanceof test also rejects null and every other key type.
        if(!(obj instanceof IntBasedModificationKey))
            return false;
        return itemIndex.equals(((IntBasedModificationKey)obj).itemIndex);
    }
    
}
