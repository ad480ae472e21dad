/*
 * Supplies the publishing-field menu for test suites: getFieldNames decides which field names the
 * menu lists, and getActionGenerator turns each name into a CentraSitePublishResultsAction. Field
 * names come first from the governance registry resource behind the WSDL schema of the operation
 * that holds the selected suite. Failing that, they come from the system property
 * greenhat.centrasite.pubfields, and last from a fixed semicolon-separated string. Every source is
 * passed through splitFieldNames.
 */
package com.talnoro.ghTester.publishresults.centrasite;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.Generator;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.publishresults.AbstractPublishResultsMenuProvider;
import com.talnoro.ghTester.resources.publish.SupportsPublishing;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.schema.SchemaSource;

import java.util.Collection;

public class CentraSitePublishResultsMenuProvider extends AbstractPublishResultsMenuProvider {

	public CentraSitePublishResultsMenuProvider(String menuName) {
		super(menuName);
	}

	@Override
	protected Generator getActionGenerator(final ComponentTree tree, final String fieldName, final boolean isNone) {
		// The generated action uses the tree given to generateAction, not the tree passed to this
		// method; fieldName and isNone are captured for every action it makes.
		return new Generator() {
			@Override
			public Action generateAction(ComponentTree tree) {
				return new CentraSitePublishResultsAction(tree, fieldName, isNone);
			}
		};
	}

	@Override
	protected Collection<String> getFieldNames(ComponentTree tree) {
		
		// Without a tree or a selection the registry lookup is skipped, and the system property or
		// the fixed default decides.
		if ( tree != null && tree.getSelectionPath() != null ) {
			IApplicationModel model = tree.getApplicationModel();

			IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
			TestSuiteResource testSuiteResource = (TestSuiteResource) model.getEditableResource(selectedNode.getID());
			
			if (testSuiteResource != null) {
				// Takes the selected node itself or its nearest ancestor of type
				// operation_resource, whose payload schemas lead to the registry.
				IComponentNode wsdlOperationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(selectedNode, "operation_resource");				
				
				if (wsdlOperationNode != null) {
					Recordable wsdlOperation = (Recordable)model.getEditableResource(wsdlOperationNode.getID());
	
					if (wsdlOperation != null) {
						// check that both payloads use the same schema
						String fromSchemaID = wsdlOperation.getProperties().getPayload(0).getSchema();
						String toSchemaID = wsdlOperation.getProperties().getPayload(1).getSchema();
						// The registry path is taken only when payloads 0 and 1 name the same
						// non-null schema ID; if either is null or the two differ, the lookup
						// falls through to the defaults.
						if (fromSchemaID!= null && toSchemaID != null && fromSchemaID.equals(toSchemaID)){					
							SchemaSource schemaSource = tree.getProject().getSchemaProvider().getSource(fromSchemaID);
							// Only a WSDL schema source carries a registry resource ID; any other
							// kind of source falls through.
							if (schemaSource != null && schemaSource instanceof WSDLSchemaSource) {
								
								String registryResourceID = ((WSDLSchemaSource) schemaSource).getRegistryResourceID();
						
								IRegistryResourceManager rrm = tree.getProject().getRegistryResourceManager();
								if (rrm != null){
									IRegistryResource res =  rrm.getRegistryResource(registryResourceID);
									// The registry resource must be a forwarding wrapper whose
									// delegate is a governance resource, because that delegate
									// supplies the publishing fields.
									if (res instanceof IRegistryResource.ForwardingRegistryResource) {
										IRegistryResource.ForwardingRegistryResource fwRes = (IRegistryResource.ForwardingRegistryResource) res;
										
										if (fwRes.delegate() instanceof IGovernanceRegistryResource) {
												IGovernanceRegistryResource govRes = (IGovernanceRegistryResource) fwRes.delegate();
											IGovernanceRegistryResourceManager mgr = govRes.createManager();
											
											// Custom fields are used only when the governance
											// manager supports publishing and the resource is not
											// using default fields; a null or empty field string
											// also falls through.
											if ( mgr instanceof SupportsPublishing && !govRes.isUsingDefaultFields()) {
												String fieldNames = govRes.getPublishingFields();
												if (fieldNames != null && !fieldNames.isEmpty()) {
													return splitFieldNames(fieldNames);
												}
											}
										}									
									}
								}								
							}
						}
					}	
				}
			}
		}

		// otherwise, see if system property "greenhat.centrasite.pubfields" is set
		Collection<String> fieldNames = splitFieldNames(System.getProperty("greenhat.centrasite.pubfields"));
		// A property that is unset or splits into no names falls through to the fixed list below.
		if ( fieldNames != null && fieldNames.size() != 0 ) {
			return fieldNames;
		}

		// Last resort, reached whenever neither the registry nor the system property gives any
		// names.
		return splitFieldNames(
				"Functional-Requirements;Non-Functional-Requirements;Error-MessagesAndCodes;Usage-Examples;Release-Notes");
	}

}
