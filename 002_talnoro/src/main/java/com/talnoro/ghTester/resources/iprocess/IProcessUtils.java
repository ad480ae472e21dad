/*
 * Builds a BPM node model (users, groups, procedures with their steps, and queues) from a schema
 * by scanning its top-level definitions, recognising each kind by ID prefix or by name and
 * creating its objects through the BPMFactory singleton. Subclasses supply the schema through
 * createSchema, which callers can pass into createModel. A null schema yields a logged warning and
 * a null model.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.model.BPMFactory;
import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.model.BPMQueue;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.model.BPMUser;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.utils.throwable.GHException;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * this abstract base class leaves the creation of the schema to subclasses
 *
 */
public abstract class IProcessUtils {

	public static final String IDENTITY_PREFIX = "identity";
	public static final String IDENTITY_SINGLE_USER_ACCESS = "single";
	public static final String IDENTITY_GROUP_ACCESS = "group";
	public static final String IDENTITY_USER_ROLE = "role";
	public static final String IDENTITY_USER_ROLE_SYSTEM_ADMIN = "sysadmin";
	public static final String IDENTITY_USER_ROLE_CASE_ADMIN = "caseadmin";
	public static final String IDENTITY_USER_ATTRIBUTE = "attribute";
	public static final String PROCEDURE_PREFIX = "procedure";
	public static final String STEP_PREFIX = "step";

	// meta info keys at the top level xsd
	public static final String META_INFO = "meta";
	public static final String QUEUES_DEFINITION_NAME = "queues";
	public static final String CDQP = "CDQP";
	// system fields - values
	public static final String SYSTEM_FIELDS_DEFINITION_NAME = "systemFields";

	public BPMNodeModel createModel(Schema schema) {
		if(schema != null) {
			BPMNodeModel model = BPMFactory.getInstance().makeNodeModel();
			Set<Definition> schemaDefns = schema.getDefinitions().getChildrenRO();
			for (Definition definition : schemaDefns) {
				//
				// USERS
				//
				// starts with identity.single.
				if (definition.getName() != null && definition.getID().startsWith(IDENTITY_PREFIX + "." + IDENTITY_SINGLE_USER_ACCESS + ".")) {
					BPMUser user = BPMFactory.getInstance().makeUser(definition.getName());

					// Group membership comes from the child carrying the "group" meta info.
					AssocDef groupAssocDef = definition.getChildByMetaInfo(IDENTITY_GROUP_ACCESS);
					if(groupAssocDef != null) {
						String groupNameString = groupAssocDef.getName();
						// groups are a comma separated list of user group names, so split the list up
						String[] groupNames = groupNameString.split(",");
						for (String groupName : groupNames) {
							BPMGroup group = BPMFactory.getInstance().makeGroup(groupName.trim());
							user.addGroup(group);
						}
					}
					model.addUser(user);
				}
				
				//
				// GROUPS
				//
				// starts with identity.group.
				if (definition.getName() != null && definition.getID().startsWith(IDENTITY_PREFIX + "." + IDENTITY_GROUP_ACCESS + ".")) {
					BPMGroup group = BPMFactory.getInstance().makeGroup(definition.getName());
					
					Set<AssocDef> groupUsers = definition.getChildrenRO();
					for (AssocDef assocDefGroupUser : groupUsers) {					
						BPMUser user = BPMFactory.getInstance().makeUser(assocDefGroupUser.getName());
						
						group.addUser(user);
					}
					
					model.addGroup(group);
				}

				//
				// PROCEDURES
				//
				// starts with procedure
				if (definition.getName() != null && definition.getID().startsWith(PROCEDURE_PREFIX + ".")) {
					Definition procedureDefinition = definition;
					String procedureName = procedureDefinition.getName();
					// The message type is keyed by the schema name plus the procedure definition's
					// ID.
					MessageType messageType = BPMFactory.getInstance().makeMessageType(schema.getName(), procedureDefinition.getID());

					BPMProcedure procedure = BPMFactory.getInstance().makeProcedure(procedureName, messageType);

					model.addProcedure(procedure);

					Set<AssocDef> stepAssocDefs = procedureDefinition.getChildrenRO();
					for (AssocDef stepAssocDef : stepAssocDefs) {
						// Only children whose ID starts with "step." become steps, and each needs
						// a referenced definition to supply its name and ID.
						if (stepAssocDef.getID() != null && stepAssocDef.getID().startsWith(STEP_PREFIX + ".")) {
							Definition stepDefinition = stepAssocDef.getReferencedDefinition();
							if (stepDefinition != null) {
								// The step's metadata lives in a separate top-level definition
								// named "meta." followed by the step's ID, and the name of its
								// "#String" child is passed to makeStep.
								Definition stepMetaDefinition = schema.getDefinitions().getChild(META_INFO + "." + stepDefinition.getID());
								MessageType stepMessageType = BPMFactory.getInstance().makeMessageType(schema.getName(), stepDefinition.getID());
								// The same message type is passed for both message-type arguments
								// of makeStep.
								BPMStep step = BPMFactory.getInstance().makeStep(stepDefinition.getName(), stepMetaDefinition.getChild("#String").getName(), stepMessageType, stepMessageType);
	
								procedure.addStep(step);
							}
						}
					}
					// Skips the queue check for procedure definitions, whereas user and group
					// matches fall through to the later checks.
					continue;
				}

				//
				// QUEUES
				//
				// top level 'queues' assoc def
				if(definition.getName() != null && definition.getName().equals(QUEUES_DEFINITION_NAME)) {
					Set<AssocDef> queues = definition.getChildrenRO();
					for (AssocDef queueAssocDef : queues) {
						BPMQueue queue = BPMFactory.getInstance().makeQueue(queueAssocDef.getName());
						
						//
						// generate the queue parameters which is a list of CDP fields
						//
						// the generated schemas store the CDP parameter list in the annotation to the AssocDef
						Annotation annotation = queueAssocDef.getAnnotation();
						List<AppInfo> appInfoList = annotation.getAppInfoList();
						for (AppInfo appInfo : appInfoList) {
							String queueParameter = appInfo.getContent();
							
							queue.addSearchParameter(queueParameter);
						}

						model.addQueue(queue);
					}
				}
			}
			return model;
		} else {
			// With no schema there is nothing to scan, so a warning is logged and null is
			// returned.
			Logger logger = Logger.getLogger(IProcessUtils.class.getName());
			logger.warning("No schema provided to build model from.");
		}
		return null;
	}

	/**
	 * generate a schema using the connection information 
	 * @param connectionInfo connection information
	 * @return the generated schema
	 * @throws GHException if the schema cannot be created
	 */
	public abstract Schema createSchema(BPMNodeInfo connectionInfo) throws GHException;
}
