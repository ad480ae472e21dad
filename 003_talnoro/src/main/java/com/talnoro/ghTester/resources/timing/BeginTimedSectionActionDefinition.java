/*
 * Defines the action that marks the start of a named timed section in a test's action tree. It
 * adds no runtime action of its own: compiling only checks that a section name is set and reports
 * a compile error if it is not. The name and the status-at-test-end flag round-trip through
 * saveActionState and restoreActionState. The name, or a placeholder message, also serves as the
 * technical description.
 */
package com.talnoro.ghTester.resources.timing;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.timing.BeginTimedSectionEditor;
import com.talnoro.utils.StringUtils;

public class BeginTimedSectionActionDefinition extends PerformanceActionDefinition
{
	private static final long   serialVersionUID = 1L;

	private static final String SECTION_NAME = "sectionName"; //$NON-NLS-1$
	private static final String STATUS_AT_TEST_END = "statusAtTestEnd"; //$NON-NLS-1$

	/**
	 * Public type key, also returned by getType.
	 */
	public static final String  ACTION_TYPE      = "begin_timed_section_action"; //$NON-NLS-1$

	private String m_sectionName = null;

	/**
	 * New definitions start with this flag on.
	 */
	private boolean m_statusAtTestEnd = true;



	public BeginTimedSectionActionDefinition(Project project)
	{
		super(project);
	}

	public boolean isUserCreatable()
	{
		return true;
	}

	public boolean supportsFailurePaths()
	{
		return false;
	}

	/**
	 * Each call builds a new editor bound to this definition.
	 */
	public BeginTimedSectionEditor getResourceViewer()
	{
		return new BeginTimedSectionEditor(this);
	}

	public boolean hasResourceViewer()
	{
		return true;
	}

	public String getSectionName()
	{
		return m_sectionName;
	}

	public void setSectionName(String sectionName)
	{
		m_sectionName = sectionName;
	}

	public void setStatusAtTestEnd(boolean flag)
	{
		m_statusAtTestEnd = flag;
	}

	public boolean isStatusAtTestEnd()
	{
		return m_statusAtTestEnd;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context)
	{
		// A null or empty name fails compilation; neither branch adds anything to parent.
		if (StringUtils.isEmptyOrNull(m_sectionName))
		{
			context.addCompileError(this, GHMessages.BeginTimedSectionActionDefinition_timeSectionStart);
			return (false);
		}
		return (true);
	}

	protected void saveActionState(Config node)
	{
		// The flag is always written, while a null name leaves its key absent, so the name
		// restores as null.
		node.set(STATUS_AT_TEST_END, m_statusAtTestEnd);

		if (getSectionName() != null)
		{
			node.set(SECTION_NAME, getSectionName());
		}
	}

	public boolean supportedInActionTreeOnly()
	{
		return (true);
	}

	public String getXSLFilename()
	{
		return null;
	}

	public String getLogType()
	{
		return null;
	}

	@Override
	protected void restoreActionState(Config state, ResourceDeserialisationContext context) {
		setSectionName(state.getString(SECTION_NAME, null));
		// A saved state that lacks the flag key restores it as false, unlike the true that a new
		// definition starts with.
		setStatusAtTestEnd(state.getBoolean(STATUS_AT_TEST_END, false));
	}

	/**
	 * Factory for new instances in a project; it copies nothing from this one.
	 */
	public EditableResource create(Project project)
	{
		return new BeginTimedSectionActionDefinition(project);
	}

	public String getDisplayDescription()
	{
		return GHMessages.BeginTimedSectionActionDefinition_indicateStartingPoint;
	}

	public String getDisplayType()
	{
		return GHMessages.BeginTimedSectionActionDefinition_begintimedSection;
	}

	@Override
	public String getNewItemText()
	{
		return GHMessages.BeginTimedSectionActionDefinition_newItemText;
	}

	public String getIconURL()
	{
		return "com/talnoro/ghTester/images/starttimer.png"; //$NON-NLS-1$
	}

	public String getType()
	{
		return ACTION_TYPE;
	}

	public String getVersion()
	{
		return ("1.0"); //$NON-NLS-1$
	}

	public String generateTechnicalDescription()
	{
		StringBuilder b = new StringBuilder();
		String sectionName = getSectionName();
		// A null or empty name shows the placeholder message instead.
		if (!StringUtils.isEmptyOrNull(sectionName))
		{
			b.append(sectionName);
		}
		else
		{
			b.append(GHMessages.BeginTimedSectionActionDefinition_noNameSet);
		}
		return b.toString();
	}
}
