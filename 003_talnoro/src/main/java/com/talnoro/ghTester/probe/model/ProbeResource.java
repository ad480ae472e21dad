/*
 * Editable resource holding one probe: its ProbeDefinition, display name, owning physical resource
 * ID and a default flag. saveResourceState writes these as keys of a Config and adds the plugin
 * configuration as a child. restoreResourceState reads them back, taking the first child as the
 * plugin configuration. The resource can also pick a default agent from the host of its physical
 * resource.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.probe.ui.ProbeResourceEditor;
import com.talnoro.ghTester.project.core.Project;

public class ProbeResource extends AbstractEditableResource implements EditableResourceDescriptor {

	/**
	 * Returned by getType; the registry factory and ProbeManager compare item types against it to
	 * recognise probe resources.
	 */
	public static final String TEMPLATE_TYPE= "probe_resource";
	
	/**
	 * Config keys shared by saveResourceState and restoreResourceState; the two methods must use
	 * the same keys for saved probes to read back.
	 */
	private static final String PROBE_ID = "probeID";
	
	private static final String AGENT_RESOURCE_ID = "agentresourceid";
	
	private static final String PROBE_NAME= "name";
	
	private static final String PROBE_PHYSICAL_RESOURCE_ID = "physicalResourceID";
	
	public static final String DEFAULT_NAME = GHMessages.ProbeResource_defaultName;
	
	public static final String NON_DEFAULT_NAME = GHMessages.ProbeResource_custom;

	private static final String PROBE_DEFAULT_FLAG = "defaultFlag";
	
	private ProbeDefinition m_probeDefinition;
	private String m_probeName;
	private String m_physicalResourceID;
	private boolean m_defaultProbe= false;
	
	public ProbeResource(Project project) {
		super(project);
	}

	public ProbeDefinition getProbeDefinition() {
		return m_probeDefinition;
	}

	public void setProbeDefinition(ProbeDefinition probeDefinition) {
		m_probeDefinition = probeDefinition;
	}

	public String getProbeName() {
		return m_probeName;
	}

	public void setProbeName(String name) {
		this.m_probeName= name;
	}

	public String getPhysicalResourceID() {
		return m_physicalResourceID;
	}

	public void setPhysicalResourceID(String physicalResourceID) {
		this.m_physicalResourceID= physicalResourceID;
	}

	public void setDefaultProbe(boolean defaultProbe) {
		this.m_defaultProbe= defaultProbe;
	}
	
	public boolean isDefaultProbe() {
		return this.m_defaultProbe;
	}

	@Override
	public void saveResourceState(Config config) {
		// Without a definition nothing is written at all, not even the name, physical resource ID
		// or flag.
		if (m_probeDefinition == null) {
			return;
		}
		
		config.set(PROBE_NAME,  getProbeName());
		config.set(PROBE_PHYSICAL_RESOURCE_ID,  getPhysicalResourceID());
        config.set(PROBE_DEFAULT_FLAG, isDefaultProbe());

		config.set(PROBE_ID, m_probeDefinition.getPluginID());
		// The agent ID is written only when the definition has one.
		if (m_probeDefinition.getAgentResourceID() != null) {
			config.set(AGENT_RESOURCE_ID, m_probeDefinition.getAgentResourceID());
		}

		Config probeConfig= m_probeDefinition.getPluginConfiguration();
		if (probeConfig != null) {
			// Saved as a child because restoreResourceState takes the first child as the plugin
			// configuration.
			config.addChild(probeConfig);
		}
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext _deserialisationContext) {
		m_probeName= config.getString(PROBE_NAME);
		m_physicalResourceID= config.getString(PROBE_PHYSICAL_RESOURCE_ID);
		// A probe saved without the flag restores as not default.
		m_defaultProbe = config.getBoolean(PROBE_DEFAULT_FLAG, false);
		Config pluginConfig = null;
		
		// Only the first child is read; with no children the definition gets a null plugin
		// configuration.
		if (config.getChildren().iterator().hasNext()) {
			pluginConfig = config.getChildren().iterator().next();
		}
		// Arguments are the plugin ID, plugin configuration and agent ID, matching the keys
		// written by saveResourceState.
		m_probeDefinition = new ProbeDefinition(config.getString(PROBE_ID), pluginConfig, config.getString(AGENT_RESOURCE_ID));
	}

	@Override
	public boolean isUserCreatable() {
		// Users cannot create probes themselves; they are created in code for physical resources.
		return false;		
	}

	@Override
	public EditableResource create(Project project) {
		// Gives a new, empty probe for the project, to be filled by restoreResourceState or the
		// setters.
		return new ProbeResource(project);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}
	@Override
	public ResourceViewer<ProbeResource> getResourceViewer() {
		return new ProbeResourceEditor(this);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	
	@Override
	public String getDisplayDescription() {
		return ProbeResourceUtils.getDisplayDescriptionWithHost(this);
	}

	/**
	 * Returns the single agent on the host of the probe's physical resource, or null. The physical
	 * resource is used as the host if the network model says it is one; otherwise its host is
	 * looked up. Any resource on that host whose application model type is "agent_action" counts
	 * as an agent. With agents A and B, A is taken first, then B resets the result to null and the
	 * loop stops.
	 */
	public String getDefaultAgentResourceID() {
		String phyResIdAssociateToAProbe= this.getPhysicalResourceID();
		String agent= null;
		if (phyResIdAssociateToAProbe != null) {
			String host= phyResIdAssociateToAProbe;
			boolean isHost= getProject().getNetworkModel().isHost(phyResIdAssociateToAProbe);
			if (!isHost) {
				host= getProject().getNetworkModel().getHostForPhysicalResource(this.getPhysicalResourceID());
			}
			Iterable<String> phyResOnHost= getProject().getNetworkModel().getPhysicalResourcesForHost(host);
			// With no resource list for the host, the result stays null.
			if (phyResOnHost != null) {
				for (String phyResId : phyResOnHost) {
					boolean isAgentOnSameHost= "agent_action".equals(getProject().getApplicationModel().getItemType(phyResId));
					if (isAgentOnSameHost) {
						if (agent == null) {
							agent= phyResId;
						} else {
							// we have 2+ agents on the same host, so we cannot assume 
							// which is the default. Thus, left as null.
							agent= null;
							break;
						}
					}
				}
			}
		}
		return agent;
	}
}
