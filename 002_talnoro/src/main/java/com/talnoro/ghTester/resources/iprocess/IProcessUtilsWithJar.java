/*
 * Builds a schema that describes the contents of a process server: procedures, their steps,
 * released work queues, users and groups. createSchema opens a session from the connection details
 * and passes the shared Schema, Definitions and Roots to the handler methods, which add
 * Definitions and Roots to them in a fixed order: procedures (with their steps and queues), then
 * users, then groups. Every Definition and AssocDef is made through SchemaElementFactory and is
 * tied to others by string IDs such as "procedure.X", "step.X.Y" and "meta.step.X.Y". Server
 * errors from the handlers reach the caller as a GHException, and the session is always
 * disconnected at the end.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.schema.Annotation;
import com.talnoro.schema.AppInfo;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.SWStepType;
import com.staffware.sso.data.vAGroup;
import com.staffware.sso.data.vAGroupContent;
import com.staffware.sso.data.vAWorkQ;
import com.staffware.sso.data.vAutoStep;
import com.staffware.sso.data.vCDQPDef;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vFMarking;
import com.staffware.sso.data.vFieldDef;
import com.staffware.sso.data.vNormalStep;
import com.staffware.sso.data.vProcDef;
import com.staffware.sso.data.vProcDefContent;
import com.staffware.sso.data.vStepContent;
import com.staffware.sso.data.vStepId;
import com.staffware.sso.data.vUser;
import com.staffware.sso.data.vWorkQId;
import com.staffware.sso.jbase.sNode;
import com.staffware.sso.jbase.sPageableList;
import com.staffware.sso.jbase.sProcManager;
import com.staffware.sso.jbase.sSession;
import com.staffware.sso.jbase.sWorkQManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IProcessUtilsWithJar extends IProcessUtils {

	@Override
	public Schema createSchema(BPMNodeInfo connection)	throws GHException {

		Schema schema = SchemaElementFactory.createSchema();

		// use all the SW_xxx system fields of a procedure as a Definition
		// parse each procedure into a separate Definition

		Definitions definitions = schema.getDefinitions();
		Roots roots = schema.getRoots();
		sSession session = null;

		// A null connection is rejected before any session is opened, so no schema is built
		// without credentials.
		if (connection != null) {
			try {
				String username = connection.getUsername();
				String password = connection.getPassword();

				session = new sSession(IProcessAPIUtils.createNodeId(connection), username, password);
				// Procedures are read first through the session; users and groups are then read
				// through a separate node object built from the same node ID and credentials.
				X_handleProcedures(schema, definitions, roots, session);

				sNode snode = new sNode(session.getNodeId(), username, password);

				X_handleUsers(definitions, snode);			
				X_handleGroups(definitions, snode);
			} catch (Throwable err) {
				throw new GHException (err);				
			} finally {
				// The disconnect runs on both success and failure; a vException raised while
				// disconnecting is swallowed so that it cannot hide the first exception.
				try {
					if (session != null) session.disconnect();	
				} catch (vException ignore){}				
			}
		} else {
			throw new GHException(GHMessages.IProcessUtilsWithJar_invalidIProcessConnectionException);
		}
		return schema;		
	}
		
	/**
	 * Turns each queue search field name into a "searchParameter" AppInfo; a null list gives an
	 * Annotation with no entries rather than a null Annotation.
	 */
	private Annotation X_populateCDQPDefs (List<String> cdqpFields)
	{
		List<AppInfo> apps = new LinkedList<AppInfo>();
		if(cdqpFields != null)
		{
			for (String fieldName : cdqpFields) 
			{
				apps.add(new AppInfo("searchParameter", fieldName));
			}
		}
		
		return new Annotation(apps, null);
	}
	
	/**
	 * Template for a work queue entry: a required single #String whose fixed name is set
	 * afterwards by the caller.
	 */
	private AssocDef X_createAssocDef()
	{
		AssocDef assocDef = SchemaElementFactory.createAssocDef();
		assocDef.setID("#String");
		assocDef.setNameFixed(true);
		assocDef.setMinOccurs(1);
		assocDef.setMaxOccurs(1);
		return assocDef;
	}
	
	/**
	 * Adds one Definition per group, keyed as "identity.group." plus the group name without
	 * spaces, with one required single #String child per member user name.
	 */
	private void X_handleGroups(Definitions definitions, sNode snode) throws vException
	{
		Definition groupDefinition;
		AssocDef assocDef;

		vAGroupContent userAContent = new vAGroupContent(true, true);
		sPageableList pList = snode.getAGroupList(userAContent,  20);

		if (pList != null)
		{		
			// The loop runs up to getAvailableCnt(), so only the items the pageable list reports
			// as available are read.
			for (int i=0; i<pList.getAvailableCnt(); i++)
			{
					vAGroup group = (vAGroup)pList.getItem(i);				   
					String name = group.getName();
					// create a Definition for each group
					groupDefinition = SchemaElementFactory.createDefinition();
					groupDefinition.setNameFixed(true);
					groupDefinition.setName(name);
					groupDefinition.setID("identity.group."+ X_removeWhiteSpace(name));
					groupDefinition.setMetaType("group");
	
					String userNames[] = group.getUserNames();
					if (userNames != null) {
						for (String userNameString : userNames) {
							assocDef = SchemaElementFactory.createAssocDef();
							assocDef.setID("#String");
							assocDef.setName(userNameString);
							assocDef.setNameFixed(true);
							assocDef.setMinOccurs(1);
							assocDef.setMaxOccurs(1);
							assocDef.setMetaType("single");
							groupDefinition.addChild(assocDef);
						}
					}																
					definitions.addChild(groupDefinition);
				}
		}
	}
	
	/**
	 * Adds one "Case" Definition and Root per procedure, one "systemFields" Definition shared by
	 * all procedures, and a "queues" Definition listing the released work queues. Step Definitions
	 * are added while each procedure is processed, so they come before that procedure's own
	 * Definition in the list.
	 */
	private void X_handleProcedures(Schema schema, Definitions definitions, Roots roots,  sSession session) throws vException      
	{
		
		AssocDef assocDef;
		vFieldDef fieldDefs[];
		
		Definition procDefinition, systemFieldsDefinition;
		Root root;
		int fieldCnt = 0;
		int systemFieldCnt = 0;
		boolean systemFieldsCreated = false;

		Definition queues;	
		int queueCount = 0;

		sProcManager procManager = session.create_sProcManager();

		// Created before the loop so that every procedure's SW_ fields can feed the same
		// Definition; it is added to the schema only after all procedures have been read.
		systemFieldsDefinition = SchemaElementFactory.createDefinition();
		systemFieldsDefinition.setName("systemFields");			
		systemFieldsDefinition.setID("systemFields");			
		systemFieldsDefinition.setNameFixed(true);	
	
		// populate all the Scalars in the Schema
		X_populateScalars(schema.getScalars());
	
		// process each procedure and its steps	
		vProcDef procs[] = procManager.getProcDefs(new vProcDefContent(false, false, false, true, true, false));
		if (procs != null) {
			for (vProcDef proc : procs) {
				// create a Definition for each procedure
				procDefinition = SchemaElementFactory.createDefinition();			
				// Spaces are removed from the name for the ID only; for example "Loan Request"
				// gives "procedure.LoanRequest", while the display name keeps its spaces.
				String procId = "procedure." + X_removeWhiteSpace(proc.getName());
				fieldCnt = 0;
				fieldDefs  = proc.getFieldDefs();
				if (fieldDefs != null) {
					for (vFieldDef fieldDef: fieldDefs) {
						assocDef = SchemaElementFactory.createAssocDef();
						assocDef.setName(fieldDef.getName());
						assocDef.setNameFixed(true);
						assocDef.setID("#" + IProcessAPIUtils.getMetaType(fieldDef.getType()));
						assocDef.setIDFixed(true);
						assocDef.setMetaType(IProcessAPIUtils.getMetaType(fieldDef.getType()));
						assocDef.setMinOccurs(1);
						assocDef.setMaxOccurs(1);
						// SW_ fields never count toward fieldCnt and are never added to the
						// procedure Definition. They go to systemFields only while
						// systemFieldsCreated is false, and that flag is set at the end of the
						// first procedure's pass, so only the first procedure's SW_ fields are
						// collected.
						if (fieldDef.getName().startsWith("SW_")) {
							if (!systemFieldsCreated) {
								// these fields get added to the shared systemFields Definition
								systemFieldsDefinition.addChild(assocDef);
								systemFieldCnt++;
							}
						} else {
							procDefinition.addChild(assocDef);
							fieldCnt++;
						}
					}
				}
	
				// Steps add 0..0 reference entries to procDefinition, but min/max child below come
				// from fieldCnt alone; for example 3 user fields and 2 steps give min = max = 3.
				X_handleProcedureSteps(definitions, roots, procManager, proc,	procDefinition);
	
				procDefinition.setName(proc.getName());
				procDefinition.setID(procId);
				procDefinition.setNameFixed(true);	
				procDefinition.setMetaType("Case");
				procDefinition.setMinChild(fieldCnt);
				procDefinition.setMaxChild(fieldCnt);
			
				definitions.addChild(procDefinition);	
			
				// create the root for this procedure
				root = SchemaElementFactory.createRoot(procId);			
				root.setName(proc.getName());
				roots.addChild(root);
				systemFieldsCreated = true;
			}
			// create the 1 and only 'systemFields' Definition
			systemFieldsDefinition.setMinChild(systemFieldCnt);
			systemFieldsDefinition.setMaxChild(systemFieldCnt);
			definitions.addChild(systemFieldsDefinition);	

			// create the root for the 'systemFields' Definition
			root = SchemaElementFactory.createRoot("systemFields");
			root.setName("System");
			roots.addChild(root);
			
			// The queues Definition, its Root-less children and the work queue lookup are built
			// only when the procedure list is not null.
			queues = SchemaElementFactory.createDefinition();			
			queues.setName("queues");			
			queues.setNameFixed(true);			
			queues.setID("queues");			
			definitions.addChild(queues);
			
			sWorkQManager workQManager = session.create_sWorkQManager();
			
			// Fetch the AWorkQs from the server.
			sPageableList aWorkQList = workQManager.getAWorkQList();
	
			for (int i = 0; i < aWorkQList.getAvailableCnt(); i++) {
				vAWorkQ aWorkQ = (vAWorkQ) aWorkQList.getItem(i);
				
				// Only released work queues are listed, and queueCount counts just those, so the
				// queues Definition's min and max equal its number of children.
				if (aWorkQ.isReleased()) {
					assocDef = X_createAssocDef();							
					assocDef.setName(aWorkQ.getName());
					// May return null when the server lookup fails, in which case the entry
					// carries a null annotation.
					Annotation cdqpfields = X_handlePopulatingCDQP(session, aWorkQ.getName());
					assocDef.setAnnotation(cdqpfields);
					queues.addChild(assocDef);
					queueCount++;				
				}
			}
			queues.setMinChild(queueCount );
			queues.setMaxChild(queueCount );
		}

	}

	/**
	 * Builds the queue tag from the session's node name and the queue name, then reads that
	 * queue's search fields; a vException is printed and a null Annotation is returned instead of
	 * failing the whole schema.
	 */
	private Annotation X_handlePopulatingCDQP(sSession session, String workQName) {
		Annotation annotation = null;
		
		try {
			// First 'make' the workQId.
			String workQId = vWorkQId.makeTag(session.getNode().getName(), workQName, true);
			List<String> cdqpFields = getCDQPFields(session, new String[] {workQId});
			annotation = X_populateCDQPDefs(cdqpFields);
		} catch (vException e) {
			e.printStackTrace();
		}
	
		return annotation;
	}
	
	/**
	 * For each step of a procedure, adds a "Work Item" Definition of its data fields, a meta
	 * Definition carrying the step description, a 0..0 reference from the procedure Definition,
	 * and a Root.
	 */
	private void X_handleProcedureSteps(Definitions definitions, Roots roots, sProcManager procManager, vProcDef proc, Definition procDefinition) throws vException {

		AssocDef assocDef;
		vStepId steps[];
		vFMarking fMarks[];
		Definition stepDefinition;
		Definition stepMetaDefinition;
		Root root;
		int markCnt;

		steps = procManager.getSteps(proc.getTag(), new vStepContent(true, true, true));
		if (steps != null)
		for (vStepId step : steps) {
			stepDefinition = SchemaElementFactory.createDefinition();
			// Example: procedure "Loan Request" and step "Check Credit" give
			// "step.LoanRequest.CheckCredit", and its meta Definition gets
			// "meta.step.LoanRequest.CheckCredit".
			String stepId = "step." + X_removeWhiteSpace(proc.getName()) + "." + X_removeWhiteSpace(step.getName());
			markCnt = 0;
		
			fMarks = null;
			// Field markings are read only for auto and normal steps; any other step type gets a
			// Definition with no data fields and a markCnt of zero.
			if (step.getType() == SWStepType.swAuto) {
				fMarks = ((vAutoStep) (Object) step).getFMarkings();
			} else if (step.getType() == SWStepType.swNormal) {
				fMarks = ((vNormalStep) (Object) step).getFMarkings();
			}
			if (fMarks != null) {
				for (vFMarking mark : fMarks) {
					// ignore SW_ fields in the step
					if (!mark.getName().startsWith("SW_")) {
						assocDef = SchemaElementFactory.createAssocDef();	
						assocDef.setName(mark.getName());
						assocDef.setNameFixed(true);
						assocDef.setID("#" + IProcessAPIUtils.getMetaType(mark.getValueType()));
						assocDef.setIDFixed(true);
						assocDef.setMetaType(IProcessAPIUtils.getMetaType(mark.getValueType()));						
						assocDef.setMinOccurs(1);
						assocDef.setMaxOccurs(1);
						stepDefinition.addChild(assocDef);
						markCnt++;
					}
				}
			}
		
			stepDefinition.setName(step.getName());	
			stepDefinition.setID(stepId);
			stepDefinition.setNameFixed(true);
			stepDefinition.setMetaType("Work Item");
			// markCnt excludes the meta reference added just below, so a step with 2 non-SW_
			// markings has min = max = 2 but 3 children.
			stepDefinition.setMinChild(markCnt);
			stepDefinition.setMaxChild(markCnt);			
			
			// give the step definition a 0..0 element referring to its meta Definition
			assocDef = SchemaElementFactory.createAssocDef();
			assocDef.setID("meta." + stepId);
			assocDef.setIDFixed(true);
			assocDef.setName(stepId);
			assocDef.setNameFixed(true);			
			assocDef.setMinOccurs(0);
			assocDef.setMaxOccurs(0);
			assocDef.setMetaType(step.getType().getStrValue());
			stepDefinition.addChild(assocDef);
			
			// create the meta Definition for the Step			
			stepMetaDefinition = SchemaElementFactory.createDefinition();			
			stepMetaDefinition.setID("meta." + stepId);		
			stepMetaDefinition.setMaxChild(2);
			stepMetaDefinition.setMinChild(1);
			stepMetaDefinition.setName("meta." + step.getName());
			stepMetaDefinition.setNameFixed(true);

			// add an element that is the description of the step			
			assocDef = SchemaElementFactory.createAssocDef();
			assocDef.setID("#String");
			assocDef.setMetaType("short description of this step");
			assocDef.setName(step.getDescription());
			assocDef.setNameFixed(true);
			stepMetaDefinition.addChild(assocDef);		
			
			definitions.addChild(stepMetaDefinition);
		
			// the definition for the procedure gets an entry for each step
			assocDef = SchemaElementFactory.createAssocDef();
			assocDef.setID(stepId);		
			assocDef.setIDFixed(true);
			assocDef.setName(stepId);		
			assocDef.setNameFixed(true);			
			assocDef.setMinOccurs(0);
			assocDef.setMaxOccurs(0);					
			procDefinition.addChild(assocDef);
			
			// new Definitions for marks
			definitions.addChild(stepDefinition);
		

			// add the root that will show up in generated schema	
			root = SchemaElementFactory.createRoot(stepId);			
			root.setName(step.getName());
			roots.addChild(root);
		
		}
	}


	/**
	 * Adds one "single" Definition per user, keyed as "identity.single." plus the name without
	 * spaces. Each user always gets three children in this order: groups, roles, and a fixed
	 * "sysadmin,caseadmin" attribute entry.
	 */
	private void X_handleUsers(Definitions definitions, sNode snode) throws vException
	{
		Definition userDefinition;
		AssocDef assocDef;

		sPageableList pList = snode.getUserList();
		if (pList != null) {
			for (int i = 0; i < pList.getAvailableCnt(); i++) {
				vUser user = (vUser) pList.getItem(i);
				String name = user.getName();

				// create a Definition for each user
				userDefinition = SchemaElementFactory.createDefinition();
				userDefinition.setNameFixed(true);
				userDefinition.setName(name);
				userDefinition.setID("identity.single." + X_removeWhiteSpace(name));
				userDefinition.setMetaType("single");

				String[] groups = user.getGroupNames();
				String groupName = "";
				if (groups != null && groups.length > 0) {
					// Each name is placed before the text so far, so groups ["a", "b"] give "a,"
					// then "b,a,": the order is reversed and a trailing comma remains.
					for (String group : groups) {
						groupName = group + "," + groupName;
					}
				}

				// The entry is added even when the user has no groups; it is then left exactly as
				// the factory created it, with none of the settings below applied.
				assocDef = SchemaElementFactory.createAssocDef();
				if (groups != null && groups.length > 0) {
					assocDef.setID("#String");
					assocDef.setName(groupName);
					assocDef.setNameFixed(true);
					assocDef.setMinOccurs(1);
					assocDef.setMaxOccurs(1);
					assocDef.setMetaType("group");
				}
				userDefinition.addChild(assocDef);

				String[] roles = user.getRoleNames();
				String roleName = "";
				if (roles != null && roles.length > 0) {
					// Roles are joined in the same way as groups: the order is reversed and a
					// trailing comma remains.
					for (String role : roles) {
						roleName = role + "," + roleName;
					}
				}
				assocDef = SchemaElementFactory.createAssocDef();
				if (roles != null && roles.length > 0) {
					assocDef.setID("#String");
					assocDef.setName(roleName);
					assocDef.setNameFixed(true);
					assocDef.setMinOccurs(1);
					assocDef.setMaxOccurs(1);
					assocDef.setMetaType("role");
				}
				userDefinition.addChild(assocDef);
				
				assocDef = SchemaElementFactory.createAssocDef();
				assocDef.setID("#String");
				assocDef.setName("sysadmin,caseadmin");
				assocDef.setNameFixed(true);
				assocDef.setMinOccurs(1);
				assocDef.setMaxOccurs(1);
				assocDef.setMetaType("attribute");
				userDefinition.addChild(assocDef);
			
					
				definitions.addChild(userDefinition);
			}		
		}
	}
	
	/**
	 * Registers the type IDs that field entries refer to and maps each one to a base type;
	 * "#swNumeric" and "#swComma" both map to "#Double", and several types map to "#String".
	 */
	private void X_populateScalars(Scalars scalars) {

		// TODO: Populate the scalars properly - the default in com.talnoro.schema
		// is a string

		scalars.addChild(SchemaElementFactory.createScalar("#String", "#String"));

		scalars.addChild(SchemaElementFactory.createScalar("#swNumeric", "#Double"));

		scalars.addChild(SchemaElementFactory.createScalar("#swDate", "#Date"));

		scalars.addChild(SchemaElementFactory.createScalar("#swComma", "#Double"));

		scalars.addChild(SchemaElementFactory.createScalar("#swTime", "#Time"));

		scalars.addChild(SchemaElementFactory.createScalar("#swTimeStamp", "#Date-Time"));

		scalars.addChild(SchemaElementFactory.createScalar("#swAttachment", "#String"));

		scalars.addChild(SchemaElementFactory.createScalar("#swCompositeTable", "#String"));

		scalars.addChild(SchemaElementFactory.createScalar("#swUndefined", "#String"));

		scalars.addChild(SchemaElementFactory.createScalar("#swMemo", "#String"));

		scalars.addChild(SchemaElementFactory.createScalar("#swText", "#String"));
	}


	/**
	 * Only space characters are removed anywhere in the text; trim then removes other leading or
	 * trailing whitespace, such as tabs. A null argument throws a NullPointerException.
	 */
	private String X_removeWhiteSpace(String s) {
		return s.replaceAll(" ", "").trim();
	}


	/**
	 * Collects the search field names of every tag, in tag order, into one list. An empty tag
	 * array gives an empty list. On a vException the stack trace is printed and the names gathered
	 * so far are returned.
	 */
	public List<String> getCDQPFields(sSession session, String[] tagArray) {

		List<String> cdqpFieldNames = new ArrayList<String>();

		try {
			sWorkQManager sWorkQManager = session.create_sWorkQManager();

			for (String tag : tagArray) {
				vCDQPDef[] cdqDefs = sWorkQManager.getCDQPDefs(tag);
				for (vCDQPDef cdqPDef : cdqDefs) {
					cdqpFieldNames.add(cdqPDef.getFieldName());
				}
			}

		} catch (vException vex) {
			vex.printStackTrace();
		}
		return cdqpFieldNames;

	}

}
