/*
 * Holds a modify-task action's settings: the ID of the linked retrieve-task action, a lock option
 * and a task data tree. They are saved to and restored from a Config. The linked ID and lock
 * option use fixed keys, while the task data is written as an unnamed child and read back from the
 * first child found. The tree is created on first access, and an unreadable lock option falls back
 * to Keep.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.bpm.core.BPMPropertiesBase;
import com.talnoro.ghTester.bpm.gui.BPMMessageFieldNodeFactory;
import com.talnoro.ghTester.bpm.model.BPMTaskLockOption;

import java.util.Iterator;

/**
 * The properties of a Modify Task action.
 *
 */
public class ProcessTaskProperties extends BPMPropertiesBase {
    
    private static final String LINKED_ACTION = "linkedAction";
    private static final String LOCK_OPTION = "changeOption";
    
    private MessageFieldNode m_taskData;
    /**
     * Null means no retrieve-task action is linked, which ProcessTaskActionDefinition reports as a
     * compile error.
     */
    private String m_linkedRetrieveTaskActionDefinitionID = null;
    
    private BPMTaskLockOption m_lockOption = BPMTaskLockOption.Keep;
    
    public MessageFieldNode getTaskData() {
        if (m_taskData == null) {
            m_taskData = BPMMessageFieldNodeFactory.createOutputNode();
        }
        return m_taskData;
    }

    public BPMTaskLockOption getLockOption() {
        return m_lockOption;
    }

    /**
     * @see com.talnoro.config.ConfigPersistent#saveState(com.talnoro.config.Config)
     */
    @Override
    public void saveState(Config config) {
        
        // May be written as null when no action has been linked.
        config.set(LINKED_ACTION, getLinkedRetrieveTaskActionDefinitionID());
        
        
        // Written with toString and read back with valueOf, so the two stay in step only while
        // toString yields the constant's name.
        config.set(LOCK_OPTION, getLockOption().toString());
        
        // The child has no name, and restoreState takes the first child by position, so it must
        // remain the first child this method adds.
        Config msgConfig = config.createNew();
        MessageFieldNodeConfigSerializer.saveState(getTaskData(), msgConfig);
        config.addChild(msgConfig);

    }

    
    public void setTaskData(MessageFieldNode caseData) {
        m_taskData = caseData;
    }
    
    public void setLockOption(BPMTaskLockOption lockOption) {
        m_lockOption = lockOption;
    }

    /**
     * @see com.talnoro.config.ConfigPersistent#restoreState(com.talnoro.config.Config)
     */
    @Override
    public void restoreState(Config config) {
        
        setLinkedRetrieveTaskActionDefinitionID(config.getString(LINKED_ACTION));
        
        BPMTaskLockOption changeOption = null;
        // A missing key or unknown name makes valueOf throw, IllegalArgumentException or
        // NullPointerException for null; it is caught, changeOption stays null and the next step
        // falls back to Keep.
        try {
            changeOption = BPMTaskLockOption.valueOf(config.getString(LOCK_OPTION));
        } catch(Exception e) {
            
        }
        if (changeOption == null) {
            changeOption = BPMTaskLockOption.Keep;
        }
        setLockOption(changeOption);
        
        Iterator<Config> i = config.getChildren().iterator();
        // With no children the current task data is kept; otherwise the first child is restored
        // into a fresh node that then replaces it.
        if (i.hasNext()) {
            MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
            DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
            MessageFieldNodeConfigSerializer.restoreState(node, i.next(), msgContext);
            setTaskData(node);
        }
    }


    /**
     * Access to the linked ID
     * @return the ID of the linked retrieve task action
     */
    public String getLinkedRetrieveTaskActionDefinitionID() {
        return m_linkedRetrieveTaskActionDefinitionID;
    }

    /**
     * Store the linked ID of the retrieve task action
     * @param linkedRetrieveTaskActionDefinitionID
     */
    public void setLinkedRetrieveTaskActionDefinitionID(String linkedRetrieveTaskActionDefinitionID) {
        this.m_linkedRetrieveTaskActionDefinitionID = linkedRetrieveTaskActionDefinitionID;
    }

}
