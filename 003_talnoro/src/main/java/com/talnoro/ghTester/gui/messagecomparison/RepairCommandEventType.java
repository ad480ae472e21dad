/*
 * Value object describing a repair command: a TYPE naming the kind of repair and, optionally, the
 * NodeActionType that triggered it. Instances come only from the two get factories. The
 * single-argument factory leaves the node action type null, so callers of getNodeActionType must
 * allow for null. Each call creates a new object, so compare results by their fields, not by
 * identity.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.node.NodeActionType;

public class RepairCommandEventType {
    
    private final NodeActionType m_nodeActionType;
    
    private final RepairCommandEventType.TYPE m_repairEventType;
    
    public static enum TYPE {
        ENABLE_FIELD_VALIDATION, 
        DISABLE_FIELD_VALIDATION,
        OVERWRITE_EXPECTED_FIELD,
        OVERWRITE_EXPECTED_MESSAGE,
        REPLACE_USING_REGEX,
        REPAIR_PERFORMED_VIA_CONTEXT_MENU;
    };
    
    private RepairCommandEventType(final NodeActionType nodeActionType, 
                                   final RepairCommandEventType.TYPE repairEventType) {
        this.m_nodeActionType = nodeActionType;
        this.m_repairEventType = repairEventType;
    }
    
    public static RepairCommandEventType get(final RepairCommandEventType.TYPE type) {
        return new RepairCommandEventType(null, type);
    }
    
    public static RepairCommandEventType get(final NodeActionType nodeActionType, 
                                             final RepairCommandEventType.TYPE type) {
        return new RepairCommandEventType(nodeActionType, type);
    }
    
    public NodeActionType getNodeActionType() {
        return this.m_nodeActionType;
    }
    
    public RepairCommandEventType.TYPE getRepairCommandEventType() {
        return this.m_repairEventType;
    }
}
