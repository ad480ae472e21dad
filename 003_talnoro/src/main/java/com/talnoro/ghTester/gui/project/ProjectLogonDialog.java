/*
 * Dialog with OK and Cancel buttons that puts a message label above a ProjectLogonPanel and lets
 * the caller read the entered logon parameters afterwards. Showing it moves focus to the field the
 * panel picks; OK clears the cancelled flag and hides the dialog, after which getLogonParameters
 * returns a snapshot of the panel's fields.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProjectLogonDialog extends GHGenericDialog 
{
	private final JLabel m_jlMessage = new JLabel();
	private final ProjectLogonPanel m_logonPanel;
	
	public ProjectLogonDialog(Window window, boolean allowAdminLogon)
	{
		super(window, GHMessages.ProjectLogonDialog_projectLogon, OK_CANCEL, true);
		
		m_logonPanel = new ProjectLogonPanel(allowAdminLogon);
		
		getContentPane().add(createDialogPanel(m_logonPanel, m_jlMessage));
		setMessage(GHMessages.ProjectLogonDialog_thisProjectRequire);
		
		pack();
		// Width is the packed width plus 100, but never under 550, e.g. packed 400 gives 550 and
		// packed 500 gives 600; height stays as packed.
		setSize(Math.max(getWidth() + 100, 550), getHeight());
		setLocationRelativeTo(window);
	}
	
	@Override
	public void setVisible(boolean flag)
	{
		if(flag)
		{
			// Focus is chosen only when showing, not when hiding, so each reopening re-evaluates
			// the current field state.
			m_logonPanel.setFocusBasedOnState();
		}
		
		super.setVisible(flag);
	}

	@Override
	protected void onOK()
	{
		// The flag is cleared before hiding so that a caller resuming after the dialog closes sees
		// it as not cancelled.
		setCancelled(false);
		setVisible(false);
	}
	
	public void setMessage(String msg)
	{
		// A null message leaves the label's current text in place.
		if(msg != null)
		{
			m_jlMessage.setText(msg);
		}
	}

	public ProjectLogonParameters getLogonParameters()
	{
		return m_logonPanel.getParameters();
	}
	
	private static JPanel createDialogPanel(ProjectLogonPanel paramPanel, Component message)
	{
		JPanel ret = new JPanel(new BorderLayout());
		ret.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// The constructor always passes a label, but a null component would simply leave the north
		// region empty.
		if (message != null)
		{
			ret.add(message, BorderLayout.NORTH);
		}
		
		ret.add(paramPanel, BorderLayout.CENTER);
		return ret;
	}
	
}
