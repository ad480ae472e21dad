/*
 * Wraps one Eclipse extension configuration element. getType reads its type attribute, and the two
 * factory getters call createExecutableExtension to instantiate the classes named by the
 * factoryClassValue and factoryClassRepair attributes; each call creates a new instance and throws
 * CoreException on failure.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.ghTester.repair.action.FormattedEnvelopeFactory;
import com.talnoro.ghTester.repair.action.RepairMessageProviderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ConsoleActionItem
{
	private final IConfigurationElement m_element;

	public ConsoleActionItem(IConfigurationElement element)
	{
		m_element = element;
	}
	
	public String getType()
	{
		return m_element.getAttribute("type");
	}
	
	public FormattedEnvelopeFactory getValueInstance() throws CoreException
	{
		return (FormattedEnvelopeFactory) m_element.createExecutableExtension("factoryClassValue");
	}
	
	public RepairMessageProviderFactory getRepairInstance() throws CoreException
	{
		return (RepairMessageProviderFactory) m_element.createExecutableExtension("factoryClassRepair");
	}
}
