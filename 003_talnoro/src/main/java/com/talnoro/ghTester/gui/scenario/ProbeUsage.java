/*
 * Pairs a probe resource reference, fixed at construction, with a use flag that can be changed
 * later through setUse.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.probe.model.ProbeResourceReference;

public class ProbeUsage {
    
    private final ProbeResourceReference m_probeResourceReferenece;
    /**
     * The only mutable state; the reference stays final.
     */
    private boolean m_use;
    
    public ProbeUsage(ProbeResourceReference probeReference, boolean use) {
        m_probeResourceReferenece = probeReference;
        m_use = use;
    }
    
    public ProbeResourceReference getProbeResourceReference() {
        return m_probeResourceReferenece;
    }
    
    public boolean isUse() {
        return m_use;
    }
    
    public void setUse(boolean use) {
        m_use = use;
    }
}
