package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.type.Type;

import java.util.Iterator;

/**
 * Represents a single cell of data when defining an expected result set.
 */
public class TableCell {
    /** The data node. */
    private final TableCellMessageFieldNode m_node = new TableCellMessageFieldNode();

    /**
     * @param value
     *                the expected value of the cell, or null for a null cell.
     * @param ofType
     *                the type of the value.
     */
    public TableCell(Object value, Type ofType) {
        m_node.setExpression(value, ofType);
        // A null cell drops every action of action type 0 from the group's type-1 actions and is
        // flagged as null.
        if (value == null) {
            // get all the existing field actions of type 1 for the node
            for (Iterator<FieldAction> iterator = m_node.getFieldActionGroup().getActionsOfType(1).iterator(); iterator.hasNext();) {
                FieldAction fa = iterator.next();
                // remove the actions of action type 0
                if (fa.getActionType() == 0) {
                    // Removal goes through the iterator so the loop does not fail with a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }
            m_node.setIsNull(true);
        }
    }

    /**
     *
     * Restore from a config.
     *
     * @param config
     *                configuration to restore from
     */
    public TableCell(Config config) {
        // The node starts from its default constructor and then takes everything from the config.
        restoreState(config);
    }

    public void setName(String name) {
        m_node.setName(name);
    }

    public String getName() {
        return m_node.getName();
    }

    public TableCellMessageFieldNode getCellValidationNode() {
        return m_node;
    }

    /**
     * Saves the state of this class as a Config object.
     *
     * @param config
     *                the Config object to save the state in.
     */
    public void saveState(Config config) {
        // The name is cleared on the live cell before serialising, so it is never written and
        // stays null afterwards.
        setName( null );

        MessageFieldNodeConfigSerializer.saveState(m_node, config);
    }

    /**
     * Restores the state of this class as a Config object.
     *
     * @param config
     *                the Config object which contains state for this class.
     */
    public void restoreState(Config config) {
        // A default deserialisation context is used.
        DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
        MessageFieldNodeConfigSerializer.restoreState(m_node, config, context);
    }

    public Object getValue() {
        return m_node.getExpression();
    }

    public void setValue(Object value) {
        // The node keeps its current type; only the value changes.
        m_node.setExpression(value, m_node.getType());
    }

    public FieldActionGroup getFieldActionGroup() {
        return m_node.getFieldActionGroup();
    }

    @Override
    public String toString() {
        // A null expression gives an empty string, not "null".
        if( m_node.getExpression() != null ) {
            return String.valueOf(m_node.getExpression());
        }
        return "";
    }

}
