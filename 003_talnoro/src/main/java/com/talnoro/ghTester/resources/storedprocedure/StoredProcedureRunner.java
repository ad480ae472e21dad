/*
 * Runs a configured stored procedure or function over JDBC and builds a message tree from its out
 * parameters and result sets. execute takes a pooled connection and merges the in and out nodes
 * into a map keyed by name. It orders those names into one list, from which every JDBC parameter
 * index is derived as position plus one. It then builds the call string, binds in values,
 * registers out parameters, executes, reads the result sets and finally reads the out values. The
 * finally block closes the statement, hands any captured DBMS output to the handler and releases
 * the connection.
 */
package com.talnoro.ghTester.resources.storedprocedure;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionProperties;
import com.talnoro.ghTester.resources.sql.CustomFormattingStrategy;
import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.resources.sql.SQLModelConvertor;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TimeOffsetSupport;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.oracle.OracleTimeZone;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

public class StoredProcedureRunner {
	
	private final StoredProcedureActionProperties m_properties;
	/**
	 * Supplies the in parameter values and their expressions; its meta type also decides whether a
	 * function or a procedure call is built.
	 */
	private final MessageFieldNode m_inClone;
	private final DbConnectionPool m_pool;
	private final TagReplacer m_contextTagReplacer;
	/**
	 * When true, received nodes are shallow clones of the expected nodes and values are also
	 * written through ResultSetMessageFieldGenerator.setNodeValue; otherwise bare nodes carrying
	 * only name and type are created.
	 */
	private final boolean m_cloneExpectedNodes;
	/**
	 * Only used to map cursor result sets returned as out parameters; result sets gathered by
	 * getResultSetModels are not passed through it.
	 */
	private final TimeOffsetSupport m_timezoneSupport;
	
	public StoredProcedureRunner(StoredProcedureActionProperties properties,
			                     DbConnectionPool pool,
			                     MessageFieldNode inClone,
			                     TagReplacer contextTagReplacer,
			                     boolean cloneExpectedNodes,
			                     TimeOffsetSupport timezoneSupport) {
		m_properties = properties;
		m_inClone = inClone;
		m_pool = pool;
		m_contextTagReplacer = contextTagReplacer;
		m_cloneExpectedNodes = cloneExpectedNodes;
		m_timezoneSupport = timezoneSupport;
	}
	
	public MessageFieldNode execute() throws SQLException, GHException, IOException {
		return execute(null);
	}
	/**
	 * Executes the stored procedure and builds the message tree of its out parameters and result sets.
	 * 
	 * @param dbmsOutputHandler will be notified whenever new output is available
	 * @return the message tree holding the received values
	 * @throws SQLException
	 * @throws GHException
	 * @throws IOException
	 */
	public MessageFieldNode execute(DBMSOutputHandler dbmsOutputHandler) throws SQLException, GHException, IOException{
		DBMSOutputProvider dbmsOutput = null;
		
		// get the msg structure to be returned from the config
		MessageFieldNode out = m_properties.getOutRoot();
		
		// create a map of the parameter names to their returned
		// nodes, will include out params and inout
		Map<String, MessageFieldNode> pMap = X_createParameterMap(m_inClone, out);
		
		// generate the list of parameter names used for this
		// execution
		List<String> pList = X_createOrderedParameterList(pMap);
		
		Connection con = null;
		CallableStatement stmt = null;
		
		try {
			con = m_pool.getConnection();
			
			// set the session time zone on the connection
			OracleTimeZone.setTimeZone(con);
			
			// DBMS output is enabled before the call so that output written by the procedure is
			// buffered; it is read back in the finally block.
			if (shouldLogDBMSOutput(dbmsOutputHandler)) {
				dbmsOutput = new DBMSOutputProvider(con);
				dbmsOutput.enable(1024000);
			}
				
			// create the sql statement
			String sql = X_generateSQL(m_inClone.getMetaType().equals("SQL.FUNCTION"), pList, con);
	
			stmt = con.prepareCall(sql);
	
			// Binding in values and registering out parameters both look up positions in pList, so
			// both must use the same list that X_generateSQL used to count placeholders.
			X_setInParameters(m_inClone, pList, stmt);
			
			X_registerOutParameters(out, pList, stmt);
			
			stmt.execute();
			
			// The CallableStatement contract advises processing result sets and update counts
			// before reading output parameters, so result sets are drained here before
			// X_createOutParameterTree calls getObject.
			List<SQLSelectDataModel> dataModels = getResultSetModels(stmt);

			stmt.getUpdateCount();
					
			MessageFieldNode newOut = X_createOutParameterTree(out, pList, stmt, new CustomFormattingStrategy(m_pool.getParameters()));
			
			int i = 0;
			for (final SQLSelectDataModel dataModel : dataModels) {
				// Result set models are attached under the names "0", "1", … in the order the
				// statement returned them.
				SQLModelConvertor.decorateMessageWithModel(String.valueOf(i++), dataModel, newOut);
			}
			
			return newOut;
		}
		finally {
			if (stmt != null) {
				try {stmt.close();} catch (SQLException e) {/* We don't know what to do with this. */}
			}
			
			if (dbmsOutput != null) {
				// Fetching happens after the statement is closed but before the connection is
				// released, because the provider reads the output through that same connection.
				try {dbmsOutput.fetch(dbmsOutputHandler);} catch (Exception e) {/* We don't know what to do with this. */}
				try {dbmsOutput.close();} catch (Exception e) {/* We don't know what to do with this. */}
			}
			
			if (con != null) {
				m_pool.releaseConnection(con);
			}
		}
	}
	
	private List<SQLSelectDataModel> getResultSetModels(
			CallableStatement stmt) throws SQLException {
		final List<SQLSelectDataModel> dataModels = new ArrayList<SQLSelectDataModel>();
		// Standard JDBC result walk: getMoreResults returns false for an update count or the end,
		// and an update count of -1 marks the end. The walk advances through every result even
		// when result set parsing is turned off; only the models are skipped.
		do {
			ResultSet results = stmt.getResultSet();
			if (m_properties.isParseResultSets() && results != null) {
				final SQLSelectDataModel dataModel = new SQLSelectDataModel();
				dataModel.reload(results, new NullProgressMonitor(), new CustomFormattingStrategy(m_pool.getParameters()));
				
				dataModels.add(dataModel);
			}
		} while (stmt.getMoreResults() || stmt.getUpdateCount() != -1);
		return dataModels;
	}
	
	/**
	 * True only when a handler is given, the pool reports DBMS_OUTPUT support and the action asks
	 * for it to be logged.
	 */
	private boolean shouldLogDBMSOutput(DBMSOutputHandler dbmsOutputHandler) {
		if ((dbmsOutputHandler != null)
				&& m_pool.supportsDBMS_OUTPUT() 
				&& (m_properties.isLogDBMSOutput())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * When names clash, the in node wins, and the first of any duplicate names within one root is
	 * kept. Example: in {A, B} and out {B, C} gives A and B from the in root and C from the out
	 * root.
	 */
	private Map<String, MessageFieldNode> X_createParameterMap(MessageFieldNode inRoot, MessageFieldNode outRoot) {
		Map<String, MessageFieldNode> params = new HashMap<String, MessageFieldNode>();
		
		Iterator<MessageFieldNode> children = inRoot.getChildren().iterator();
		
		while (children.hasNext()) {
			//collect the parameters by name, in parameters take precedence
			MessageFieldNode child = children.next();
			if (!params.containsKey(child.getName())) {
				params.put(child.getName(), child);
			}
		}
		
		children = outRoot.getChildren().iterator();
		while (children.hasNext()) {
			MessageFieldNode child = children.next();
			if (!params.containsKey(child.getName())) {
				params.put(child.getName(), child);
			}			
		}
		
		return params;
	}

	/**
	 * Makes passes for group values -1 up to map size minus one. Each pass adds the first
	 * non-ResultSet entry whose definition group equals the pass value, then stops. With three
	 * entries in groups 0, 1 and 2, the passes -1, 0, 1, 2 give [g0, g1, g2]. A group outside that
	 * range is dropped, and when two entries share a group, HashMap iteration order decides which
	 * one is kept.
	 */
	private List<String> X_createOrderedParameterList(Map<String, MessageFieldNode> pMap) {
		// order the parameters by the ascending group of their associated definition,
		// taking at most one parameter per group
		List<String> pList = new ArrayList<String>();
		for (int i = -1; i < pMap.size(); i++) {
			Set<Map.Entry<String, MessageFieldNode>> pSet = pMap.entrySet();
			
			Iterator<Map.Entry<String, MessageFieldNode>> iter = pSet.iterator();
			
			while (iter.hasNext()) {
				Map.Entry<String, MessageFieldNode> entry = iter.next();
				String name = entry.getKey();
				MessageFieldNode node = entry.getValue();
				
				// result set params are skipped
				if (node.getMetaType().equals("ResultSet")) {
					continue;
				}
				
				boolean added = false; // guard flag, we dont add more than once per pass
				if (node.getAssocDef() != null && i == node.getAssocDef().getGroup()) {
					pList.add(name);
					added = true;
				}
				
				if (added) {
					break;
				}
			}
		
		}
		
		return pList;
	}
	
	/**
	 * For a function, the first name in pList is the "? =" return slot, so it gets no placeholder
	 * inside the parentheses.
	 */
	private String X_generateSQL(boolean isFunction, List<String> pList, Connection con) throws GHException {
		StringBuffer statement = new StringBuffer();
		
		if (isFunction) {
			statement.append("{? = call ");
		}
		
		else {
			statement.append("{call ");
		}
	
		// <dbSchema>.<dbCatalog>.<procedure name>
		//to do: handle null props
		String schema = "";
		if (m_properties.isUseConnectionUserName()) {
			// The user name is tag-replaced and upper-cased before it is used as the schema
			// prefix.
			schema = String.valueOf(m_contextTagReplacer.processTaggedString(m_pool.getParameters().getUser())).toUpperCase();
		}
		else {
			schema = m_properties.getDbSchema();
		}

		// An empty schema or catalog adds no prefix, so no stray dot is left.
		if (!schema.equals("")) {
			schema = schema + ".";
		}
			
		String catalog = m_properties.getDbCatalog();
		if (!catalog.equals("")) {
			catalog = catalog + ".";
		}
		
		String vendorName;
		try {
			vendorName = con.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			throw new GHException("Error generating stored procedure call: " + e.getMessage());
		}
		
		//Sql Server takes catalog before schema, other vendors schema before catalog
		if (vendorName.equals("Microsoft SQL Server")) {
			statement.append(catalog + schema + m_properties.getProcedure().getName());
		}
		else {
			statement.append(schema + catalog + m_properties.getProcedure().getName());
		}
				
		boolean hasParams = false;
		// Example: a function with pList [ret, a, b] skips i=0, opens "(" at i=1 and appends " ?,"
		// twice. Trimming the last comma and closing gives "{? = call S.P( ?, ?)}". A procedure
		// with an empty pList gives "{call S.P}" with no parentheses.
		for (int i = 0; i < pList.size(); i++) {
			
			if (!(i == 0 && isFunction)) {
				hasParams = true;
				if (i == 0 || (i == 1 && isFunction)) {
					statement.append("(");
				}
				statement.append(" ?,");
			}
		}
		
		if (hasParams) {
			statement.deleteCharAt(statement.length() - 1);
			statement.append(")");
		}
		
		statement.append("}");
		
		return statement.toString();
	}

	/**
	 * Each in value is the node's expression after context tag replacement; the SQL type comes
	 * from the meta type of the node's associated definition.
	 */
	private void X_setInParameters(MessageFieldNode inRoot, List<String> pList, CallableStatement stmt) throws SQLException, TagNotFoundException {
		
		Iterator<MessageFieldNode> inChildren = inRoot.getChildren().iterator();
		
		while (inChildren.hasNext()) {
			MessageFieldNode child = inChildren.next();
			
			int index = pList.indexOf(child.getName()) + 1;
			Object value = m_contextTagReplacer.processTaggedString(child.getExpression());
			int type = StoredProcedureRunner.this.X_getSQLType(child.getAssocDef().getMetaType());
			X_setParameter(stmt, index, value, type);
		}
	}
	
	private void X_setParameter(CallableStatement stmt, int index, Object value, int type) throws SQLException {
		switch(type) {
			case Types.BLOB:
				// BLOB values are expected as hex strings and converted to bytes before binding.
				stmt.setObject(index, GeneralUtils.fromHex((String)value));
				break;
			case Types.CLOB:
				String str = (String) value;
				// CLOB text is bound without a target type, leaving the conversion to the driver.
				stmt.setObject(index, str);
				break;
			default:
				stmt.setObject(index, value, type);
				break;
		}
	}
		
	private void X_registerOutParameters( MessageFieldNode out, List<String> pList, CallableStatement stmt) throws SQLException {
		
		Iterator<MessageFieldNode> outChildren = out.getChildren().iterator(); 
		
		while (outChildren.hasNext()) {
			MessageFieldNode child = outChildren.next();
			// ResultSet nodes are filled from the statement's result sets, not from out
			// parameters, so they get no placeholder here.
			if (!"ResultSet".equals(child.getMetaType())) {
				int index = pList.indexOf(child.getName()) + 1;
				
				if (index < 1)  {
					throw new SQLException("Parameter not found. The stored procedure schema for the database's physical component may be out of date.");
				}
				
				// Without an associated definition the parameter is registered as Types.OTHER.
				int type = Types.OTHER;
				if (child.getAssocDef() != null) {
					type = StoredProcedureRunner.this.X_getSQLType(child.getAssocDef().getMetaType());
				}
				stmt.registerOutParameter(index, type);
			}
		}
	}
	
	private MessageFieldNode X_createOutParameterTree(MessageFieldNode out, List<String> pList, CallableStatement stmt, FormattingStrategy formattingStrategy) throws IOException, SQLException {
		MessageFieldNode received = createNodeFrom(out);
		
		Iterator<MessageFieldNode> outChildren = out.getChildren().iterator();
		
		while (outChildren.hasNext()) {
			MessageFieldNode child = outChildren.next();
			if (!"ResultSet".equals(child.getMetaType())) {
				//setup a node for this parameter if needed
				MessageFieldNode receivedChild = createNodeFrom(child);
				int index = pList.indexOf(child.getName()) + 1;
				try{
					X_setValueOnNode(receivedChild, stmt.getObject(index), child.getType(), formattingStrategy);
			    }
			    catch(SQLException e){
			    	// An SQLException with error code 0 on a message-typed node is swallowed; the
			    	// empty child is still added to the tree.
			    	if(child.isMessage() && e.getErrorCode() == 0){
			    		// just ignore this, as an empty parameter node is ok
			    	}
			    	else{
			    		throw e;
			    	}
			    }
				received.addChild(receivedChild);
			}
		}
		return received;
	}

	/**
	 * Creates the node that receives a value for the given source node.
	 * @param sourceNode - the source node
	 * @return a shallow clone of the source node, or a new node with its name and type
	 */
	private MessageFieldNode createNodeFrom(MessageFieldNode sourceNode) {
		if(m_cloneExpectedNodes){
			return sourceNode.cloneNodeShallow();
		}
		else{
			return MessageFieldNodes.create(sourceNode.getName(), sourceNode.getType());
		}
	}

	private void X_setValueOnNode(MessageFieldNode receivedChild, Object value, Type type, FormattingStrategy formattingStrategy) throws IOException, SQLException  {
		
		Object nodeValue= null;
		
		// LOBs are read fully while the statement is still open: BLOB bytes become a hex string
		// and CLOB characters become a String.
		if (value instanceof Blob) {
			Blob b = (Blob) value;
			InputStream is = b.getBinaryStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int c;
			
			while((c = is.read()) > -1) {
				os.write(c);
			}
			
			nodeValue = GeneralUtils.toHex(os.toByteArray());
			os.close();			
		}
		else if (value instanceof Clob) {
			
			Clob c = (Clob)value;
			Reader r = c.getCharacterStream();
			Writer w = new StringWriter();
			int i;
			
			while((i = r.read()) > -1) {
				w.write(i);
			}
			w.close();
			nodeValue = w.toString();
		}
		
		
		else if (value instanceof ResultSet) {
			receivedChild.setType(NativeTypes.MESSAGE.getInstance());
			ResultSet rs = m_timezoneSupport.getResultSetMapper().apply((ResultSet)value);
			ResultSetMessageFieldGenerator.generate(receivedChild, rs, formattingStrategy);
			try {rs.close();} catch (final SQLException e) {}
			return;
		}
		
		else {
			nodeValue = value;
		}
		
		receivedChild.setValue(nodeValue, type);
		if(m_cloneExpectedNodes){
			// Passes the value in string form, or null, for nodes cloned from the expected tree.
			ResultSetMessageFieldGenerator.setNodeValue(receivedChild, nodeValue == null ? null : nodeValue.toString(), type);
		}
	}

	/**
	 * Maps a definition's meta type name to a java.sql.Types code by exact, case-sensitive match.
	 * For example, "VARCHAR" gives Types.VARCHAR, but "varchar", null, "STRUCT" and any unknown
	 * name give Types.OTHER.
	 */
	private int X_getSQLType(String string) {
		String strType = string;
		strType = strType == null ? (strType = "") : strType;
		
		if (strType.equals("BIT")) {
			return Types.BIT;
		}
		
		if (strType.equals("TINYINT")) {
			return Types.TINYINT;
		}
		
		if (strType.equals("SMALLINT")) {
			return Types.SMALLINT;
		}
		
		if (strType.equals("INTEGER")) {
			return Types.INTEGER;
		}
		
		if (strType.equals("BIGINT")) {
			return Types.BIGINT;
		}
		
		if (strType.equals("FLOAT")) {
			return Types.FLOAT;
		}
		
		if (strType.equals("REAL")) {
			return Types.REAL;
		}

		if (strType.equals("DOUBLE")) {
			return Types.DOUBLE;
		}
		
		if (strType.equals("NUMERIC")) {
			return Types.NUMERIC;
		}

		if (strType.equals("DECIMAL")) {
			return Types.DECIMAL;
		}

		if (strType.equals("CHAR")) {
			return Types.CHAR;
		}

		if (strType.equals("VARCHAR")) {
			return Types.VARCHAR;
		}

		if (strType.equals("LONGVARCHAR")) {
			return Types.LONGVARCHAR;
		}

		if (strType.equals("DATE")) {
			return Types.DATE;
		}
		
		if (strType.equals("TIME")) {
			return Types.TIME;
		}
		
		if (strType.equals("TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		
		if (strType.equals("BINARY")) {
			return Types.BINARY;
		}
		
		if (strType.equals("VARBINARY")) {
			return Types.VARBINARY;
		}
		
		if (strType.equals("LONGVARBINARY")) {
			return Types.LONGVARBINARY;
		}
		
		if (strType.equals("BLOB")) {
			return Types.BLOB;
		}
		
		if (strType.equals("CLOB")) {
			return Types.CLOB;
		}
		
		if (strType.equals("REF CURSOR")) {
			// Oracle cursor type
			return -10;	
		}
		
		if (strType.equals("STRUCT")) {
			return Types.OTHER;
		}
		
		return Types.OTHER;
	}
}
