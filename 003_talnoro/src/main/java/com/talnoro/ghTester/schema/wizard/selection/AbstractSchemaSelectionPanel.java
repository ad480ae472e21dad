package com.talnoro.ghTester.schema.wizard.selection;

import com.talnoro.ghTester.schema.wizard.ISchemaWizardSelectionComponentSupport;
import com.talnoro.ghTester.schema.wizard.ISchemaWizardSelectionListener;

import java.util.Collection;
import java.util.Collections;

import javax.swing.JPanel;

/**
 * Base for the panels that pick a schema source and node formatter. It hands listener bookkeeping
 * and selection events to a shared support object, so subclasses only report what is selected.
 */
public abstract class AbstractSchemaSelectionPanel extends JPanel
{
	private static final long						serialVersionUID	= 1L;
	private final ISchemaWizardSelectionComponentSupport	m_support			= new ISchemaWizardSelectionComponentSupport();

	public AbstractSchemaSelectionPanel()
	{
		super();
	}

	public void addSelectionListener(final ISchemaWizardSelectionListener listener)
	{
		m_support.addSelectionListener(listener);	
	}

	public void removeSelectionListener(final ISchemaWizardSelectionListener listener)
	{
		m_support.removeSelectionListener(listener);
	}

	protected void fireSelectionEvent()
	{
		m_support.fireSelectionEvent();
	}

	/**
	 * The answer comes from the support object, not from any state this panel keeps.
	 */
	public boolean allowSelection()
	{
		return m_support.allowSelection();
	}

	/**
	 * @return the selected Schema source ID, or null if none selected
	 */
	public abstract String getSelectedSchemaSourceID();

	/**
	 * Returns all the schema source IDs that are <i>currently</i> selected. The list may be an immutable object
	 * reference (i.e. not mutable by the caller).
	 * 
	 * @return a possibly empty list of schema source ids; will not be null.
	 */
	public Collection<String> getSelectedSchemaSourceIDs()
	{
		// Builds on the single-selection accessor: no selection gives an empty set, one gives a
		// singleton. Both are immutable, so callers must copy before changing them.
		String id = getSelectedSchemaSourceID();
		if (id == null)
		{
			return Collections.emptySet();
		}
		
		return Collections.singleton(id);
	}
	
	/**
	 * @return the node formatter ID.
	 */
	public abstract String getSelectedNodeFormatterID();
	
	/**
	 * @return <code>true</code> if one can rebuild the schema.
	 */
	public boolean canRebuild()
	{
		// The optional capabilities below all default to false; a subclass overrides the ones it
		// supports.
		return false;
	}
	
	/**
	 * Given a valid pre-defined schema source id, show this location as the selected item
	 * in the panel.
	 * 
	 * @param schemaSourceId
	 *            the schema source id. If <code>null</code> then no selection.
	 */
	public void setSelectedSchemaSourceID(String schemaSourceId)
	{
	}
	
	/**
	 * @return <code>true</code> if one is able to select references to the source.
	 */
	public boolean isReferencesSupported()
	{
		return false;
	}
	
	/**
	 * @return <code>true</code> if one is able to select the source used by the project.
	 */
	public boolean isSourceSupported()
	{
		return false;
	}

	/**
	 * @return <code>true</code> if documentation is supported.
	 */
	public boolean isDocumentationSupported()
	{
		return false;
	}

}
