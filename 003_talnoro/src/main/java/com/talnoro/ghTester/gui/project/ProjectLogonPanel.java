/*
 * Form for project logon with an optional admin checkbox, a user name field prefilled with the
 * current user's name, and a password field. A mediator disables the user name field while admin
 * logon is ticked, and every toggle of the checkbox re-runs the focus rule. When the checkbox is
 * not added to the form, it stays unselected, so getParameters reports a non-admin logon.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class ProjectLogonPanel extends JPanel
{
	private final JCheckBox m_jcbLogonAsAdmin;
	private final JTextField m_jtfUsername;
	private final JPasswordField m_jpfPassword;
	
	public ProjectLogonPanel(boolean allowAdminLogon)
	{
		m_jcbLogonAsAdmin = new JCheckBox(GHMessages.ProjectLogonPanel_logonAsProjectAdmin);
		m_jtfUsername = new JTextField();
		m_jpfPassword = new JPasswordField();
		
		layout(allowAdminLogon);
		setupStateManagement();
		setUsername();
	}
	
	public ProjectLogonParameters getParameters()
	{
		// getPassword hands back a new char array on each call, so each parameters object holds
		// its own copy of the password.
		return new ProjectLogonParameters(m_jcbLogonAsAdmin.isSelected(), m_jtfUsername.getText(), m_jpfPassword.getPassword());
	}
	
	public void setFocusBasedOnState()
	{
		JTextField toFocus = m_jtfUsername;
		// Password gets focus when admin logon is ticked or a user name is already filled in, e.g.
		// the prefilled current user; only a blank name with admin unticked leaves focus on the
		// user name.
		if(m_jcbLogonAsAdmin.isSelected() || StringUtils.isNotBlank(m_jtfUsername.getText()))
		{
			toFocus = m_jpfPassword;
		}
		
		toFocus.requestFocusInWindow();
		toFocus.selectAll();
	}

	private void layout(boolean allowAdminLogon)
	{
		// Columns are label, 5-pixel gap, stretching field; rows are checkbox, gap, user name,
		// gap, password, and "0,0,2,0" spans the checkbox across all three columns.
		double[][] layout = {
							  {TableLayout.PREFERRED, 5, TableLayout.FILL},
							  {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} 
							};  

		setLayout(new TableLayout(layout));
		
		if(allowAdminLogon)
		{
			add(m_jcbLogonAsAdmin, "0,0,2,0");
		}

		add(new JLabel(GHMessages.ProjectLogonPanel_username), "0,2");
		add(m_jtfUsername, "2,2");
		
		add(new JLabel(GHMessages.ProjectLogonPanel_password), "0,4");
		add(m_jpfPassword, "2,4");
	}
	
	private void setupStateManagement()
	{
		// the username field is only enabled while admin logon is not selected
		final ToggleButtonEnablingMediator mediator = ToggleButtonEnablingMediator.createANDMediator();
		mediator.addInverseButton(m_jcbLogonAsAdmin);
		mediator.addComponent(m_jtfUsername);
		
		// Refocusing on each toggle moves the caret away from the user name field as soon as it
		// becomes disabled.
		m_jcbLogonAsAdmin.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				setFocusBasedOnState();
			}
		});
	}
	
	private void setUsername()
	{
		// Prefilling happens at construction, so with a non-blank current user name the first
		// focus goes to the password.
		m_jtfUsername.setText(CurrentUser.getInstance().getUserName());
	}
}
