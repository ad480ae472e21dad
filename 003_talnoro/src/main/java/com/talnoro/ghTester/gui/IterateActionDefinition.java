/*
 * Definition of a repeat action that runs its child test nodes under one IterateAction, driven by
 * an iteration expression held in an IterateActionParameter. Compilation checks the timeout
 * settings, then creates the iterate node and appends each child beneath it. Saved state keeps the
 * parameter fields in the given config and the child tree in a nested "testTree" config, and
 * restore reads both back from the same places. The editor works on a copy of the parameter and
 * installs it through setProfile on save.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TagAwareIterator;
import com.talnoro.tags.TagUtils;

/**
 * Iterates a number times.
 */
public class IterateActionDefinition extends AbstractIterateActionDefinition{

	public final static String DEFINITION_TYPE = "repeat_action";

	private final static String VERSION = "1.0";

	private IterateActionParameter m_parameter = new IterateActionParameter();

	public IterateActionDefinition(Project project) {
		super(project);
		m_parameter.setIterationContributor(false);
	}

	/**
     * @see com.talnoro.ghTester.gui.AbstractIterateActionDefinition#appendDefinitionActions(com.talnoro.ghTester.engine.Node,
     *      com.talnoro.ghTester.gui.CompileContext)
     */
    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // When the timeout check returns true, compilation stops with false before any node is
        // created under parent.
        if (IteratorCompilationUtils.addTimeoutValidationErrors(this, context, m_parameter)) {
            return false;
        }

        String iterations = m_parameter.getIterations();
        boolean containsTags = TagUtils.containsTags(iterations);
        String iterationTag = null;
        // A tagged iteration expression is also passed on as the iteration tag; a literal one
        // passes null.
        if (containsTags) {
            iterationTag = iterations;
        }

        Node<Action> iterator = parent.createNode(new IterateAction(this, new TagAwareIterator(iterations), m_parameter, iterationTag));

        // Append as normal all our children.
        for (TestNode child : getRoot().getChildArray()) {
            // The first child that fails stops the loop, so later children are not appended and
            // the failure propagates.
            if (!child.appendActions(iterator, context)) {
                return false;
            }
        }

        return true;
    }

	@Override
	protected void saveActionState(Config config) {
		m_parameter.saveState(config);
		// The child tree goes in its own "testTree" sub-config so its keys stay apart from the
		// parameter's; restoreActionState reads the same child name.
		Config subTree = config.createNew("testTree");
		super.saveActionState(subTree);
		config.addChild(subTree);
	}

	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext rdc) {
		super.restoreActionState(config.getChild("testTree"), rdc);
		m_parameter.restoreState(config);
	}

	@Override
	public EditableResource create(Project project) {
		return new IterateActionDefinition(project);
	}

	@Override
	public boolean supportsFailurePaths() {
		return false;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.IterateActionDefinition_repeatTest;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.IterateActionDefinition_iterate;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/iterateaction.gif";
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public IterateActionEditor getResourceViewer() {
		return new IterateActionEditor(this, getContainingTest().getTagDataStore());
	}

	@Override
	public String generateTechnicalDescription() {
		/* return either the iterations or 'No iteration defined' */
		if (m_parameter.getIterations() != null && m_parameter.getIterations().length() > 0) {
			return m_parameter.getIterations();
		} else {
			return GHMessages.IterateActionDefinition_noIterationDefined;
		}
	}

	public void setProfile(IterateActionParameter profile) {
		m_parameter = profile;
	}

	public IterateActionParameter getProfile(){
		return m_parameter;
	}

}
