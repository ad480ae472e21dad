package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * A viewer for the relationships between Monitorable Components and the probes that can be used to gather data from them.
 * The tree is a two-level select-able list of probes grouped by monitorable components.
 */
public class ProbeTree extends JTree {
    private final Project m_project;
    private final List<ProbeTreeListener> m_listeners = new ArrayList<ProbeTreeListener>();
    /**
     * Only node changes, such as probe check box edits, reach ProbeTreeListeners. Inserts,
     * removals and structure changes are not forwarded, so a model reload notifies no one.
     */
    private final TreeModelListener m_treeEditedListener = new TreeModelListener() {
        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            fireValueChanged();
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
        }
    };

    /**
     * Construct the tree.
     * @param project The project the test under edit is in.
     * @param monitorableDependencyIDs All of the components which may be monitorable based on dependencies
     */
    public ProbeTree(Project project, List<String> monitorableDependencyIDs) {
        m_project = project;
        installModel(project, monitorableDependencyIDs);
        
        this.setShowsRootHandles(false);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // A negative count never matches a click count, so clicks do not expand or collapse nodes
        // and go to the check box editor instead.
        setToggleClickCount(-1);
        setCellRenderer(new ProbeTreeRenderer(project));

        setCellEditor(new ProbeTreeEditor(project));

        setEditable(true);
        // The tree has only two levels, so expanding everything shows every probe row.
        GeneralGUIUtils.expandAllNodes(this);
        setupKeyHandlers();
        
        this.setRowHeight(18);
    }

    /**
     * Add a listener for the tree.
     * @param l The listener to broadcast to.
     */
    public void addProbeTreeListener(ProbeTreeListener l) {
        // Guarded by the same lock that fireValueChanged holds while it iterates.
        synchronized (m_listeners) {
            m_listeners.add(l);
        }
    }

    /**
     * Remove the listener from the tree.
     * @param l The listener to remove from the tree.
     */
    public void removeProbeTreeListener(ProbeTreeListener l) {
        synchronized (m_listeners) {
            m_listeners.remove(l);
        }
    }
    
    public void updateModel(final List<String> dependentInfrastructureIDs) {
        // The model must be rebuilt on the event dispatch thread. Other threads wait until the
        // rebuild has finished.
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdateModel(dependentInfrastructureIDs);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        doUpdateModel(dependentInfrastructureIDs);
                    }            
                });
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller. The model may not have been
                // rebuilt.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }
    
    /**
     * Reload the data model. The model should contain all of the requested dependencies, even if none
     * are selected.
     *  
     * @param dependentInfrastructureIDs Component IDs to build the model from
     */
    private void doUpdateModel(List<String> dependentInfrastructureIDs) {
        // Current selections are captured before the model is replaced. Components missing from
        // the new list are dropped.
        Map<String, List<ProbeResourceReference>> usage = getValue();
        usage.keySet().retainAll(dependentInfrastructureIDs);
        installModel(m_project, dependentInfrastructureIDs);
        // Re-applying restores ticks only for probes that still exist under the kept components.
        setValue(usage);
        GeneralGUIUtils.expandAllNodes(this);
    }
    
    public Map<String, List<ProbeResourceReference>> getValue() {
        return getProbeTreeModel().getUsages();
    }

    public void setValue(Map<String, List<ProbeResourceReference>> probeUsageMap) {
        if (probeUsageMap != null) {
            for (Entry<String, List<ProbeResourceReference>> entry : probeUsageMap.entrySet()) {
                String infrastructureID = entry.getKey();
                for (ProbeResourceReference probeResourceReference : entry.getValue()) {
                    getProbeTreeModel().setUsage(infrastructureID, probeResourceReference, true);
                }
            }
        }
    }
    
    /**
     * Install a model in to the object.
     * @param project The project the test under edit is in.
     * @param monitorableDependencyIDs The monitorable components that the model needs to setup for.
     */
    private void installModel(Project project, List<String> monitorableDependencyIDs) {
        // Detaching stops the old model from firing valueChanged. JTree starts with a default
        // model, so this also runs on the first install.
        if(getModel() != null) {
            getModel().removeTreeModelListener(m_treeEditedListener);
        }
        setModel(new ProbeTreeModel(new ProbeUsageModel(project, monitorableDependencyIDs)));
        getModel().addTreeModelListener(m_treeEditedListener);
    }

    /**
     * Fire a change for the listeners.
     */
    private void fireValueChanged() {
        // Listeners run on the calling thread while the lock is held. A listener must not add or
        // remove listeners from valueChanged, since the list is being iterated.
        synchronized (m_listeners) {
            for (ProbeTreeListener l : m_listeners) {
                l.valueChanged();
            }
        }
    }
    
    /**
     * Get the tree model used by this view.
     * @return The model for the tree.
     */
    private ProbeTreeModel getProbeTreeModel() {
        return ((ProbeTreeModel)(getModel()));
    }

    /**
     * When the tree is editing we want the entered key to stop the editing and then handle the
     * keys usual function
     * 
     * @param keyStroke The keystroke that stops the editing
     */
    private void setupStopEditAction(KeyStroke keyStroke) {
        // The binding is read from the tree's focused map but written to the ancestor map, so the
        // key still works while the editor has focus.
        InputMap editorInputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        InputMap treeInputMap = getInputMap(WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();

        Object key = treeInputMap.get(keyStroke);
        if (key != null) {
            // The wrapper ends editing first, so the check box value is committed before the
            // selection moves.
            final Action a = actionMap.get(key);
            actionMap.put(key, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // make the editor move up or down
                    if (isEditing()) {
                        stopEditing();
                    }
                    a.actionPerformed(e);
                }
            });
        }
        // With no tree binding the key is null, and that removes any ancestor binding for the
        // keystroke.
        editorInputMap.put(keyStroke, key);
    }

    /**
     * Register all key handlers.
     */
    private void setupKeyHandlers() {
        setupStopEditAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        setupStopEditAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        
        InputMap treeInputMap = getInputMap(WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();

        Action toggleSelected = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing unless a probe row is selected.
                getProbeTreeModel().toggleUsage(getSelectionPath());
            }
        };
        // The action object is used as its own key in the action map.
        actionMap.put(toggleSelected, toggleSelected);
        treeInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), toggleSelected);
    }
}
