/*
 * Stores a named subnet as a project resource as two strings: the subnet and a user-given name.
 * They are saved to and restored from a Config under SUB_NET and USER_SUB_NET_NAME, and edited
 * through SubNetResourceEditor. The class also acts as its own descriptor, building its display
 * description from the two strings. The setters map null to an empty string, and restore uses an
 * empty string for any absent key.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

public class SubNetEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

	public static final String TEMPLATE_TYPE = "sub_net_resource";
	public static final String SUB_NET = "subnet";
	public static final String USER_SUB_NET_NAME = "user_sub_net_name";
	private String m_subnet = "";
	private String m_userSubnetName = "";

	public SubNetEditableResource(Project project) {
		super(project);
	}

	@Override
	public void saveResourceState(Config resourceConfig) {
		resourceConfig.set(SUB_NET, m_subnet); 
		resourceConfig.set(USER_SUB_NET_NAME, m_userSubnetName);
	}

	@Override
	public void restoreResourceState(Config resourceConfig, ResourceDeserialisationContext context) {
		// Absent keys restore as empty strings, the same values the fields start with.
		m_subnet = resourceConfig.getString(SUB_NET, ""); 
		m_userSubnetName = resourceConfig.getString(USER_SUB_NET_NAME, ""); 
	}

	@Override
	public EditableResource create(Project project) {
		return new SubNetEditableResource(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public ResourceViewer getResourceViewer() {
		return new SubNetResourceEditor(this);
	}

	@Override
	public String getDisplayDescription() {
		if ((m_userSubnetName != null) && (m_subnet != null)){
			return m_userSubnetName + " (" + m_subnet + ")";
		}
		else {
			return ApplicationModelUtils.getApplicationItemName(this);
		}
	}

	public String getSubnet() {
		return m_subnet;
	}

	public void setSubnet(String subNet) {
		if (subNet == null) {
			subNet = "";
		} 
		m_subnet = subNet;
	}

	public String getName() {
		return m_userSubnetName;
	}
	
	public void setName(String name) {
		if (name == null) {
			name = "";
		}
		m_userSubnetName = name;
	}

}
