/*
 * Describes a host machine: its host type, its address, a user-given name, string properties and a
 * list of roles. saveResourceState and restoreResourceState write and read these through Config,
 * and the roles go through a RoleAwareSupport that is built with an "ssh" role and port 22.
 * getResourceViewer opens a HostMachineResourceEditor on this resource, and getDisplayDescription
 * builds the label shown to users.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.architectureschool.role.model.Role;
import com.talnoro.ghTester.architectureschool.role.model.RoleAware;
import com.talnoro.ghTester.architectureschool.role.model.RoleAwareSupport;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.net.IDNUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostMachineEditableResource extends AbstractEditableResource implements EditableResourceDescriptor, RoleAware {

	/**
	 * The properties are saved as a child config under this name, and only when the map isn't
	 * empty.
	 */
	private static final String PROPERTY_PROPERTIES = "properties";
	public static final String TEMPLATE_TYPE = "host_machine_resource";
	public static final String HOST_ADDRESS = "host_address"; //$NON-NLS-1$
	public static final String USER_HOST_NAME = "user_host_name"; //$NON-NLS-1$
	private static final String HOST_TYPE = "host_type"; //$NON-NLS-1$

	/**
	 * Starts as "" and is reset to "" by the setter or by a restore when the value is absent, so
	 * only the getter's caller sees what was stored.
	 */
	private String m_hostAddress = "";//$NON-NLS-1$
	private String m_userHostName = "";//$NON-NLS-1$
	
	/**
	 * Built with this resource and a Role made from "ssh" and 22; getRoles, setRoles, save and
	 * load all delegate to it.
	 */
	private final RoleAwareSupport roleAwareSupport = new RoleAwareSupport(this, new Role("ssh", 22, null, false));
	/**
	 * May be null, since a restore defaults it to null and the setter accepts null.
	 */
	private String m_hostType;
	
	/**
	 * Insertion order is kept, so saved parameters come out in the order they were added or
	 * restored.
	 */
	final Map<String,String> m_properties = new LinkedHashMap<String,String>(0);
	
	public HostMachineEditableResource(Project project){
		super(project);
	}

	@Override
	public void saveResourceState(Config config) {
		config.set(HOST_TYPE, m_hostType);
		config.set(HOST_ADDRESS, m_hostAddress);
		config.set(USER_HOST_NAME, m_userHostName);

		// An empty map writes no child, which restoreResourceState reads back as an empty map.
		if (!m_properties.isEmpty()) {
			Config properties = config.createNew(PROPERTY_PROPERTIES);
			properties.getParameters().putAll(m_properties);
			config.addChild(properties); 
		}

		roleAwareSupport.save(config);
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		m_hostType = config.getString(HOST_TYPE, null);
		m_hostAddress = config.getString(HOST_ADDRESS, "");
		m_userHostName = config.getString(USER_HOST_NAME, "");
		// Clears the map before refilling it, so a restore replaces the properties instead of
		// merging them with earlier ones.
		m_properties.clear();
		Config properties = config.getChild(PROPERTY_PROPERTIES);
		if(properties != null){
			m_properties.putAll(properties.getParameters());
		}
		
		// The roles are loaded last, with this resource's project and the deserialisation context.
		roleAwareSupport.load(getProject(), config, context);
	}

	
	@Override
	public EditableResource create(Project project) {
		return new HostMachineEditableResource(project);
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
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public ResourceViewer<HostMachineEditableResource> getResourceViewer() {
		return new HostMachineResourceEditor(this);
	}

	@Override
	public String getDisplayDescription() {
		if (m_userHostName != null && m_hostAddress != null) {
			return IDNUtils.decodeHost( m_userHostName) + " (" + m_hostAddress + ")";
		} else {
			return ApplicationModelUtils.getApplicationItemName(this);
		}
	}

	/**
	 * Set the IP address of the server
	 * 
	 * @param hostAddress the IP address of the server
	 *            
	 */
	public void setIPAddress(String hostAddress) {
		// A null address is stored as "", so getIPAddress never returns null through this setter.
		if (hostAddress == null) {
			hostAddress = "";
		}
		
		m_hostAddress = hostAddress;
	}
	
	/**
	 * Get the IP Address of the server
	 */
	public String getIPAddress() {
		return m_hostAddress;
	}
	
	/**
	 * Set the host name for the machine
	 * 
	 * @param userHostName the host name for the machine
	 *            
	 */
	public void setName(String userHostName) {
		// A null name is stored as "", which keeps getName and getDisplayDescription free of null.
		if (userHostName == null) {
			userHostName = "";
		}
		
		m_userHostName = userHostName;
	}
	
	/**
	 * Get the host name of the machine
	 */
	public String getName() {
		return m_userHostName;
	}

	@Override
	public List<Role> getRoles() {
		return roleAwareSupport.getRoles();
	}

	@Override
	public void setRoles(List<Role> roles) {
		roleAwareSupport.setRoles(roles);
	}

	/**
	 * 
	 * @return The host type.
	 */
	public String getHostType() {
		return m_hostType;
	}
	/**
	 * 
	 * @param hostType The host type.
	 */
	public void setHostType(String hostType) {
		m_hostType = hostType;
	}


}
