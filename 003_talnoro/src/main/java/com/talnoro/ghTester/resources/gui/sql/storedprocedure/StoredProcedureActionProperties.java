/*
 * Settings holder for a stored-procedure action, read and written by
 * StoredProcedureActionDefinition's save and restore methods and by the editor. String fields
 * start empty and all flags start false. The procedure and the in and out parameter roots are
 * created on first get, so their three getters always return a non-null value, even after a setter
 * stored null.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.ghTester.resources.sql.SQLActionProperties;
import com.talnoro.jdbc.StoredProcedure;
import com.talnoro.type.NativeTypes;

public class StoredProcedureActionProperties extends SQLActionProperties {

    /**
     * Logical pool ID that appendDefinitionActions resolves to a physical pool for each
     * environment.
     */
    private String m_DbConnectionPoolID = "";
    private String m_dbSchema = "";
    private String m_dbCatalog = "";
    /**
     * Null until the first getProcedure call, or until a setter stores a procedure.
     */
    private StoredProcedure m_procedure;
    private boolean parseResultSets = false;
    private boolean m_useConnectionUserName = false;
    private boolean m_logDBMSOutput = false;

    private MessageFieldNode m_inRoot;
    private MessageFieldNode m_outRoot;

    public StoredProcedureActionProperties() {
    }

    /**
     * Only the superclass reads the config here; this class's own fields keep their defaults.
     */
    public StoredProcedureActionProperties(Config config) {
        super(config);
    }

    public String getDbConnectionPoolID() {
        return this.m_DbConnectionPoolID ;
    }

    public void setDbConnectionPoolID(String id) {
        this.m_DbConnectionPoolID = id;
    }

    public StoredProcedure getProcedure() {
        if (m_procedure == null) {
            // The placeholder procedure is built from three empty strings.
            m_procedure = new StoredProcedure("", "", "");
        }

        return m_procedure;
    }

    public void setProcedure(StoredProcedure procedure) {
        m_procedure = procedure;
    }

    public String getDbSchema() {
        return this.m_dbSchema;
    }

    public void setDbSchema(String schema) {
        this.m_dbSchema = schema;
    }

    public String getDbCatalog() {
        return this.m_dbCatalog;
    }

    public void setDbCatalog(String catalog) {
        this.m_dbCatalog = catalog;
    }

    public boolean isUseConnectionUserName() {
        return this.m_useConnectionUserName;
    }

    public void setUseConnectionUserName(boolean bool) {
        this.m_useConnectionUserName = bool;
    }

    public MessageFieldNode getInRoot() {
        if (this.m_inRoot == null) {
        	// The in root is created through MessageFieldNodes, typed as a MESSAGE with a null
        	// value, and given action defaults.
        	this.m_inRoot = MessageFieldNodes.create();
        	this.m_inRoot.setValue(null, NativeTypes.MESSAGE.getInstance());
            MessageFieldNodes.ensureActionDefaults(m_inRoot);
        }

        return this.m_inRoot;
    }

    public void setInRoot(MessageFieldNode root) {
        this.m_inRoot = root;
    }

    public MessageFieldNode getOutRoot() {
        if (this.m_outRoot == null) {
        	// Unlike the in root, the out root is created through SubscriberMessageFieldNodes; the
        	// typing and defaults steps match.
        	this.m_outRoot = SubscriberMessageFieldNodes.create();
        	this.m_outRoot.setValue(null, NativeTypes.MESSAGE.getInstance());
            MessageFieldNodes.ensureActionDefaults(this.m_outRoot);
        }

        return this.m_outRoot;
    }

    public void setOutRoot(MessageFieldNode root) {
        this.m_outRoot = root;
    }

    /**
     * Return whether to log out any DBMS output when executing procedures.
     * @return whether to log out any DBMS output when executing procedures
     */
    public boolean isLogDBMSOutput() {
        return m_logDBMSOutput;
    }

    /**
     * Set whether to log out any DBMS output when executing procedures.
     * @param logDBMSOutput whether to log out any DBMS output when executing procedures
     */
    public void setLogDBMSOutput(boolean logDBMSOutput) {
        this.m_logDBMSOutput = logDBMSOutput;
    }

    public boolean isParseResultSets()
    {
        return parseResultSets;
    }
    
    public void setParseResultSets(boolean parseResultSets)
    {
        this.parseResultSets = parseResultSets;
    }

}
