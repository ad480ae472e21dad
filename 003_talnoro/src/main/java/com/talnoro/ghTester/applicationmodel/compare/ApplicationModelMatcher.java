/*
 * Answers queries against a project's application model: whether a physical resource fits given
 * criteria, which physical or logical resources match, and which messaging operation matches.
 * Per-type matchers come from two extension points, are loaded once into static maps keyed by
 * infrastructure type, and are shared by every instance. A query either walks the subtree under a
 * given parent or scans every item of the relevant type. Logical resources can also be filtered by
 * the physical resource they are bound to in chosen environments. Operations are matched endpoint
 * by endpoint according to the message exchange pattern.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Tests for items in the application model that match a specified set of criteria.
 *
 */
public class ApplicationModelMatcher {

	/**
	 * Registries keyed by the extension's infrastructureType attribute. A later extension with the
	 * same type replaces an earlier one. They are filled by init and only read afterwards.
	 */
	private static Map<String,PhysicalResourceMatcher> physicalMatchers = new HashMap<String,PhysicalResourceMatcher>();
	private static Map<String,OperationMatcher> operationMatchers = new HashMap<String,OperationMatcher>();
	/**
	 * Set once both extension points have been read, so later constructors skip loading.
	 */
	private static boolean initialized = false;

	private final IApplicationModel appModel;

	public ApplicationModelMatcher(Project project) {
		this.appModel = project.getApplicationModel();
		init();
	}

	/**
	 * Synchronized so that concurrent constructors load the registries only once. An extension
	 * that fails to instantiate, or whose impl is not the expected interface, is skipped without
	 * stopping the loop.
	 */
	private static synchronized void init() {
		if(initialized) {
			return;
		}
		IConfigurationElement[] prExtensions = EclipseUtils
		.getConfigurationElementsFor("com.talnoro.ghTester.physicalResourceMatcher");
		IConfigurationElement[] physicalElements = prExtensions;
		for (int i = 0, n = prExtensions.length; i < n; i++) {
			IConfigurationElement element = physicalElements[i];
			try {
				Object impl = element.createExecutableExtension("impl");
				final String type = element.getAttribute("infrastructureType");

				if (impl instanceof PhysicalResourceMatcher) {
					PhysicalResourceMatcher matcher = (PhysicalResourceMatcher) impl;

					physicalMatchers.put(type, matcher);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}


		IConfigurationElement[] opExtensions = EclipseUtils
		.getConfigurationElementsFor("com.talnoro.ghTester.operationMatcher");
		IConfigurationElement[] operationElements = opExtensions;
		for (int i = 0, n = opExtensions.length; i < n; i++) {
			IConfigurationElement element = operationElements[i];
			try {
				Object impl = element.createExecutableExtension("impl");
				final String type = element.getAttribute("infrastructureType");

				if (impl instanceof OperationMatcher) {
					OperationMatcher matcher = (OperationMatcher) impl;

					operationMatchers.put(type, matcher);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		initialized = true;
	}

	/**
	 * Test if a physical resource matches the specified criteria.
	 */
	public boolean physicalResourceMatches(EditableResource resource, PhysicalResourceMatchCriteria criteria) {
		final String physicalResourceType = criteria.getInfrastructureType();
		// Without an infrastructure type, or when the resource is of another type, the resource never matches.
		if (physicalResourceType == null || !physicalResourceType.equals(resource.getType())) {
			return false;
		}

		// With no matcher registered for the type, only criteria with null or empty properties
		// match; e.g. type X with no matcher gives true for empty properties and false for {k=v}.
		PhysicalResourceMatcher matcher = physicalMatchers.get(resource.getType());
		if (matcher == null) {
			if (criteria.getResourceProperties() == null || criteria.getResourceProperties().isEmpty()) {
				return true;
			}
			else {
				return false;
			}
		}

		return matcher.matches(resource, criteria.getResourceProperties());
	}

	/**
	 * Finds physical resources of the specified infrastructure type that match the specified properties.
	 */
	public Set<String> findMatchingPhysicalResource(PhysicalResourceMatchCriteria criteria) {
		// Returns an empty set when the type is null or has no registered matcher. Otherwise it
		// checks every item of that type, or stops after the first hit when firstMatchOnly is set.
		final Set<String> ids = new HashSet<String>();
		final String physicalResourceType = criteria.getInfrastructureType();
		if (physicalResourceType == null) {
			return ids;
		}
		PhysicalResourceMatcher matcher = physicalMatchers.get(physicalResourceType);
		if (matcher == null) {
			return ids;
		}
		Collection<IApplicationItem> items = appModel.getItemsOfType(physicalResourceType);
		for(IApplicationItem item : items) {
			EditableResource er = appModel.getEditableResource(item.getID());
			if (matcher.matches(er, criteria.getResourceProperties())) {
				ids.add(er.getID());
				if (criteria.isFirstMatchOnly()) {
					break;
				}
			}
		}
		return ids;
	}

	/**
	 * Find logical resources of the specified type, optionally within a parent, that are bound
	 * to a physical resource meeting the specified criteria.
	 *
	 * @return The IDs of the matching logical resources.
	 */
	public Set<String> findMatchingLogicalResource(LogicalResourceMatchCriteria criteria) {
		final Set<String> ids = new HashSet<String>();

		// Each map comes from an environment's bindings and is used as logical resource id to
		// bound physical resource id. Every id in boundEnvironmentsToCheck must name an
		// environment editable resource.
		final List<Map<String, String>> bindingMaps = new ArrayList<Map<String, String>>();
		if (criteria.getBoundEnvironmentsToCheck() != null) {
			for (String eId : criteria.getBoundEnvironmentsToCheck()) {
				final EnvironmentEditableResource envER = (EnvironmentEditableResource) appModel.getEditableResource(eId);
				bindingMaps.add( envER.getEnvironment().getBindings());
			}
		}

		String physicalInfrastructureType = criteria.getPhysicalInfrastructureType();
		if (physicalInfrastructureType == null) {
			return ids;
		}

		String parentId = criteria.getParentId();
		// A parent id that names no item yields an empty set rather than falling back to the whole
		// model.
		if (parentId != null) {
			IApplicationItem parent = appModel.getItem(parentId);

			if (parent == null) {
				return ids;
			}

			return checkChildrenForLogicalResource(parent, criteria, bindingMaps, ids);
		} else {
			Collection<IApplicationItem> items = appModel.getItemsOfType("infrastructure_component_resource");
			for(IApplicationItem item : items) {
				EditableResource er = appModel.getEditableResource(item.getID());
				if (er instanceof InfrastructureComponentDefinition
						&& physicalInfrastructureType.equals(((InfrastructureComponentDefinition) er).getPhysicalInfrastructureType())) {
					// In this whole-model scan, componentsToIgnore is not consulted; only the
					// root-children flag and the type filter apply.
					if (!criteria.isIgnoreDirectChildrenOfLogicalRoot() || !isDirectChildOfLogicalRoot(item)) {
						// With a physical resource id, a component matches if any checked
						// environment binds it to that id; with no environments listed, nothing
						// matches. Without one, every component of the right type matches.
						if (criteria.getPhysicalResourceId() != null) {
							for (Map<String, String> m: bindingMaps) {
								if (criteria.getPhysicalResourceId().equals(m.get(er.getID()))) {
									ids.add(er.getID());
									if (criteria.isFirstMatchOnly()) {
										return ids;
									}
								}
							}
						} else {
							ids.add(er.getID());
							if (criteria.isFirstMatchOnly()) {
								return ids;
							}
						}
					}
				}
			}
		}

		return ids;
	}

	/**
	 * Find an operation, optionally within a parent, that matches the specified criteria.
	 */
	public String findMatchingOperation(OperationMatchCriteria criteria) {

		// Returns the first matching operation's id, or null, so the result depends on the
		// iteration order of the children or the items.
		if (criteria.getParentId() != null) {
			IApplicationItem parent = appModel.getItem(criteria.getParentId());


			if (parent == null) {
				return null;
			}

			return checkChildrenForOperation(parent, criteria);
		} else {
			Collection<IApplicationItem> items = appModel.getItemsOfType("operation_resource");
			for(IApplicationItem item : items) {
				EditableResource er = appModel.getEditableResource(item.getID());
				if (er instanceof MessagingOperationDefinition) {
					MessagingOperationDefinition operation = (MessagingOperationDefinition) er;
					if (operationMatches(operation, criteria)) {
						return operation.getID();
					}
				}
			}
		}

		return null;
	}

	public boolean operationMatches(MessagingOperationDefinition operation, OperationMatchCriteria criteria) {
		return operationMatches(operation, criteria, true);
	}

	/**
	 * checkParent is false when the caller already reached the operation by walking down from the
	 * parent, which avoids checking the ancestry again.
	 */
	private boolean operationMatches(MessagingOperationDefinition operation, OperationMatchCriteria criteria, boolean checkParent) {
		String requiredParentId = criteria.getParentId();
		if (checkParent && requiredParentId != null) {
			IApplicationItem directParent = appModel.getItem(operation.getID()).getParent();
			if (directParent == null || !requiredParentId.equals(directParent.getID())) {
				if (criteria.isDirectChildOfParent()) {
					return false;
				}

				// The upward walk starts at the operation's own item and continues through each
				// ancestor until it meets the required parent id or runs out.
				IApplicationItem parent = appModel.getItem(operation.getID());
				boolean foundParent = false;
				while (parent != null) {
					if (requiredParentId.equals(parent.getID())) {
						foundParent = true;
						break;
					}
					parent = parent.getParent();
				}
				if (!foundParent) {
					return false;
				}
			}
		}

		// A null exchange pattern is treated as IN_OUT.
		MEPType mep = criteria.getMepType();
		if (mep == null) {
			mep = MEPType.IN_OUT;
		}

		EditableMEPProperties properties = operation.getProperties();
		// Endpoints checked per pattern: IN_ONLY checks test endpoint 0; OUT_ONLY checks stub
		// endpoint 0; IN_OUT checks test 0 and stub 0; IN_OUT_PUBLISH checks all four. Stub
		// endpoints take the complement of the pattern role to decide consumer or producer.
		if (mep != MEPType.OUT_ONLY) {
			MEPProperties.EndpointGetter getter = properties.getTestEndpointGetter(0);
			boolean endpointMatch = checkEndpoint(getter, criteria, true, mep.get(0).isConsumer());
			if (!endpointMatch) {
				return false;
			}
		}

		if (mep == MEPType.IN_OUT_PUBLISH) {
			MEPProperties.EndpointGetter getter = properties.getTestEndpointGetter(1);
			boolean endpointMatch = checkEndpoint(getter, criteria, true, mep.get(1).isConsumer());
			if (!endpointMatch) {
				return false;
			}
		}

		if (mep != MEPType.IN_ONLY) {
			MEPProperties.EndpointGetter getter = properties.getStubEndpointGetter(0);
			boolean endpointMatch = checkEndpoint(getter, criteria, false, mep.get(0).getCompliment().isConsumer());
			if (!endpointMatch) {
				return false;
			}
		}

		if (mep == MEPType.IN_OUT_PUBLISH) {
			MEPProperties.EndpointGetter getter = properties.getStubEndpointGetter(1);
			boolean endpointMatch = checkEndpoint(getter, criteria, false, mep.get(1).getCompliment().isConsumer());
			if (!endpointMatch) {
				return false;
			}
		}

		return true;
	}

	private boolean isDirectChildOfLogicalRoot(IApplicationItem item) {

		if (item.getParent() != null
				&& ApplicationModelRoot.LOGICAL.getRootID().equals(item.getParent().getID())) {
			return true;
		}
		return false;
	}

	/**
	 * Adds matches to the shared ids set and returns it. After a recursive call, a non-empty set
	 * means a match was found when firstMatchOnly is set. Starting at the logical root with
	 * ignoreDirectChildrenOfLogicalRoot set, or at an ignored component, yields no additions.
	 */
	private Set<String> checkChildrenForLogicalResource(IApplicationItem parent, LogicalResourceMatchCriteria criteria, List<Map<String, String>> bindingMaps, Set<String> ids) {
		if (parent == null) {
			return ids;
		}

		if (criteria.isIgnoreDirectChildrenOfLogicalRoot()
				&& ApplicationModelRoot.LOGICAL.getRootID().equals(parent.getID())) {
			return ids;
		}

		Set<String> ignore = criteria.getComponentsToIgnore();
		if (ignore != null && ignore.contains(parent.getID())) {
			return ids;
		}

		Set<IApplicationItem> children = parent.getChildren();
		for (IApplicationItem child : children) {
			if ("infrastructure_component_resource".equals(child.getType())) {
				EditableResource er = appModel.getEditableResource(child.getID());
				if (er instanceof InfrastructureComponentDefinition) {
					if (!criteria.getPhysicalInfrastructureType()
							.equals(((InfrastructureComponentDefinition) er).getPhysicalInfrastructureType())) {
						continue;
					}

					if (criteria.getPhysicalResourceId() != null) {
						for (Map<String, String> m: bindingMaps) {
							if (criteria.getPhysicalResourceId().equals(m.get(er.getID()))) {
								ids.add(er.getID());
								if (criteria.isFirstMatchOnly()) {
									return ids;
								}
							}
						}
					} else {
						ids.add(er.getID());
						if (criteria.isFirstMatchOnly()) {
							return ids;
						}
					}
				} else if (!criteria.isDirectChildOfParent()) {
					checkChildrenForLogicalResource(child, criteria, bindingMaps, ids);
					if (ids.size() > 0 && criteria.isFirstMatchOnly()) {
						return ids;
					}
				}
			}
		}

		return ids;
	}

	/**
	 * Depth-first search that returns the first matching operation. Unless directChildOfParent is
	 * set, it descends into non-operation children. Any child typed operation_resource must
	 * resolve to a MessagingOperationDefinition.
	 */
	private String checkChildrenForOperation(IApplicationItem parent, OperationMatchCriteria criteria) {
		if (parent == null) {
			return null;
		}

		Set<IApplicationItem> children = parent.getChildren();
		for (IApplicationItem child : children) {
			if ("operation_resource".equals(child.getType())) {
				MessagingOperationDefinition operation = (MessagingOperationDefinition) appModel.getEditableResource(child.getID());
				if (operationMatches(operation, criteria, false)) {
					return operation.getID();
				}
			} else if (!criteria.isDirectChildOfParent()) {
				String id = checkChildrenForOperation(child, criteria);
				if (id != null) {
					return id;
				}
			}
		}

		return null;
	}

	/**
	 * Selects one of four transport id and property pairs from the criteria by (test, consumer),
	 * e.g. test=false, consumer=true uses the stub consumer pair. A null transport id accepts any
	 * transport. Null properties skip the matcher check.
	 */
	private boolean checkEndpoint(MEPProperties.EndpointGetter getter, OperationMatchCriteria criteria, boolean test, boolean consumer) {

		String transportId;
		Map<String, Object> properties;
		if (test) {
			if (consumer) {
				transportId = criteria.getTestConsumerTransportId();
				properties = criteria.getTestConsumerProperties();
			} else {
				transportId = criteria.getTestProducerTransportId();
				properties = criteria.getTestProducerProperties();
			}
		} else {
			if (consumer) {
				transportId = criteria.getStubConsumerTransportId();
				properties = criteria.getStubConsumerProperties();
			} else {
				transportId = criteria.getStubProducerTransportId();
				properties = criteria.getStubProducerProperties();
			}
		}

		if (transportId != null && !transportId.equals(getter.getTransportID())) {
			return false;
		}

		// Only a transport that is an infrastructure component yields a physical type here.
		String physicalType = null;
		if (transportId != null) {
			physicalType = getPhysicalInfrastructureType(transportId);
		}

		// Required properties need a transport id that resolves to an infrastructure component and
		// a registered operation matcher for its physical type; otherwise the endpoint fails, e.g.
		// properties set with a null transport id gives false.
		if (properties != null) {
			if (physicalType == null) {
				return false;
			}
			OperationMatcher om = operationMatchers.get(physicalType);
			if (om == null) {
				return false;
			}

			boolean endpointMatch;
			if (consumer) {
				endpointMatch = om.matchesConsumerEndpoint(getter, properties);
			} else {
				endpointMatch = om.matchesProducerEndpoint(getter, properties);
			}

			if (!endpointMatch) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null when the id names no editable resource or one that is not an infrastructure
	 * component.
	 */
	private String getPhysicalInfrastructureType(String logicalId) {
		EditableResource er = appModel.getEditableResource(logicalId);
		if (er == null) {
			return null;
		}

		if (er instanceof InfrastructureComponentDefinition) {
			return ((InfrastructureComponentDefinition) er).getPhysicalInfrastructureType();
		} else {
			return null;
		}
	}
}
