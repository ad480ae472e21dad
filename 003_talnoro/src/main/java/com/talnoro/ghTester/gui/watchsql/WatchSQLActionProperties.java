/*
 * Holds the settings of a SQL watch action: a database server reference, three named field nodes
 * for schema, table and where clause, a list of value field nodes, and timeout base and tolerance
 * strings. saveState writes each part as a named child of the given Config, and restoreState reads
 * those children back. restoreState fills the existing schema, table and where-clause nodes in
 * place and appends the restored value nodes to the current list. The constructor's timeout
 * defaults, "0" and "5000", are the same fallbacks restoreState uses when the keys are absent.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;

import java.util.ArrayList;
import java.util.List;

public class WatchSQLActionProperties {

    /**
     * The config name on which the database server resource id is persisted.
     */
    private static final String         DB_SERVER_ID           = "dbserverid";

    /**
     * Child names that saveState writes and restoreState looks up. Renaming one means configs
     * saved earlier no longer match, so that part keeps its constructor default on restore.
     */
    private static final String         SCHEMA_CONFIG_NAME       = "schema";
    private static final String         TABLE_CONFIG_NAME        = "table";
    private static final String         WHERE_CLAUSE_CONFIG_NAME = "where_clause";
    private static final String         TIMEOUT_CONFIG_NAME      = "timeout";
    private static final String         VALUES_CONFIG_NAME       = "field_values";
    /**
     * Each value node is saved under this name inside the field_values child, and restoreState
     * gathers exactly the children with this name.
     */
    private static final String         VALUE_CONFIG_NAME        = "fv";

    private ResourceReference            dbServerReference;

    private FieldNode                     schemaNode;
    private FieldNode                     tableNode;
    private FieldNode                     whereClauseNode;

    private List<FieldNode>              values;
    /**
     * Kept as text rather than numbers and written unchanged under the keys "base" and "tolerance"
     * of the timeout child.
     */
    private String                       timeout;
    private String                       timeoutTolerance;

    public WatchSQLActionProperties() {
        // With a null reference, getDBServerID returns null until setDBServerReference is called.
        this(null);
    }

    public WatchSQLActionProperties(final ResourceReference dbServerReference) {
        // All three nodes and the value list start non-null, so saveState and restoreState can use
        // them without checks unless a setter later passes null.
        schemaNode = new FieldNode();
        tableNode = new FieldNode();
        whereClauseNode = new FieldNode();
        values = new ArrayList<FieldNode>();
        timeout = "0";
        timeoutTolerance = "5000";
        this.dbServerReference = dbServerReference;

        schemaNode.setName("Schema");
        tableNode.setName("Table");
        whereClauseNode.setName("whereClause");
    }

    /**
     * Returns the resource id of the current server reference, or null when no reference is set.
     */
    public String getDBServerID() {
        if (getDBServerReference() != null) {
            return getDBServerReference().getResourceID();
        } else {
            return null;
        }
    }

    public ResourceReference getDBServerReference() {
        return dbServerReference;
    }

    public void setDBServerReference(final ResourceReference dbServerReference) {
        this.dbServerReference = dbServerReference;
    }

    public FieldNode getSchemaNode() {
        return schemaNode;
    }

    public FieldNode getTableNode() {
        return tableNode;
    }

    public FieldNode getWhereClauseNode() {
        return whereClauseNode;
    }

    public void setSchemaNode(final FieldNode node) {
        this.schemaNode = node;
    }
    
    public void setTableNode(final FieldNode node) {
        this.tableNode = node;
    }
    
    public void setWhereClauseNode(final FieldNode node) {
        this.whereClauseNode = node;
    }

    public void setValues(final List<FieldNode> values) {
        this.values = values;
    }

    public List<FieldNode> getValues() {
        return this.values;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(final String timeout) {
        this.timeout = timeout;
    }

    public String getTimeoutTolerance() {
        return timeoutTolerance;
    }

    public void setTimeoutTolerance(final String timeoutTolerance) {
        this.timeoutTolerance = timeoutTolerance;
    }

    /**
     * Writes children in this order: the server reference (optional), schema, table, where clause,
     * timeout and the value list. The schema, table, where-clause, timeout and value-list children
     * are always added, even when their nodes or the list are empty.
     */
    public void saveState(Config config) {
        if (getDBServerReference() != null) {
            Config dbServerConfig = config.createNew(DB_SERVER_ID);
            getDBServerReference().saveState(dbServerConfig);
            // The server child is attached only when the reference wrote something into it, so an
            // empty reference leaves no dbserverid child and restoreState keeps its current
            // reference.
            if (dbServerConfig.isNotEmpty()) config.addChild(dbServerConfig);
        }

        Config schemaConfig = config.createNew(SCHEMA_CONFIG_NAME);
        MessageFieldNodeConfigSerializer.saveState(schemaNode, schemaConfig);
        config.addChild(schemaConfig);

        Config tableConfig = config.createNew(TABLE_CONFIG_NAME);
        MessageFieldNodeConfigSerializer.saveState(tableNode, tableConfig);
        config.addChild(tableConfig);
        
        Config whereClauseConfig = config.createNew(WHERE_CLAUSE_CONFIG_NAME);
        MessageFieldNodeConfigSerializer.saveState(whereClauseNode, whereClauseConfig);
        config.addChild(whereClauseConfig);

        Config timeoutConfig = config.createNew(TIMEOUT_CONFIG_NAME);
        timeoutConfig.set("base", timeout);
        timeoutConfig.set("tolerance", timeoutTolerance);
        config.addChild(timeoutConfig);

        Config valuesConfig = config.createNew(VALUES_CONFIG_NAME);
        // Each value node becomes one "fv" child, in list order; an empty list still yields an
        // empty field_values child.
        for (FieldNode n : values) {
            Config valueConfig = config.createNew(VALUE_CONFIG_NAME);
            MessageFieldNodeConfigSerializer.saveState(n, valueConfig);
            valuesConfig.addChild(valueConfig);
        }
        config.addChild(valuesConfig);
    }

    /**
     * Any child missing from the config leaves the matching field untouched. For example, a config
     * with no timeout child keeps whatever timeout and tolerance the object already held.
     */
    public void restoreState(Config config) {
        Config dbServerConfig = config.getChild(DB_SERVER_ID);
        if (dbServerConfig != null) {
            ResourceReference r = ResourceReference.create(dbServerConfig);
            setDBServerReference(r);
        }

        // One default deserialisation context is shared by every node restored in this call.
        DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();

        Config schemaConfig = config.getChild(SCHEMA_CONFIG_NAME);
        if (schemaConfig != null) {
            MessageFieldNodeConfigSerializer.restoreState(schemaNode, schemaConfig, context);
        }
        
        Config tableConfig = config.getChild(TABLE_CONFIG_NAME);
        if (tableConfig != null) {
            MessageFieldNodeConfigSerializer.restoreState(tableNode, tableConfig, context);
        }
        
        Config whereClauseConfig = config.getChild(WHERE_CLAUSE_CONFIG_NAME);
        if (whereClauseConfig != null) {
            MessageFieldNodeConfigSerializer.restoreState(whereClauseNode, whereClauseConfig, context);
        }

        Config timeoutConfig = config.getChild(TIMEOUT_CONFIG_NAME);
        if (timeoutConfig != null) {
            // Missing keys fall back to the same values the constructor sets.
            timeout = timeoutConfig.getString("base", "0");
            timeoutTolerance = timeoutConfig.getString("tolerance", "5000");
        }

        Config valuesConfig = config.getChild(VALUES_CONFIG_NAME);
        if (valuesConfig != null) {
            List<Config> valuesConfigList = valuesConfig.getChildrenCalled(VALUE_CONFIG_NAME);
            for (Config val : valuesConfigList) {
                // A fresh node is built for each saved entry and appended, so values already in
                // the list stay ahead of the restored ones.
                FieldNode n = new FieldNode();
                MessageFieldNodeConfigSerializer.restoreState(n, val, context);
                values.add(n);
            }
        }
    }
}
