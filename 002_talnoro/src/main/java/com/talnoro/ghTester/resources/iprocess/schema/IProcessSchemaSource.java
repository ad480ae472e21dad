/*
 * Supplies a schema built from a process node's connection details, with a display name naming the
 * node and its computer. setNodeInfo must be called before getDisplayName, getType or a refresh,
 * since each reads the stored node info. A refresh asks the utilities factory for the live schema.
 * If building it throws, the refresh returns an empty schema of the same name and passes the
 * exception message to the warning handler instead of propagating the error.
 */
package com.talnoro.ghTester.resources.iprocess.schema;

import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.ghTester.resources.iprocess.IProcessUtilsFactory;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

import java.text.MessageFormat;
import java.util.Arrays;

public class IProcessSchemaSource extends AbstractSchemaSource {

	/**
	 * Null until setNodeInfo runs; every method except the constructor and setNodeInfo
	 * dereferences it.
	 */
	private BPMNodeInfo m_connectionInfo;

	public IProcessSchemaSource(String id) {
		super(id);
	}
	
	@Override
	public String getDisplayName() {
		return MessageFormat.format(GHMessages.IProcessSchemaSource_iProcessNodeOn, 
				m_connectionInfo.getNode(), m_connectionInfo.getComputerName()); 
	}

	@Override
	public final SchemaType getType() {
		return new SchemaType(getID(), getDisplayName());
	}
	
	@Override
	protected Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
		Schema schema = null;
		try {
			schema = IProcessUtilsFactory.getUtils().createSchema(m_connectionInfo);
			// Naming the built schema with this source's ID gives it the same name as the empty
			// fallback. A null schema from the factory fails here and falls into the fallback too.
			schema.setName(getID());
		} catch (Exception e) {
			schema = X_createDummySchema();
			// Only the exception's message is reported. With a null message the warning list holds
			// a single null entry.
			handler.addWarnings(this, Arrays.asList(new String[] {e.getMessage()} ));
		}
		return schema;
	}

	private Schema X_createDummySchema() {
		Schema schema = SchemaElementFactory.createSchema();
		schema.setName(getID());
		return schema;
	}

	public void setNodeInfo(BPMNodeInfo connectionInfo) {
		this.m_connectionInfo = connectionInfo;
		
	}
}
