/*
 * Stores a cluster definition (a type, a name and member resource ids) as an editable project
 * resource. It saves that definition to a Config and rebuilds it from one. The resource owns a
 * private ClusterModel, and getModel and setModel pass copies across, so an editor works on its
 * own copy and only setModel commits it. Display text is built from the cluster name plus the
 * bracketed part of each member's own description.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClusterEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {
	

	private ClusterModel m_model;
	private final static String CLUSTER_TYPE = "clusterType";
	private final static String CLUSTER_NAME = "clusterName";

	private final static String MEMBER_CHILD = "member";
	private final static String RESOURCE_ID = "resourceId";

	private static String VERSION = "1.0";

	public ClusterEditableResource(Project project) {
		super(project);
		m_model = new ClusterModel();
	}
	
	@Override
	public EditableResource create(Project project) {
		return new ClusterEditableResource(project);
	}

	@Override
	public String getType() {
		return ClusterConstants.TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public ResourceViewer<ClusterEditableResource> getResourceViewer() {
		return new ClusterEditor(this);
	}
	
	/**
	 * Returns a copy with no listeners, so edits and subscriptions on the result do not reach the
	 * stored model.
	 */
	public ClusterModel getModel() {
		return new ClusterModel(m_model);
	}
	
	public void setModel(ClusterModel model) {
		m_model = new ClusterModel(model);
	}

	@Override
	public void saveResourceState(Config config) {
		// A null type is written as an empty id rather than being left out.
		String clusterTypeId = "";
		if (m_model.getType() != null) {
			clusterTypeId = m_model.getType().getId();
		}
		config.set(CLUSTER_TYPE, clusterTypeId);
		config.set(CLUSTER_NAME, m_model.getName());
		// Each member id becomes its own child element, written in the model's insertion order.
		for (String id : m_model.getClusteredResourceIds()) {
			Config member = config.createNew(MEMBER_CHILD);
			member.set(RESOURCE_ID, id);
			config.addChild(member);
		}
	}
	
	@Override
	public void restoreResourceState(Config config,
			ResourceDeserialisationContext context) {
		// The stored id is mapped back through ClusterTypeRegistry; an id the registry does not
		// hold gives a null type.
		String clusterTypeId = config.getString(CLUSTER_TYPE);
		ClusterType type = ClusterTypeRegistry.getInstance().getType(clusterTypeId);
		m_model.setType(type);
		// A default is supplied because setName throws on null.
		m_model.setName(config.getString(CLUSTER_NAME, ""));

		Iterator<Config> members = config.getChildrenCalled(MEMBER_CHILD).iterator();
		while (members.hasNext()) {
			// Members are added to the existing model one at a time; a repeated id is kept once by
			// the model's set.
			m_model.addPhysicalResource(members.next().getString(RESOURCE_ID));
		}
	}
	
	@Override
	public String getDisplayDescription() {
		StringBuilder desc = new StringBuilder();
		String name = m_model.getName();
		// A name that is blank or only whitespace leaves out the name and its separator. Example:
		// name "Prod" with members described as "Svc [a:1]" and "Svc [b:2]" gives "Prod - Cluster
		// [a:1, b:2]".
		if (!name.trim().equals("")) {
			desc.append(name);
			desc.append(" - ");
		}
		desc.append("Cluster [");
		desc.append(X_getMemberDescriptions());
		desc.append("]");
		return desc.toString();
	}

	private String X_getMemberDescriptions() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String id : m_model.getClusteredResourceIds()) {
			if (!first) {
				sb.append(", ");
			} else {
				first = false;
			}
			sb.append(X_getMemberDescription(id));
		}
		return sb.toString();
	}

	/**
	 * Looks the id up in the application model; an unknown member shows as "?".
	 */
	private String X_getMemberDescription(String id) {
		EditableResource er = getProject().getApplicationModel().getEditableResource(id);
		if (er == null) {
			return "?";
		}

		// The group is greedy, so it takes the text between the first '[' and the last ']'; a
		// description without brackets yields an empty string.
		Pattern p = Pattern.compile("\\[(.*)\\]");
		Matcher m = p.matcher(EditableResourceUtils.getDisplayDescription(er));
		String ret = m.find() ? m.group(1) : null;
		return ret == null ? "" : ret;
	}

}
