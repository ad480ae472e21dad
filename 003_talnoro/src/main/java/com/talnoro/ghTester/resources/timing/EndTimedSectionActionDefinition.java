/*
 * Defines the action that closes a timed section by holding the ID of its starting action rather
 * than a name. Compiling only validates that link through isLinkToActionValid. The stored ID is
 * what saveActionState writes and restoreActionState reads back. The description looks up the
 * linked action in the containing test to show its section name.
 */
package com.talnoro.ghTester.resources.timing;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.timing.EndTimedSectionEditor;

public class EndTimedSectionActionDefinition extends PerformanceActionDefinition implements LinkedAction
{
	private static final long	serialVersionUID	= 1L;


	private static final String SECTION_ID = "sectionID";
	private String m_sectionID;

	public EndTimedSectionActionDefinition(Project project)
	{
		super(project);
	}

	public boolean isUserCreatable()
	{
		return(true);
	}

	public EndTimedSectionEditor getResourceViewer()
	{
		return(new EndTimedSectionEditor(this));
	}

	public boolean hasResourceViewer()
	{
		return(true);
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context)
	{
		// A failed link check makes compilation fail; neither branch adds actions to parent.
		if(!isLinkToActionValid(m_sectionID, context))
		{
			return(false);	
		}

		return(true);
	}


	public boolean supportsFailurePaths()
	{
		return(false);
	}

	protected void saveActionState(Config config)
	{
		// A null link leaves the key absent, and restoring then yields null.
		if (getLinkedActionId() != null)
		{
			config.set(SECTION_ID, getLinkedActionId());
		}
	}

	public boolean supportedInActionTreeOnly()
	{
		return(true);
	}

	public String getXSLFilename()
	{
		return(null);
	}

	public String getLogType()
	{
		return(null);
	}

	@Override
	protected void restoreActionState(Config state, ResourceDeserialisationContext context) {
		m_sectionID = state.getString(SECTION_ID, null);
	}

	public EditableResource create(Project project)
	{
		return(new EndTimedSectionActionDefinition(project));
	}

	public String getDisplayDescription()
	{
		return (GHMessages.EndTimedSectionActionDefinition_endAtimer);
	}

	public String getDisplayType()
	{
		return (GHMessages.EndTimedSectionActionDefinition_endTimedSection);
	}

	@Override
	public String getNewItemText()
	{
		return GHMessages.EndTimedSectionActionDefinition_newItemText;
	}

	public String getIconURL()
	{
		return "com/talnoro/ghTester/images/stoptimer.png"; //$NON-NLS-1$
	}

	public String getType()
	{
		return "end_timed_section_action"; //$NON-NLS-1$
	}

	public String getVersion()
	{
		return("1.0"); //$NON-NLS-1$
	}

	public String generateTechnicalDescription()
	{
		StringBuilder b = new StringBuilder();
		// The cast assumes the linked action is a BeginTimedSectionActionDefinition; any other
		// definition type throws ClassCastException.
		BeginTimedSectionActionDefinition bSection = (BeginTimedSectionActionDefinition) getContainingTest().getActionDefinitionFromID(getLinkedActionId());

		if(bSection != null)
		{
			// A found section whose name is null appends the literal text null.
			b.append(bSection.getSectionName());
		}
		else
		{
			// Used when the lookup finds no action for the linked ID.
			b.append(GHMessages.EndTimedSectionActionDefinition_noNameSet);
		}

		return(b.toString());
	}

	/**
	 * The link ID is stored in m_sectionID, so setLinkedActionId also changes what compilation
	 * validates.
	 */
	public String getLinkedActionId()
	{
		return(m_sectionID);
	}

	public void setLinkedActionId(String id)
	{
		m_sectionID = id;
	}
}
