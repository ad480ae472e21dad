/*
 * Builds schema definitions from SAP function metadata that it reads through JCo, and looks up
 * IDoc types by reading SAP tables. The public entry points resolve a JCoDestination from a
 * connection ID and walk BAPIs or RFCs, checking a handler for progress and cancel. Each function
 * name then goes to populateSchemaWithRFC, which adds an input and an output signature Definition,
 * each with its own Root. Parameter lists and nested structures or tables become Definitions
 * through populateDefinition and getDefinition, which reuse definitions by ID so a shared
 * structure is added once. All of these share the caller's warnings list, and any entry in it,
 * even one from an earlier call, makes the boolean results false.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.IDoc;
import com.talnoro.sap.utils.QueryFieldReference;
import com.talnoro.sap.utils.RFC;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.type.NativeTypes;
import com.ibm.rational.rit.javaagent.ext.sap.shared.JCoFunctionSnapshot;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoTable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides a set of static utilities which use JCo to extract information from the SAP system and enter that information into a schema.
 */
public class JCoSchemaSupport {
	/**
	 * Populates an abstract schema with the BAPI information that relates to the specific business objects
	 * @param bObjs the business objects to use
	 * @param schema the schema to populate
	 * @param warnings a list of errors produced
	 * @param connectionID the connection to use
	 * @param handler the handler for progress
	 * @return true if no errors produced
	 */
	public static boolean populateSchemaForBusinessObject(Iterable<BusinessObject> bObjs, Schema schema, List<String> warnings, String connectionID, SchemaWarningHandler handler) {
		// Any exception from resolving the destination, listing BAPIs or the handler stops the
		// whole walk, and its message becomes a warning; failures for a single function are caught
		// lower down and do not stop the loop.
		try {
			JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
			// The label lets the cancel check inside the BAPI loop leave both loops at once.
			// Cancel is only checked before each BAPI, so a business object with no selected BAPIs
			// never checks it.
			objectLoop:
			for(BusinessObject bObj : bObjs) {
				handler.subTask(bObj.objectName);
				Iterable<BAPI> bapis = SAPUtils.getSelectedBAPIs(connectionID, bObj);
				for(BAPI bapi : bapis) {
					if (handler.isCanceled()) {
						warnings.add ("Schema generation cancelled.");
						break objectLoop;
					}
					handler.subTask(bObj.objectName + "." + bapi.methodName);
					// The return value is ignored because every failure is already recorded in
					// warnings.
					populateSchemaWithBAPI(bapi, schema, warnings, destination);
				}
			}
			handler.subTask("Done.");
		} catch (Exception e) {
			warnings.add(e.getMessage());
		}
		
		// The result depends on the whole list, so a list passed in with entries already gives
		// false even when this call added none.
		if (warnings.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Populates the schema with the RFC behind the BAPI
	 * @param bapi the BAPI to use
	 * @param schema the schema to add this information to
	 * @param warnings an array of warnings produced
	 * @param destination the destination to use
	 * @return true if there were no errors (a warning always counts as an error)
	 */
	public static boolean populateSchemaWithBAPI(BAPI bapi, Schema schema, List<String> warnings, JCoDestination destination) {
		// The function name forms the definition IDs, while the BAPI method name becomes the meta
		// type of both signature definitions.
		return populateSchemaWithRFC(bapi.function, bapi.methodName, schema, warnings, destination);
	}

	/**
	 * Populates the schema for the filter of RFCs
	 * @param funcFilter the function name filter
	 * @param groupFilter the group filter
	 * @param schema the schema to add this information to
	 * @param warnings an array of warnings produced
	 * @param connectionID the connectionID to create the destination from
	 * @param handler a progress handler (for cancel, progress, etc)
	 * @return true if there were no errors (a warning always counts as an error)
	 */
	public static boolean populateSchemaForRFCs(String funcFilter, String groupFilter, Schema schema, List<String> warnings, String connectionID, SchemaWarningHandler handler) {
		try {
			// The destination is resolved before the filter check, so a bad connection ID adds a
			// warning even when both filters are blank.
			JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
			// With both filters null or blank (for example funcFilter " " and groupFilter null),
			// nothing is read and true is returned without looking at warnings.
			if ((funcFilter == null || funcFilter.trim().length() == 0) && (groupFilter == null || groupFilter.trim().length() == 0)) {
				return true;
			}
			Iterable<RFC> rfcs = JCoGeneral.getRFCs(connectionID, funcFilter, groupFilter);
			// The result of the destination overload is discarded and recomputed from warnings
			// below.
			populateSchemaForRFCs(rfcs, schema, warnings, handler, destination);
		} catch (Exception e) {
			warnings.add(e.getMessage());
		}
		
		if (warnings.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Populates the schema for the list of RFCs
	 * @param rfcs a collection of RFCs to use
	 * @param schema the schema to populate
	 * @param warnings a list of warnings to current (and future) warnings
	 * @param handler a handler to record warnings against and determine if the initiator has canceled the operation
	 * @param connectionID the connectionID to create a destination against
	 * @return true if there are no warnings
	 */
	public static boolean populateSchemaForRFCs(Iterable<RFC> rfcs, Schema schema, List<String> warnings, SchemaWarningHandler handler, String connectionID) {
		try {
			JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
			populateSchemaForRFCs(rfcs, schema, warnings, handler, destination);
		} catch (Exception e) {
			warnings.add(e.getMessage());
		}
		
		if (warnings.size() == 0)  {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shared loop for both public RFC overloads; it reports each RFC to the handler before the
	 * cancel check, unlike the BAPI loop.
	 */
	private static boolean populateSchemaForRFCs(Iterable<RFC> rfcs, Schema schema, List<String> warnings, SchemaWarningHandler handler, JCoDestination destination) {
		handler.subTask("List of RFCs...");
		for (RFC rfc : rfcs) {
			handler.subTask(rfc.group + "." + rfc.function);
			if (handler.isCanceled()) {
				warnings.add ("Schema generation cancelled.");
				break;
			}
			// The RFC group is passed as the meta type of the signature definitions.
			populateSchemaWithRFC(rfc.function, rfc.group, schema, warnings, destination);
		}
		handler.subTask("Done.");
		if (warnings.size() == 0) {
			return true;
		} else {
			return false;
		}	
	}

	
	/**
	 * Populate the schema with this RFC
	 * @param funcName the function name to add
	 * @param metaInfo the default meta-data to associate it with
	 * @param schema the schema to add it to
	 * @param warnings a list of warnings raised in this context 
	 * @param destination the destination to get the rfc from
	 * 
	 * @return true if there were no errors (warnings always count as errors)
	 */
	private static boolean populateSchemaWithRFC (String funcName, String metaInfo, Schema schema, List<String> warnings, JCoDestination destination) {
		// An existing input definition means the function was already added, so it is skipped with
		// true and no warning. Only the __INPUT ID is checked; the output side is assumed to exist
		// alongside it.
		if (schema.getDefinitions().getChild(funcName + "__INPUT") != null) {
			return true;
		}
		
		try {
			JCoFunctionTemplate funcTemplate = destination.getRepository().getFunctionTemplate(funcName);
			// A missing template is turned into an exception so that the catch below records
			// "<name> not found in SAP." as a warning and returns false.
			if (funcTemplate == null) {
				throw new RuntimeException (funcName + " not found in SAP.");
			}
			
			Definition inDef = SchemaElementFactory.createDefinition();
			inDef.setID(funcName + "__INPUT");
			inDef.setName(funcTemplate.getName());
			inDef.setMetaType(metaInfo);
			// Child counts start at 0 and each parameter section raises them. With import and
			// table lists both present, the input ends with min 1 and max 2, because the table
			// association is optional and only raises the maximum.
			inDef.setMinChild(0);
			inDef.setMaxChild(0);
			
			if (funcTemplate.getImportParameterList() != null) {
				Definition inputParams = SchemaElementFactory.createDefinition();
				inputParams.setID(funcName + "__INPUT__PARAMS");
				// Import parameters are built with isInputTable false, so their table fields keep
				// their required counts.
				populateDefinition(funcTemplate.getImportParameterList(), schema, inputParams, false);
				schema.getDefinitions().addChild(inputParams);
				
				AssocDef ad = SchemaElementFactory.createAssocDef();
				ad.setIDFixed(true);
				ad.setName("Parameters");
				ad.setMetaType(JCoFunctionSnapshot.getListMetaType(funcTemplate.getImportParameterList()));
				ad.setID(inputParams.getID());
				inDef.addChild(ad);
				inDef.setMinChild(1);
				inDef.setMaxChild(1);
			}
			
			if (funcTemplate.getTableParameterList() != null) {
				Definition tableParams = SchemaElementFactory.createDefinition();
				// This ID differs from the output table ID built below, so the input and output
				// table definitions can both exist. Passing true makes table fields in this copy
				// optional.
				tableParams.setID(funcName +  "INPUT__TABLE__PARAMS");
				populateDefinition(funcTemplate.getTableParameterList(), schema, tableParams, true);
				schema.getDefinitions().addChild(tableParams);
				
				AssocDef inputTableAD = SchemaElementFactory.createAssocDef();
				inputTableAD.setIDFixed(true);
				inputTableAD.setName("Tables");
				inputTableAD.setMetaType(JCoFunctionSnapshot.getListMetaType(funcTemplate.getTableParameterList()));
				inputTableAD.setID(tableParams.getID());
				// The tables association is optional with one default occurrence, so only the
				// maximum child count is raised.
				inputTableAD.setMinOccurs(0);
				inputTableAD.setDefaultOccurs(1);
				
				inDef.addChild(inputTableAD);
				inDef.setMaxChild(inDef.getMaxChild()+1);
			}
			// The input signature is registered as a top-level definition with an INBOUND root
			// before any of the output side is built.
			X_createRootAndAddSignatureDefinition(schema, inDef, MessagingInteraction.INBOUND);
			
			Definition outDef = SchemaElementFactory.createDefinition();
			outDef.setID(funcName + "__OUTPUT");
			outDef.setName(funcTemplate.getName());
			outDef.setMetaType(metaInfo);
			outDef.setMinChild(0);
			outDef.setMaxChild(0);
			
			if (funcTemplate.getExportParameterList() != null) {
				Definition exportParams = SchemaElementFactory.createDefinition();
				exportParams.setID(funcName + "__EXPORT__PARAMS");
				populateDefinition(funcTemplate.getExportParameterList(), schema, exportParams, false);
				schema.getDefinitions().addChild(exportParams);
				
				AssocDef outAD = SchemaElementFactory.createAssocDef();
				outAD.setIDFixed(true);
				outAD.setName("Exports");
				outAD.setMetaType(JCoFunctionSnapshot.getListMetaType(funcTemplate.getExportParameterList()));
				outAD.setID(exportParams.getID());
				
				outDef.addChild(outAD);
				// Only the maximum is set here; the minimum is fixed at the end from the final
				// maximum.
				outDef.setMaxChild(1);
			}
			
			if (funcTemplate.getTableParameterList() != null) {
				Definition tableParams = SchemaElementFactory.createDefinition();
				tableParams.setID(funcName +  "__TABLE__PARAMS");
				// The output copy of the table parameters keeps required counts, unlike the input
				// copy.
				populateDefinition(funcTemplate.getTableParameterList(), schema, tableParams, false);
				schema.getDefinitions().addChild(tableParams);
				
				AssocDef outputTableAD = SchemaElementFactory.createAssocDef();
				outputTableAD.setIDFixed(true);
				outputTableAD.setName("Tables");
				outputTableAD.setMetaType(JCoFunctionSnapshot.getListMetaType(funcTemplate.getTableParameterList()));
				outputTableAD.setID(tableParams.getID());
				
				outDef.addChild(outputTableAD);
				outDef.setMaxChild(outDef.getMaxChild()+1);
			}
			
			boolean hasExceptions;
			// The assignment inside the condition records whether an exception list exists, for
			// the minimum child count below.
			if (hasExceptions = (funcTemplate.getExceptionList() != null)) {
				// One EXCEPTION definition is shared by every function in the schema and is
				// created by the first function that has exceptions.
				Definition exceptions = schema.getDefinitions().getChild("EXCEPTION");
				
				if (exceptions == null) {
					exceptions = SchemaElementFactory.createDefinition();
					exceptions.setID("EXCEPTION");
					// Min and max are both 3 because exactly the three fixed children key, message
					// and group are added below.
					exceptions.setMaxChild(3);
					exceptions.setMinChild(3);
					
					AssocDef key = SchemaElementFactory.createAssocDef();
					key.setID("#String");
					key.setIDFixed(true);
					key.setName("key");
					key.setNameFixed(true);
					key.setMaxChild(0);
					
					AssocDef message = SchemaElementFactory.createAssocDef(); 
					message.setID("#String");
					message.setIDFixed(true);
					message.setName("message");
					message.setNameFixed(true);
					message.setMaxChild(0);
					
					AssocDef group = SchemaElementFactory.createAssocDef();
					group.setID("#Integer");
					group.setIDFixed(true);
					group.setName("group");
					group.setNameFixed(true);
					group.setMaxChild(0);
					
					exceptions.addChild(key);
					exceptions.addChild(message);
					exceptions.addChild(group);
					schema.getDefinitions().addChild(exceptions);
				}
				
				AssocDef exceptionsAD = SchemaElementFactory.createAssocDef();
				exceptionsAD.setIDFixed(true);
				exceptionsAD.setName("Exception");
				exceptionsAD.setMetaType("Exception");
				exceptionsAD.setID(exceptions.getID());
				// The exception association may appear at most once and may be absent.
				exceptionsAD.setMaxOccurs(1);
				exceptionsAD.setMinOccurs(0);
				
				outDef.addChild(exceptionsAD);
				outDef.setMaxChild(outDef.getMaxChild()+1);
			}
			
			// The minimum equals the maximum, less one when the optional exception association is
			// present. Example: exports, tables and exceptions give max 3 and min 2; exports alone
			// give 1 and 1; no sections give 0 and 0.
			outDef.setMinChild(hasExceptions ? outDef.getMaxChild()-1 : outDef.getMaxChild());
			X_createRootAndAddSignatureDefinition(schema, outDef, MessagingInteraction.OUTBOUND);
		} catch (Exception e) {
			warnings.add(e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Adds one named, fixed association per field of listMD to def, setting both child counts to
	 * the field count. A null list leaves def untouched.
	 */
	private static void populateDefinition(JCoListMetaData listMD, Schema schema, Definition def, boolean isInputTable) {
		if (listMD == null) {
			return;
		}
		
		def.setMinChild(listMD.getFieldCount());
		def.setMaxChild(listMD.getFieldCount());
		
		for (int i = 0; i < listMD.getFieldCount(); i++) {
			AssocDef ad = SchemaElementFactory.createAssocDef();
			ad.setIDFixed(true);
			ad.setName(listMD.getName(i));
			ad.setNameFixed(true);
			ad.setMetaType(JCoFunctionSnapshot.getRecordMetaType(listMD, i));
			
			String defValue = listMD.getDefault(i);
			// A default that starts with a quote and is longer than two characters loses its first
			// and last characters, so 'ABC' becomes ABC. A two-character value such as '' is kept
			// as it is.
			if (defValue != null) {
				if (defValue.length() > 2 && (defValue.charAt(0) == '\'' || defValue.charAt(0) == '"')) {
					defValue = defValue.substring(1, defValue.length()-1);
				}
				ad.setValue(defValue);
			}
			
			// A table field points to an array definition whose ID adds ___TABLE to its row
			// structure's ID, and whose displayed type is the row structure's name.
			if (listMD.getType(i) == JCoMetaData.TYPE_TABLE) {
				String id = getDefinition(listMD.getRecordMetaData(i), schema);
				ArrayDefinition tableDef = SchemaUtils.addArrayDefinition(schema, id + "___TABLE", -1, 1, id);
				tableDef.setOverridingTypeDisplayText(listMD.getRecordMetaData(i).getName());
				ad.setID(tableDef.getID());
				// In input tables each table field becomes optional with no default occurrence,
				// and any one such field drops the whole definition's minimum to 0.
				if (isInputTable) {
					ad.setMinOccurs(0);
					ad.setDefaultOccurs(0);
					def.setMinChild(0);
				}
			} else if (listMD.getType(i) == JCoMetaData.TYPE_STRUCTURE) {
				ad.setID(getDefinition(listMD.getRecordMetaData(i), schema));
			} else {
				populateScalarType(listMD.getType(i), ad);
			}
			def.addChild(ad);
		}
	}

	/**
	 * Maps a JCo field type code onto a native schema type.
	 */
	private static void populateScalarType(int type, AssocDef ad) {
		// Unsupported codes become a String holding the value UNSUPPORTED. BCD and any code not
		// listed also map to String.
		switch (type) {
			case JCoMetaData.TYPE_INVALID:
			case JCoMetaData.TYPE_ITAB:
			case JCoMetaData.TYPE_EXCEPTION:
				ad.setValue("UNSUPPORTED");
				ad.setID("#" + NativeTypes.STRING.getName());
				break;
			case JCoMetaData.TYPE_CHAR:
			case JCoMetaData.TYPE_NUM:
			case JCoMetaData.TYPE_STRING:
				ad.setID("#" + NativeTypes.STRING.getName());
				break;
			case JCoMetaData.TYPE_DATE:
				ad.setID("#" + NativeTypes.DATE.getName());
				break;
			case JCoMetaData.TYPE_BCD:
				ad.setID("#" + NativeTypes.STRING.getName());
				break;
			case JCoMetaData.TYPE_TIME:
				ad.setID("#" + NativeTypes.TIME.getName());
				break;
			case JCoMetaData.TYPE_BYTE:
				ad.setID("#" + NativeTypes.BYTE_ARRAY.getName());
				break;
			case JCoMetaData.TYPE_FLOAT:
				ad.setID("#" + NativeTypes.DOUBLE.getName());
				break;
			case JCoMetaData.TYPE_INT:
			case JCoMetaData.TYPE_INT2:
			case JCoMetaData.TYPE_INT1:
				ad.setID("#" + NativeTypes.INT.getName());
				break;
			case JCoMetaData.TYPE_DECF16:
			case JCoMetaData.TYPE_DECF34:
				ad.setID("#" + NativeTypes.FLOAT.getName());
				break;
			case JCoMetaData.TYPE_XSTRING:
				ad.setID("#" + NativeTypes.BYTE_ARRAY.getName());
				break;
			default:
				ad.setID("#" + NativeTypes.STRING.getName());
		}
	}
	
	/**
	 * Returns the record's name as the definition ID and recurses through nested structures and
	 * tables, returning null for a null record.
	 */
	private static String getDefinition(JCoRecordMetaData recordMeta, Schema schema) {
		if (recordMeta == null) {
			return null;
		}
		String defID = recordMeta.getName();
		// Reusing the definition by name means a structure shared by several fields or functions
		// is built only once.
		if (schema.getDefinitions().getChild(defID) != null) {
			return defID;
		}
		
		Definition def = SchemaElementFactory.createDefinition();
		def.setID(defID);
		def.setMinChild(recordMeta.getFieldCount());
		def.setMaxChild(recordMeta.getFieldCount());
		
		for (int i = 0; i < recordMeta.getFieldCount(); i++) {
			AssocDef ad = SchemaElementFactory.createAssocDef();
			ad.setIDFixed(true);
			ad.setName(recordMeta.getName(i));
			ad.setNameFixed(true);
			ad.setMetaType(JCoFunctionSnapshot.getRecordMetaType(recordMeta, i));
			// Unlike populateDefinition, no default values are copied and table fields are never
			// made optional.
			if (recordMeta.getType(i) == JCoMetaData.TYPE_TABLE) {
				String id = getDefinition(recordMeta.getRecordMetaData(i), schema);
				ArrayDefinition tableDef = SchemaUtils.addArrayDefinition(schema, id + "___TABLE", -1, 1, id);
				tableDef.setOverridingTypeDisplayText(recordMeta.getRecordMetaData(i).getName());
				ad.setID(tableDef.getID());
			} else if (recordMeta.getType(i) == JCoMetaData.TYPE_STRUCTURE) {
				ad.setID(getDefinition(recordMeta.getRecordMetaData(i), schema));
			} else {
				populateScalarType(recordMeta.getType(i), ad);
			}
			
			def.addChild(ad);
		}
		
		schema.getDefinitions().addChild(def);
		
		return defID;
	}
	
	/**
	 * Adds the signature as a top-level definition and adds a root named after its ID, tagged with
	 * the interaction type as its interactionType property.
	 */
	private static void X_createRootAndAddSignatureDefinition(Schema schema, Definition signature, MessagingInteraction interaction) {
		
		String name = signature.getID();
		Root root = SchemaElementFactory.createRoot(name);

		//add signature definition as a top level definition
		schema.getDefinitions().addChild(signature);

		root.setName(signature.getID());
		root.addProperty(new SchemaProperty("interactionType", interaction.getIdentifier()));
		schema.getRoots().addChild(root);
	}
	
	/**
	 * Get the BAPIs of a business object.
	 * @param connectionID the connection to use
	 * @param busObj the business object whose BAPIs should be returned
	 * @return A collection of BAPIs
	 * @throws Exception
	 */
	public static Iterable<BAPI> getBAPIs(String connectionID, BusinessObject busObj) throws Exception {
		// Resolves the destination from the connection ID and delegates the lookup to JCoGeneral.
		JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
		return getBAPIs(destination, busObj);
	}
	
	private static Iterable<BAPI> getBAPIs(JCoDestination destination, BusinessObject busObj) throws Exception {
		return JCoGeneral.getBAPIs(destination, busObj);
	}

	public static Iterable<IDoc> getIDocs(String connectionID, String filter, String language) throws Exception {
		Vector<IDoc> docs = new Vector<IDoc> ();
		JCoDestination destination = JCoDestinationManager.getDestination(connectionID);
		// Turns user wildcards into a LIKE pattern. Backslash, _ and % are escaped first, so the
		// later * to % and ? to _ conversions stay unescaped. Example: ORD*_1? becomes ORD%\_1_.
		String whereFilter = filter.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%").replace('*', '%').replace('?', '_');
		
		// EDIMSG must be read first because it creates the IDoc entries; EDBAST only adds
		// descriptions to types that are already in the list.
		getIDocsFromEDIMSG(destination, whereFilter, language, docs);
		getIDocsFromEDBAST(destination, whereFilter, language, docs);
		
		return docs;
	}
	
	protected static List<String> factorWhereClause(String predicates, String fieldName, String... fieldNames){
		// Splits the predicates at commas, trimming spaces around each comma, and has SAPUtils
		// join them with LIKE and OR. For example "ORD%, INV%" gives the two patterns ORD% and
		// INV%.
		return SAPUtils.factorWhereClause("LIKE", "OR", Arrays.asList(predicates.split("\\s*,\\s*")), fieldName, fieldNames);
	}
	
	private static void getIDocsFromEDBAST(JCoDestination destination, String whereFilter, String languageCode, Collection<IDoc> docs) throws Exception {
		// RFC_READ_TABLE takes the WHERE clause as lines of text in its OPTIONS table and returns
		// each matching row as one WA string in DATA.
		JCoFunction function = destination.getRepository().getFunction("RFC_READ_TABLE");
		function.getImportParameterList().setValue("QUERY_TABLE", "EDBAST");
		JCoTable filters = function.getTableParameterList().getTable("OPTIONS");
		
		addWhereClause(filters, whereFilter, "IDOCTYP");
		
		//populate the read with the language code
		filters.appendRow();
		filters.setValue("TEXT", new StringBuilder("AND LANGUA EQ '").append(StringUtils.replace(languageCode, "'", "''")).append("'").toString());
		
		function.execute(destination);
		// The map is keyed by IDoc type, so when several entries share a type, only the last one
		// seen gets the description.
		Map<String, IDoc> idocTypes = X_getIDocTypes(docs);
		
		// These references pull the named columns out of each raw WA row string.
		QueryFieldReference idocField = QueryFieldReference.make(function, "IDOCTYP");
		QueryFieldReference descField = QueryFieldReference.make(function, "DESCRP");
		
		JCoTable objects = function.getTableParameterList().getTable("DATA");
		// The do/while reads the first row before advancing and stops when nextRow returns false;
		// the isEmpty check keeps an empty result from being read.
		if (!objects.isEmpty()) {
			do {
				String definition = objects.getString("WA");
				String iDocType = StringUtils.trim(idocField.getString(definition));
				String description = StringUtils.trim(descField.getString(definition));
				
				// Only types already found in EDIMSG are updated. The entry is replaced with a
				// copy built from it, with the description added.
				IDoc existing = idocTypes.get(iDocType);
				if (existing != null) {
					docs.remove(existing);
					docs.add(new IDoc.Builder(existing).setDescription(description).build());
				}
			}while(objects.nextRow());
		}
	}
	
	private static void getIDocsFromEDIMSG(JCoDestination destination, String whereFilter, String languageCode, Collection<IDoc> docs) throws Exception {
		JCoFunction function = destination.getRepository().getFunction("RFC_READ_TABLE");
		function.getImportParameterList().setValue("QUERY_TABLE", "EDIMSG");
		JCoTable filters = function.getTableParameterList().getTable("OPTIONS");
		
		addWhereClause(filters, whereFilter, "IDOCTYP", "CIMTYP");
		
		function.execute(destination);		
		JCoTable objects = function.getTableParameterList().getTable("DATA");
		
		QueryFieldReference idocField = QueryFieldReference.make(function, "IDOCTYP");	
		QueryFieldReference extnField = QueryFieldReference.make(function, "CIMTYP");
		
		if (!objects.isEmpty()) {
			do {
				String definition = objects.getString("WA");
				String iDocType = idocField.getString(definition);
				String extnType = extnField.getString(definition);
				
				// Rows without a type are skipped, and a blank extension type is stored as null.
				if (iDocType != null) {
					IDoc idoc = new IDoc.Builder()
						.setType(iDocType.trim())
						.setCimtyp(com.talnoro.utils.StringUtils.isBlankOrNull(extnType) ? null : extnType.trim())
						.build();
					docs.add(idoc);
				}
			}while (objects.nextRow());
		}
	}
	
	private static void addWhereClause(JCoTable filters, String whereFilter, String fieldName, String... fieldNames) {
		// Starts at the table's current row and writes each factored clause into the next appended
		// row in turn.
		int row = filters.getRow();
		for(String element : factorWhereClause(whereFilter, fieldName, fieldNames)) {
			filters.appendRow();
			filters.setRow(row++);
			// The Java literal is a single backslash, so each line ends with ESCAPE '\', matching
			// the escapes added in getIDocs.
			filters.setValue("TEXT", element + " ESCAPE '\\'");
		}
	}
	
	/**
	 * A later IDoc with the same type replaces an earlier one in the map.
	 */
	private static Map<String, IDoc> X_getIDocTypes(Iterable<IDoc> idocs) {
		Map<String, IDoc> ret = new HashMap<String, IDoc>();
		for(IDoc idoc : idocs) {
			ret.put(idoc.type, idoc);
		}
		return ret;
	}
	
	/**
	 * Reads every EDCIM row and cuts the WA string at fixed positions: the type from character 137
	 * up to 167 (or the row's end) and the extension type from the first 30 characters. Only rows
	 * whose type is already in docs are used; they replace the old entry and keep its description.
	 * Rows of 137 characters or fewer are skipped.
	 */
	private static void getIDocsFromEDCIM(JCoDestination destination, String languageCode, Collection<IDoc> docs) throws Exception {
		JCoFunction function = destination.getRepository().getFunction("RFC_READ_TABLE");
		function.getImportParameterList().setValue("QUERY_TABLE", "EDCIM");
		JCoTable filters = function.getTableParameterList().getTable("OPTIONS");
		filters.appendRow();
		filters.setRow(0);
		filters.setValue("TEXT", "IDOCTYP LIKE '%'");
		function.execute(destination);
		
		JCoTable objects = function.getTableParameterList().getTable("DATA");	
		Map<String, IDoc> idocTypes = X_getIDocTypes(docs);
		for(int o = 0; o < objects.getNumRows(); o++) {
			objects.setRow(o);
			String definition = objects.getString("WA");
			if (definition.length() > 137) {
				String IDocType = definition.substring(137, definition.length() >= 167 ? 167 : definition.length()).trim();
				if (idocTypes.containsKey(IDocType)) {
					IDoc old = idocTypes.get(IDocType);
					IDoc idoc = new com.talnoro.sap.utils.IDoc.Builder().setType(IDocType.trim()).setCimtyp(definition.substring(0, 30).trim()).setDescription(old.description).build();
					docs.remove(old);
					docs.add(idoc);
				}
			}
		}
	}
	
	/**
	 * Reads all EDCIMT entries and filters them in Java instead of in SAP. Each row holds the type
	 * in characters 0 to 30, a one-character language at 30 and the description from 31 up to 91
	 * or the row's end. A row is kept only when its language equals languageCode and its type
	 * matches the wildcard filter.
	 */
	private static void getIDocsFromEDCIMT(JCoDestination destination, String filter, String languageCode, Collection<IDoc> docs) throws Exception {
		JCoFunction function = destination.getRepository().getFunction("RFC_GET_TABLE_ENTRIES");
		function.getImportParameterList().setValue("TABLE_NAME", "EDCIMT");
		function.execute(destination);
		JCoTable objects = function.getTableParameterList().getTable("ENTRIES");			
		
		for(int o = 0; o < objects.getNumRows(); o++) {
			objects.setRow(o);
			String definition = objects.getString("WA");
			String IDocType = definition.substring(0, 30);
			String language = definition.substring(30, 31);
			
			if (languageCode.equals(language) && com.talnoro.utils.StringUtils.wildcardMatch(filter, IDocType)) {
				String description = definition.substring(31, definition.length() >= 91 ? 91 : definition.length());
				IDoc idoc = new IDoc.Builder().setType(IDocType.trim()).setDescription(description.trim()).build();
				docs.add(idoc);
			}
		}
	}
}
