package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.compilation.EditableResourceReferenceFetcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SleepActionProperties;

/**
 * A representation of the resolution of an operation against a stub or a live
 * system. This is designed to be immutable.
 */
public class DependencyResolution {

    private final String m_stubID;
    private final SleepActionProperties m_rtProps;
    private final String m_runOnEngineResourceId;

    /**
     *
     * @param stubID
     *            this should be a unique identifier of the stub
     * @param rtProps
     *            this is optional as if null it represents no override
     * @param runOnEngineResourceId
     *            This is the engine resource ID that this test will be run on
     */
    public DependencyResolution(String stubID,
            SleepActionProperties rtProps,
            String runOnEngineResourceId) {
        super();
        this.m_stubID = stubID;
        this.m_rtProps = rtProps;
        this.m_runOnEngineResourceId = runOnEngineResourceId;
    }

    public final String getStubID() {
        return m_stubID;
    }

    public final SleepActionProperties getOverridingResponseTimesProperties() {
        return m_rtProps;
    }

    public final String getRunOnEngineResourceId() {
        return m_runOnEngineResourceId;
    }

    public final boolean isLiveSystem() {
        if (m_stubID == null) {
            return true;
        }

        return false;
    }

    public EditableResource resolveStubResource(EditableResourceReferenceFetcher fetcher) {
        // For the live system this passes a null ID to the fetcher.
        return fetcher.fetchEditableResource(m_stubID);
    }

    /**
     * Only the stub ID counts. Two resolutions with the same stub but different response-time
     * overrides or engines are equal. A null stub hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_stubID == null) ? 0 : m_stubID.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain
        // DependencyResolution.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DependencyResolution other = (DependencyResolution) obj;
        if (m_stubID == null) {
            if (other.m_stubID != null) {
                return false;
            }
        } else if (!m_stubID.equals(other.m_stubID)) {
            return false;
        }
        return true;
    }
}
