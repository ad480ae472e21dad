package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.Type;

import org.apache.commons.lang.ObjectUtils;

/**
 * Represents a single column when defining an expected result set.
 */
public final class TableColumn {
    /** A name for this column. */
    private String m_columnName;
    /** The expected type of this column. */
    private Type m_columnType;
    /** The message field node representing this column. */
    private final TableColumnMessageFieldNode m_columnMessageFieldNode;

    /**
     * Create a new TableColumn.
     *
     * @param columnName  the name of the column
     * @param columnType  the type of the column.
     */
    public TableColumn(String columnName, Type columnType) {
        this(columnName, columnType, null);
    }

    /**
     * Construct a table column from a Config.
     *
     * @param columnName the name of the column
     * @param columnType the type of the column
     * @param config     the config to restore it from
     */
    public TableColumn(String columnName, Type columnType, Config config) {
        m_columnName = columnName;
        m_columnType = columnType;
        // The node gets the same name and type. A non-null config restores its saved state.
        m_columnMessageFieldNode = new TableColumnMessageFieldNode(columnName, columnType, config);
    }

    /**
     * Get the column name.
     *
     * @return the name
     */
    public String getColumnName() {
        return m_columnName;
    }

    /**
     * Set the column name.
     *
     * @param columnName the new name.
     */
    public void setColumnName(String columnName) {
        m_columnName = columnName;
        if(m_columnMessageFieldNode != null) {
        	m_columnMessageFieldNode.setName(columnName);
        }
    }

    /**
     * Get the type of the column.
     *
     * @return the type
     */
    public Type getColumnType() {
        return m_columnType;
    }

    /**
     * Set the type of the column.
     *
     * @param columnType the new type.
     */
    public void setColumnType(Type columnType) {
        // Only the field changes; the node keeps the type given at construction.
        m_columnType = columnType;
    }

    /**
     * Get the message node for this column.
     *
     * @return the node.
     */
    public MessageFieldNode getColumnValidationNode() {
        return m_columnMessageFieldNode;
    }

    /**
     * Process the given value with this column's field actions.
     */
    public void process(Object currentValue, Type fromType, TagDataStore tds, FieldActionProcessingContext context, ActionResultCollection results) {
    	// A fresh node wraps the actual value so the column's field actions can compare it against
    	// the column node. Null is flagged explicitly so a null value is distinguishable from an
    	// empty one.
    	MessageFieldNode compareNode = MessageFieldNodes.create();
    	compareNode.setValue( currentValue, fromType );
    	compareNode.setIsNull( currentValue == null );
        m_columnMessageFieldNode.getFieldActionGroup().process(context, results, m_columnMessageFieldNode, compareNode);
	}

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TableColumn) {
            // Equality uses the name only, ignoring type and actions. Two columns with null names
            // are equal.
            return ObjectUtils.equals(getColumnName(), ((TableColumn) obj).getColumnName());
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // This returns null when the name is null.
        return getColumnName();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // This is consistent with equals: it uses the name only, and 0 for a null name.
        return getColumnName() == null ? 0 : getColumnName().hashCode();
    }

    /**
     * Save the state of this object to a config.
     *
     * @param config the config to save to.
     */
    public void saveState(Config config) {
        // Only the node is written. The name and type are not saved by this method.
        MessageFieldNodeConfigSerializer.saveState(m_columnMessageFieldNode, config);
    }

}
