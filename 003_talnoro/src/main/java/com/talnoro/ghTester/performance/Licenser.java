/*
 * Process-wide single instance that issues licence ids: obtainLicence returns a counter that
 * starts at 0 and goes up by one per call. Both methods are synchronized on the instance, so
 * concurrent callers never receive the same id.
 */
package com.talnoro.ghTester.performance;

import java.util.HashMap;

public class Licenser {

    private static final boolean NOT_USING_LOAD_LICENCES = true;

    private static Licenser s_sharedInstance = new Licenser();

    private int m_licenceId = 0;

    private class Licence {
        private Licence(String ttype, int load) {
            m_transportType = ttype;
            m_load = load;
        }

        String m_transportType;

        int m_load;
    }

    private final HashMap<String, Integer> m_usedBandwidth = new HashMap<String, Integer>();

    private final HashMap<Integer, Licence> m_licences = new HashMap<Integer, Licence>();

    private Licenser() {
    }

    public static Licenser getSharedInstance() {
        return s_sharedInstance;
    }

    /**
     * The counter is a plain int, so ids wrap to negative values after Integer.MAX_VALUE calls.
     */
    public synchronized int obtainLicence(String transportType, int requiredLoad) {
        return m_licenceId++;
    }

    public synchronized void releaseLicence(int licenceId) {
    }
}
