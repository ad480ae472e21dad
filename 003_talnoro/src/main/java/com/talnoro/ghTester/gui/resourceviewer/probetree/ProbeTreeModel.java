/*
 * Presents a ProbeUsageModel as a two-level Swing tree without separate node objects. The
 * ProbeUsageModel itself is the root, monitorable component ID strings are its children, and each
 * ID's ProbeUsage entries are the leaves. Each TreeModel method picks its branch by node identity
 * or type. The use flags live on the shared ProbeUsage objects, so getUsages, setUsage, editor
 * commits and keyboard toggles all read or write that one state. Edits and toggles fire
 * node-changed events.
 */
package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.gui.scenario.ProbeUsage;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class ProbeTreeModel extends DefaultTreeModel {
    private final ProbeUsageModel m_dataModel;

    public ProbeTreeModel(ProbeUsageModel dataModel) {
        // A null root is harmless here because getRoot is overridden to return the data model
        // instead.
        super(null);
        m_dataModel = dataModel;
    }
    
    /**
     * Build a map of usage between monitorable components and probes that use these.
     * @return The monitorable components and the probe references that they use keyed by the monitorable component IDs. 
     */
    public Map<String, List<ProbeResourceReference>> getUsages() {
        // Only components with at least one used probe get an entry. Components whose usage list
        // is null or has nothing in use are left out, so an empty map means nothing is selected.
        Map<String, List<ProbeResourceReference>> ret = new HashMap<String, List<ProbeResourceReference>>();
        for(String monitorableID : m_dataModel.getMonitorableComponentIDs()) {
            List<ProbeUsage> probeUsages = m_dataModel.getProbeUsagesForLogicalComponentID(monitorableID);
            if(probeUsages == null) {
                continue;
            }
            List<ProbeResourceReference> usedProbes = new ArrayList<ProbeResourceReference>();
            for(ProbeUsage probeUsage : probeUsages) {
                if(probeUsage.isUse()) {
                    usedProbes.add(probeUsage.getProbeResourceReference());
                }
            }
            if(!usedProbes.isEmpty()) {
                ret.put(monitorableID, usedProbes);
            }
        }
        return ret;
    }
    
    /**
     * Matches by equals on the reference and updates only the first match. An unknown component ID
     * or reference is ignored. No event is fired here; toggleUsage fires its own.
     */
    public void setUsage(String infrastructureID, ProbeResourceReference probeResourceReference, boolean use) {
        List<ProbeUsage> usages = m_dataModel.getProbeUsagesForLogicalComponentID(infrastructureID);
        if(usages != null) {
            for(ProbeUsage usage: usages) {
                if (usage.getProbeResourceReference().equals(probeResourceReference)) {
                    usage.setUse(use);
                    break;
                }
            }
        }
    }
    
    @Override
    public Object getRoot() {
        return m_dataModel;
    }
    
    @Override
    public Object getChild(Object parent, int index) {
        // The root is checked first. After that, any String parent is treated as a component ID.
        if(parent.equals(m_dataModel)) {
            return m_dataModel.getMonitorableComponentIDs().get(index);
        } else if(parent instanceof String) {
            List<ProbeUsage> probeUsages = m_dataModel.getProbeUsagesForLogicalComponentID(parent.toString());
            if(probeUsages != null) {
                return probeUsages.get(index);
            }
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if(parent.equals(m_dataModel)) {
            return m_dataModel.getMonitorableComponentIDs().size();
        } else if(parent instanceof String) {
            List<ProbeUsage> probeUsages = m_dataModel.getProbeUsagesForLogicalComponentID(parent.toString());
            if(probeUsages != null) {
                return probeUsages.size();
            }
        }
        return 0;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if(parent.equals(m_dataModel)) {
            return m_dataModel.getMonitorableComponentIDs().indexOf(child);
        } else if(parent instanceof String) {
            List<ProbeUsage> probeUsages = m_dataModel.getProbeUsagesForLogicalComponentID(parent.toString());
            if(probeUsages != null) {
                return probeUsages.indexOf(child);
            }
        } 
        return 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only ProbeUsage nodes are leaves, so a component with no probes still shows as a branch
        // with zero children.
        return node instanceof ProbeUsage;
    }
    
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        if (path.getLastPathComponent() instanceof ProbeUsage) {
            ProbeUsage usage = (ProbeUsage) path.getLastPathComponent();
            // Expects the Boolean produced by ProbeTreeEditor.getCellEditorValue; unboxing it
            // fails on null.
            usage.setUse( (boolean) ((Boolean) newValue));
            // This change event is what ProbeTree listens for to raise its valueChanged callbacks.
            fireTreeNodesChanged(this,
                path.getPath(), new int[]{getIndexOfChild(getRoot(), path
                    .getLastPathComponent())}, new Object[]{path
                    .getLastPathComponent()});
        }
    }

    public void toggleUsage(TreePath selectionPath) {
        // Does nothing when no row is selected or when the selection is a component row.
        if (selectionPath != null && selectionPath.getLastPathComponent() instanceof ProbeUsage) {
            ProbeUsage pu = (ProbeUsage) selectionPath.getLastPathComponent();
            ProbeResourceReference ref = pu.getProbeResourceReference();
            // In the two-level layout, the parent path ends in the component ID string, which
            // setUsage needs for its lookup.
            setUsage((String)selectionPath.getParentPath().getLastPathComponent(), ref, !pu.isUse());
            // Null indices still count as a nodes-changed notification, so tree listeners are told
            // of the toggle.
            fireTreeNodesChanged(pu, selectionPath.getPath(), null, null);

        }        
    }
}
