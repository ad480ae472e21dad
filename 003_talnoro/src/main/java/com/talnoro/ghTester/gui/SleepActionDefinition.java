/*
 * Defines the sleep step as an editable project resource. Its minimum, maximum and distribution
 * settings live in one SleepActionProperties object, which the editor, persistence and compile
 * steps all share. saveActionState and restoreActionState pass that object to and from Config.
 * appendDefinitionActions checks the numeric bounds, then appends a RandomSleepAction to the
 * compiled action tree. getTags and generateTechnicalDescription both read from the same
 * properties.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.RandomSleepAction;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepActionDefinition extends ActionDefinition
{
	private static final String VERSION = "1.0";

	public static final int			 DEFAULT_SLEEP_TIME		= 0;
	public static final String       DEFINITION_TYPE     = "sleep_action";

	/**
	 * The one properties instance for this definition. SleepActionEditor builds its panel on the
	 * object returned by getProperties, so a panel save writes straight into the state that later
	 * compiles and persists.
	 */
	private final SleepActionProperties m_sleepActionProperties = new SleepActionProperties();

	public SleepActionDefinition(Project project)
	{
		super(project);
	}

	public SleepActionProperties getProperties() {
		return this.m_sleepActionProperties;
	}


	@Override
	public String getGroupName()
	{
		return GROUP_NAME_FLOW;
	}

	@Override
	public String getXSLFilename()
	{
		return "sleep.xsl";
	}

	@Override
	public String getLogType()
	{
		return "sleep";
	}

	@Override
	public String getType()
	{
		return DEFINITION_TYPE;
	}

	/**
	 * Returns a fresh definition whose properties hold the SleepActionProperties defaults (min
	 * "0", max "0"), not a copy of this one's settings.
	 */
	@Override
	public EditableResource create(Project project)
	{
		return new SleepActionDefinition(project);
	}

    @Override
	public String getIconURL()
    {
        return "com/talnoro/ghTester/images/histsmall.gif";
    }

    @Override
	public String getVersion()
    {
        return "1.0";
    }

    @Override
	public String getDisplayType()
    {
        return GHMessages.SleepActionDefinition_sleep;
    }

	@Override
	public String getNewItemText()
	{
		return GHMessages.SleepActionDefinition_sleepNewText;
	}

    @Override
	public String getDisplayDescription()
    {
        return GHMessages.SleepActionDefinition_suspendExecution;
    }

	@Override
	protected void saveActionState(Config action)
	{
		this.m_sleepActionProperties.saveState(action);
	}

	@Override
	protected void restoreActionState(Config action,
			ResourceDeserialisationContext context)
	{
		this.m_sleepActionProperties.restoreState(action);
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent,
			CompileContext cxt)
	{
		// Edit-time codes that are neither uniform nor Gaussian map to RUNTIME_FIXED, which skips
		// the bounds check below.
		int distType = SleepActionUtils.translateEditToRuntimeDistType(m_sleepActionProperties.getEditTimeDistType());
		// The bounds are compared only for ranged distributions and only when neither value holds
		// tags, because tagged values are resolved later by processLong. For example, uniform with
		// min "500" and max "200" fails here with the max-delay error.
		if (distType != SleepActionConstants.RUNTIME_FIXED && !TagUtils.containsTags(m_sleepActionProperties.getMax()) && !TagUtils.containsTags(m_sleepActionProperties.getMin()))
		{
			try
			{
				// Text that is not a whole number, such as "1.5" or "", makes parseLong throw. The
				// exception message becomes the compile error and no action is appended.
				if ((Long.parseLong(m_sleepActionProperties.getMax())) < (Long.parseLong(m_sleepActionProperties.getMin())))
				{
					cxt.addCompileError(this, GHMessages.SleepActionDefinition_maxDelay);
					return false;
				}
			}
			catch (NumberFormatException e)
			{
				cxt.addCompileError(this, e.getMessage());
				return false;
			}
		}

		// Min and max are passed as raw strings, still holding any tags, and distType is already
		// in runtime form.
		Action action = new RandomSleepAction(this, m_sleepActionProperties.getMin(),m_sleepActionProperties.getMax(),distType, false);
		parent.addNode(action);

		return true;
	}

	@Override
	public SleepActionEditor getResourceViewer()
	{
		return new SleepActionEditor(this, getTagDataStore());
	}

	@Override
	public boolean hasResourceViewer()
	{
		return true;
	}

	@Override
	public boolean hasStartTimingPoint() {
		return true;
	}

	@Override
	public boolean hasEndTimingPoint() {
		return true;
	}

	/**
	 * Collects tag names from min first, then max, into one array.
	 */
	@Override
	public String[] getTags(boolean includeStoreActions)
	{
		List<String> tags = new ArrayList<String>();

		TagUtils.extractTagNames(m_sleepActionProperties.getMin(), tags);
		TagUtils.extractTagNames(m_sleepActionProperties.getMax(), tags);

		return tags.toArray(new String[0]);
	}

	@Override
	public String generateTechnicalDescription()
	{
		return SleepActionUtils.generateDescription(m_sleepActionProperties, false);
	}

}
