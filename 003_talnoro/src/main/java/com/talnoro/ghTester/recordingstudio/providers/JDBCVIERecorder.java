/*
 * Turns JDBC traffic captured by the proxy into recording studio monitor events, and builds the
 * proxy condition that chooses which database connection to capture. getCondition finds the
 * physical connection pool bound to a logical database resource in the current environment and
 * matches on its URL and host, adding a wider rule when the pool is DB2 on z/OS. createEvent
 * splits a recorded event into its JDBC sub-events, and buildJDBCEvent maps each one to an A3
 * message: header properties in the header, and SQL, parameters and result sets in the body.
 * Events that carry a statement ID are kept in a static map shared by every instance, so later
 * events with the same ID add their results to the first event.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.eventmonitor.JDBCUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator.DriverMatcher;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.utils.JDBCConditionBuilder;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ProxyType;
import com.greenhat.vie.comms.proxy.Proxy.RecordedEvent;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;
import com.greenhat.vie.comms.proxy.util.HostConditionBuilder;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JDBCVIERecorder extends VIEBasedMonitorDefinitionProvider {

	// need this for update events
	private static Map<String, JDBCUnmaskedMonitorEvent> statementIdMap = new HashMap<String, JDBCUnmaskedMonitorEvent>();

	@Override
	public Set<String> getMonitorableTypes() {
		// A new set is built on each call, so callers may change it freely.
		return new HashSet<String>(Arrays.asList("infrastructure_component_resource", "database_connection_resource"));
	}

	@Override
	public boolean canProvideMonitorDefinition(Project p, Recordable source, TransportResolver transportResolver) throws OperationMonitorProviderException {
		// Only a definition whose physical type is a database connection qualifies, even though
		// getMonitorableTypes also lists the generic infrastructure component type.
		if (source instanceof InfrastructureComponentDefinition && "database_connection_resource".equals(((InfrastructureComponentDefinition)source).getPhysicalInfrastructureType()) ) {
			return true;
		}

		return false;
	}


	@Override
	public ProxyType getProxyType() {
		return ProxyType.JDBC;
	}

	@Override
	public Condition getCondition(Recordable source, Project p, TransportResolver transportResolver) throws OperationMonitorProviderException {
		String envId = p.getEnvironmentRegistry().getEnvironment().getId();
		// The display name is used only in the error message when no pool is found.
		String env = p.getEnvironmentRegistry().getEnvironmentDisplayName(envId);

		// Resolves the physical pool bound to this logical resource ID in the active environment;
		// null means the environment has no physical database for it.
		DbConnectionPool pool = DomainModelUtils.getInstanceForLogical(p.getDbConnectionPoolRegistry(p.getEnvironmentRegistry().getEnvironmentID()), source.getID(), p.getEnvironmentRegistry().getEnvironment(), p.getApplicationModel());
		if (pool == null) {
			throw new OperationMonitorProviderException(MessageFormat.format(GHMessages.JDBCVIERecorder_noPhysicalDB, env));
		}
		String connectionURL = pool.getParameters().getResolvedURL();

		String hostname = DriverMatcher.getHostname(connectionURL);

		HostConditionBuilder conditionBuilder = new HostConditionBuilder();
		Proxy.Condition condition = conditionBuilder.buildURLConditionForConnection(connectionURL, hostname);

		// Build z/os condition for DB2
		JDBCConditionBuilder jdbcConBuilder = new JDBCConditionBuilder();
		// Returns null unless the pool parameters describe DB2 on z/OS, and then the plain
		// URL/host condition is enough.
		Proxy.Condition zosCondition = jdbcConBuilder.buildZOSConfigurationConditionForDB2(pool.getParameters());
		if (zosCondition == null) {
			return condition;
		}
		else{

			// get the connection string with username & password
			String connectionURL4DB2z = connectionURL + ";user=" + Password.safeEncrypt(pool.getParameters().getUser()) + ";password=" + Password.safeEncrypt(pool.getParameters().getPassword().getPassword());
			connectionURL4DB2z = connectionURL4DB2z.replace(hostname, hostname);

			// The result has the form (URL-with-credentials OR base condition) AND z/OS condition:
			// a connection matches when either URL form matches and the z/OS settings also match.
			Proxy.Condition.Builder condition4DB2zBuilder = condition.toBuilder();
			// This copy of the base condition is retyped to match the connection string extended
			// with encrypted user and password.
			condition4DB2zBuilder.setType(Condition.Type.URL);
			condition4DB2zBuilder.setStringCondition(connectionURL4DB2z);

			//join both conditions via OR
			Proxy.Condition.Builder newConBuilder4DB2z = Condition.newBuilder();
			newConBuilder4DB2z.setType(Condition.Type.OR);
			newConBuilder4DB2z.setFirstCondition(condition4DB2zBuilder.build());
			newConBuilder4DB2z.setSecondCondition(condition);


			//now join all conditions via AND
			Proxy.Condition.Builder newConBuilder = Condition.newBuilder();
			newConBuilder.setType(Condition.Type.AND);
			// The OR builder is passed unbuilt; protobuf builds it when the outer condition is
			// built.
			newConBuilder.setFirstCondition(newConBuilder4DB2z);
			newConBuilder.setSecondCondition(zosCondition);

			return newConBuilder.build();
		}
	}

	@Override
	public List<UnmaskedMonitorEvent> createEvent(String source, String correlationId, List<PairValue<String, String>> properties, final RecordedEvent event) throws Exception {
		List<UnmaskedMonitorEvent> events = new ArrayList<UnmaskedMonitorEvent>();


		List<Proxy.JDBCRecordedEvent> jdbcEvts = null;
		// Only a JDBC-typed event yields a list; any other type leaves it null and fails below. A
		// JDBC event with an empty list gives an empty result without an exception.
		switch (event.getType()) {
		case JDBC:
			jdbcEvts = event.getJdbcEventList();
			break;
		default:
			break;
		}

		// if no jdcb events throw exception
		if (jdbcEvts == null) {
			throw new Exception(MessageFormat.format(GHMessages.JDBCVIERecorder_unableToConvertEvent, event));
		}

		// convert each jdbc event to a jdcbUnmaskedMonitorEvent
		for (Proxy.JDBCRecordedEvent jdbcEvt : jdbcEvts) {
			// One monitor event per JDBC sub-event, in the order the proxy sent them.
			events.add(buildJDBCEvent(jdbcEvt, correlationId, source, properties, event));
		}

		return events;
	}

	private UnmaskedMonitorEvent buildJDBCEvent(Proxy.JDBCRecordedEvent jdbcEvt, String correlationId, String source, List<PairValue<String, String>> properties, Proxy.RecordedEvent originalEvent) throws Exception {
		DefaultMessage header = new DefaultMessage();
		DefaultMessage body = new DefaultMessage();
		A3Message m_a3m = new A3Message(header, body);
		long m_timestamp = originalEvent.getTimestamp();
		String m_correlationId = correlationId;
		// Client is always the first body field; SQL and Learn Report follow only when they are
		// not blank.
		body.add(new MessageField("Client", source));

		String sql = jdbcEvt.getSqlStatement();
		if (!StringUtils.isBlankOrNull(sql)) {
			m_a3m.getBody().add(new MessageField("SQL", sql));
		}

		// get learn report if present and add to message
		String learnReport = jdbcEvt.getLearnReport();
		if (!StringUtils.isBlankOrNull(learnReport)) {
			m_a3m.getBody().add(new MessageField("Learn Report", learnReport));
		}
		// determine event type based on SQL
		String m_type;

		// For SQL events, a trimmed statement that starts with SELECT in any case becomes a query
		// action. For example, "  select * from t" gives sql_query_action, while "UPDATE t ..."
		// and every non-SQL event type give sql_command_action.
		switch (jdbcEvt.getType()) {
		case SQL:
			m_type = "sql_command_action";
			String trim = sql.trim();
			if (trim.toUpperCase().startsWith("SELECT")) {
				m_type = "sql_query_action";
			}
			break;
		default:
			m_type = "sql_command_action";
			break;
		}

		header.add(new MessageField("Source", source));

		// Each caller-supplied property becomes a header field after Source, in list order.
		for (PairValue<String, String> pair : properties) {
			header.add(new MessageField(pair.getFirst(), pair.getSecond()));
		}


		// Without a statement ID the event has no parameter or result data and falls through to a
		// plain DefaultUnmaskedMonitorEvent at the end.
		if (jdbcEvt.hasStatementId()){
			String statementId = jdbcEvt.getStatementId();
			int updateCount = jdbcEvt.getUpdateCount();
			int resultCount = jdbcEvt.getResultSetInfoCount();
			List<ResultSetInfo> resultList = jdbcEvt.getResultSetInfoList();
			int paramCount = jdbcEvt.getParameterInfoCount();
			List<ParameterInfo> paramList = jdbcEvt.getParameterInfoList();

			// Bundles the counts and lists so result sets can be grouped by index below and merged
			// into an earlier event with the same statement ID.
			JDBCResultProperties jdbcProperties = new JDBCResultProperties(statementId, updateCount, resultCount, resultList, paramCount, paramList);

			body.add(new MessageField("Statement ID", statementId));
			body.add(new MessageField("Update Count", updateCount));
			body.add(new MessageField("Result Set Count", resultCount));
			body.add(new MessageField("Parameter Count", paramCount));

			// Parameters are split into separate In and Out child messages; any type other than IN
			// or OUT is filed with the IN ones.
			if (paramList.size() > 0){
				//create two local lists for the IN & OUT params
				List<ParameterInfo> inParamList = new ArrayList<ParameterInfo>();
				List<ParameterInfo> outParamList = new ArrayList<ParameterInfo>();
				//sort the parameter list by parameter Type
				for (ParameterInfo param : paramList){
					switch (param.getParameterType()){
					case IN:
						inParamList.add(param);
						break;
					case OUT:
						outParamList.add(param);
						break;
					default:
						inParamList.add(param); //IN PARAM by default
					}
				}
				//now add the param lists to the messages
				if (inParamList.size() > 0 ) {
					Message inParamsMessage = body.addChildMessage("In Parameters", null);
					for (ParameterInfo param : inParamList){
						Message paramMessage = inParamsMessage.addChildMessage("Parameter", null);
						// Get all fields for parameter and add them to the message
						for (Map.Entry<FieldDescriptor, Object> field : param.getAllFields().entrySet()){
							String fieldName = field.getKey().getName();
							Object fieldValue = field.getValue();
							// if we have the parameter type then we want the name not the value here.
							if (fieldName.equals("parameterType") && fieldValue instanceof EnumValueDescriptor) {
								fieldValue = ((EnumValueDescriptor) fieldValue).toProto().getName();
								paramMessage.add(new MessageField(fieldName, fieldValue, NativeTypes.OBJECT.getName()));
								continue;
							}
							paramMessage.add(new MessageField(fieldName, fieldValue));
						}
					}
				}
				if (outParamList.size() > 0 ) {
					Message outParamsMessage = body.addChildMessage("Out Parameters", null);
					for (ParameterInfo param : outParamList){
						Message paramMessage = outParamsMessage.addChildMessage("Parameter", null);
						// Get all fields for parameter and add them to the message
						for (Map.Entry<FieldDescriptor, Object> field : param.getAllFields().entrySet()){
							String fieldName = field.getKey().getName();
							Object fieldValue = field.getValue();
							// if we have the parameter type then we want the name not the value here.
							if (fieldName.equals("parameterType") && fieldValue instanceof EnumValueDescriptor) {
								fieldValue = ((EnumValueDescriptor) fieldValue).toProto().getName();
								paramMessage.add(new MessageField(fieldName, fieldValue, NativeTypes.OBJECT.getName()));
								continue;
							}
							paramMessage.add(new MessageField(fieldName, fieldValue));
						}
					}
				}
			}

			if (resultList.size() > 0){
				Message resultSetsMessage = body.addChildMessage("Result Sets", null);

				//be sure to loop through using the indexed array and use consistent naming (same getters/setters)
				for (int i = 1; i <= jdbcProperties.getResultSetCount(); i++){
					List<ResultSetInfo> rsInfos = jdbcProperties.getResultSetAtIndex(i);
					if (rsInfos.size() > 0){
						Message rsMessage = resultSetsMessage.addChildMessage(rsInfos.get(0).getResultSetId(), null);
						// add index
						rsMessage.add(new MessageField("Index", i));

						for (ResultSetInfo result : rsInfos){

							List<String> l = result.getColumnNamesList(); // not vital just to check if data is present

							// A Header child is added only for an entry that lists column names;
							// its repeated name and type lists are stored as arrays.
							if (l.size() > 0){
								Message headerMessage = rsMessage.addChildMessage("Header", null);
								// Get all fields makes it possible for any updates to the IDL to be reflected here
								for (Map.Entry<FieldDescriptor, Object> field : result.getAllFields().entrySet()){
									String fieldName = field.getKey().getName();
									Object fieldValue = field.getValue();


									// If we have the string list then do something different
									if (fieldName.equals("columnNames") || fieldName.equals("columnTypes")) {
										// Repeated protobuf fields arrive as lists; anything else
										// falls through and is stored as a single value.
										if (fieldValue instanceof AbstractList) {
											@SuppressWarnings("unchecked")
											AbstractList<String> fieldValueList = (AbstractList<String>) fieldValue;
											Object [] values = fieldValueList.toArray();
											headerMessage.add(new MessageField(fieldName, values));
											continue;
										}
									}

									headerMessage.add(new MessageField(fieldName, fieldValue));



								}
							}

							l = result.getValueStringList(); // not vital just to check if data is present
							// Each entry that carries values adds its own Row child, so one result
							// set can hold several rows.
							if (l.size() > 0){
								Message rowMessage = rsMessage.addChildMessage("Row", null);
								// Get all fields makes it possible for any updates to the IDL to be reflected here
								for (Map.Entry<FieldDescriptor, Object> field : result.getAllFields().entrySet()){
									String fieldName = field.getKey().getName();
									Object fieldValue = field.getValue();


									// If we have the string list then do something different
									if (fieldName.equals("valueString") || fieldName.equals("valueClass")) {
										if (fieldValue instanceof AbstractList) {
											@SuppressWarnings("unchecked")
											AbstractList<String> fieldValueList = (AbstractList<String>) fieldValue;
											Object [] values = fieldValueList.toArray();
											for (int j = 0; j < fieldValueList.size(); j++) {
												// Values spelled "null" in any case become real
												// nulls in the copied array, while the list itself
												// is left as it is. For example, ["1","NULL","a"] is
												// stored as ["1", null, "a"].
												if (fieldValueList.get(j).equalsIgnoreCase("null")) {
													values[j] = null;
												}

											}
											rowMessage.add(new MessageField(fieldName, values));
											continue;
										}
									}

									rowMessage.add(new MessageField(fieldName, fieldValue));

								}
							}
						}
					}
				}
			}


			JDBCUnmaskedMonitorEvent jdbcMonitorEvent = new JDBCUnmaskedMonitorEvent(m_a3m, sql, m_timestamp, m_correlationId, m_type, jdbcProperties);

			// The first event for a statement ID is the one stored. Later events with that ID add
			// their results to it and are flagged as additional, and they never replace it.
			if (getStatementIdMap().containsKey(statementId)) {
				(getStatementIdMap().get(statementId)).addNewResults(jdbcProperties);
				jdbcMonitorEvent.setIsAdditionalResults(true);
			}
			else {
				// A statement ID seen for the first time must come with its SQL; results with
				// neither SQL nor an earlier event fail here.
				if (jdbcEvt.hasSqlStatement()) {
					addToStatementIdMap(jdbcProperties.getStatementId(), jdbcMonitorEvent);
				}
				else {
					throw new Exception("Cannot find original SQL event to add results to.");
				}

			}

			return jdbcMonitorEvent;
		}

		return new DefaultUnmaskedMonitorEvent(m_a3m, sql, m_timestamp, m_correlationId, m_type);
	}

	@Override
	public boolean isEagerRecordingSupported() {
		return true;
	}


	/**
	 * Returns the live shared map, not a copy, so changes made through it affect all later
	 * lookups.
	 */
	public static Map<String, JDBCUnmaskedMonitorEvent> getStatementIdMap() {
		return statementIdMap;
	}

	private static void addToStatementIdMap(String statementId, JDBCUnmaskedMonitorEvent monitorEvent) {
		statementIdMap.put(statementId, monitorEvent);
	}

}
