/*
 * Turns a scripting EvaluationEngine into a decision type. It creates ScriptData, builds a
 * syntax-highlighting editor for it, saves and restores the script in a Config node, and evaluates
 * the script to a boolean. The engine's language name supplies both the display name and the id.
 * eval builds a new executor for each call and passes on the action descriptor only when one has
 * been set. Tag references are found by plain substring search over the script text.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.config.Config;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.FunctionValueSyntaxEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutor;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.tags.UserTagConstants;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Decision implementation that allows an arbitrary script to be evaluated whose
 * language can vary with different engine instances.
 */
public final class ScriptImplementation implements DecisionPropertiesImplementation<ScriptData> {

	/**
	 * Limits how many characters of kept script lines getTechnicalDescription takes; line
	 * separators are not counted.
	 */
	private static final int TECHNICAL_DESCRIPTION_SIZE = 100;
	/**
	 * Config key under which the script text is saved and restored.
	 */
	private static final String ATTRIBUTE_TEXT = "script";

	/**
	 * Optional; while it is null, eval runs the executor without a descriptor.
	 */
	private ActionDefinitionDescriptor actionDescriptor;

	private final class ScriptEditor extends AbstractEditor {

		private final JTextComponent script;

		private ScriptEditor(ScriptData data, TagDataStore msgTags) {
			this.script = createEditorPane(msgTags);
			this.script.setText(data.getScript());

			// Any insert, remove or attribute change in the document marks the editor dirty.
			DocumentListener documentListener = new DocumentAdapter.Builder() {
				@Override
				protected void onUpdate(DocumentEvent e) {
					setDirty(true);
				}

			}.all().build();
			setTestable(true);
			this.script.getDocument().addDocumentListener(documentListener);
		}

		@Override
		public DecisionPropertiesData createData() {
			// Builds fresh data from the current text; an empty editor leaves the script null
			// because setScript ignores empty input.
			ScriptData scriptData = new ScriptData(ScriptImplementation.this);
			scriptData.setScript(this.script.getText());
			return scriptData;
		}

		@Override
		public JComponent createBody() {
			return this.script;
		}

		@Override
		public JComponent createToolbar() {
			return new JPanel();
		}
	}

	private final EvaluationEngine engine;

	public ScriptImplementation(EvaluationEngine engine) {
		this.engine = engine;
	}

	@Override
	public void addToLog(ScriptData data, DefaultLogNode logNode) {
		// nothing to log
	}

	@Override
	public void appendFailureMessage(ScriptData data, StringBuilder msg, InfoBoolean result) {
		if (isEmpty(data)) {
			msg.append(GHMessages.ScriptImplementation_nothingToEva);
		} else {
			msg.append(GHMessages.ScriptImplementation_scriptEva);
		}
	}

	@Override
	public ScriptData createData() {
		return new ScriptData(this);
	}

	@Override
	public Editor createEditor(ScriptData data, TagDataStore msgTags) {
		return new ScriptEditor(data, msgTags);
	}

	@Override
	public InfoBoolean eval(ScriptData data, EvalServices context, TestTask task) throws Exception {
		// A new executor is made for each evaluation, so no executor state carries over between
		// calls.
		ScriptExecutor scriptExecutor = ScriptExecutorFactory.newScriptExecutor(this.engine);
		if (this.actionDescriptor != null) {
			scriptExecutor.setActionDescriptor(actionDescriptor);
		}
		return new InfoBoolean(scriptExecutor.executeToBoolean(context, data.getScript(), task));
	}

	@Override
	public String getDisplayName() {
		return this.engine.getLanguageName();
	}

	@Override
	public String getId() {
		// For a language name L this yields "script:L".
		return "script:" + this.engine.getLanguageName();
	}

	@Override
	public String getTechnicalDescription(ScriptData data) {
		String script = data.getScript();
		if (StringUtils.isEmpty(script)) {
			return GHMessages.ScriptImplementation_noScript;
		}

		// only ever display TECHNICAL_DESCRIPTION_SIZE characters, just not the comments
		int charCount = 0;
		StringBuilder technicalDescription = new StringBuilder();
		// Lines are split on LF or CRLF and trimmed, and blank lines and lines starting with //
		// are dropped. Example: kept lines of 60 and 70 characters count 60, then the second line
		// is cut to 40 for a total of 100. The next line examined appends "..." and stops the
		// loop. If the cut line is the last one, no "..." appears.
		for (String scriptLine : script.split("\\r?\\n")) {
			if (charCount >= TECHNICAL_DESCRIPTION_SIZE) {
				technicalDescription.append("...");
				break;
			}

			String tLine = scriptLine.trim();
			if (!tLine.startsWith("//") && StringUtils.isNotEmpty(tLine)) {
				if (charCount + tLine.length() > TECHNICAL_DESCRIPTION_SIZE) {
					tLine = tLine.substring(0, TECHNICAL_DESCRIPTION_SIZE - charCount);
				}
				charCount += tLine.length();

				technicalDescription.append(tLine).append(System.lineSeparator());
			}
		}

		return technicalDescription.toString();
	}

	@Override
	public boolean isEmpty(ScriptData data) {
		// A whitespace-only script counts as empty, which also selects the nothing-to-evaluate
		// failure message.
		return StringUtils.isBlank(data.getScript());
	}

	@Override
	public void referencedTags(ScriptData data, TagDataStore msgTags, Collection<? super String> referencedTags) {
		String script = data.getScript();
		if (script == null) {
			return;
		}
		// Only USER tags are checked. A name found directly is added, and continue skips the
		// data-model check, so one tag is not added twice.
		for (String tagName : msgTags.getNames()) {
			Tag tag = msgTags.getTag(tagName);
			if (tag.getType().equals(TagType.USER)) {
				String name = tag.getName();
				if (script.contains(name)) {
					referencedTags.add(name);
					continue;
				}

				// A data-model tag also counts when the script contains its name without the
				// prefix, but the full tag name is what gets recorded.
				if (UserTagConstants.isDataModelTag(tag.getName())) {
					name = UserTagConstants.trimDataModePrefix(tag.getName());
					if (name != null && script.contains(name)) {
						referencedTags.add(tag.getName());
					}
				}
			}
		}
	}

	@Override
	public void restoreState(ScriptData data, Config node) {
		// Because setScript ignores empty values, an empty stored value leaves the existing script
		// in place.
		data.setScript(node.getString(ATTRIBUTE_TEXT));
		DecisionPropertiesImplementations.restoreState(data, node);
	}

	@Override
	public void saveState(ScriptData data, Config node) {
		node.set(ATTRIBUTE_TEXT, data.getScript());
		DecisionPropertiesImplementations.saveStart(data, node);
	}

	/**
	 * Returns the syntax text area of a new FunctionValueSyntaxEditor, not the editor wrapper,
	 * with a tooltip asking for a script.
	 */
	public static JTextComponent createEditorPane(TagDataStore msgTags) {
		FunctionValueSyntaxEditor editor = new FunctionValueSyntaxEditor(msgTags);
		ScriptableTagAwareSyntaxTextArea textArea = editor.getTextArea();
		textArea.setToolTipText(GHMessages.ScriptImplementation_enterYourScript);
		return textArea;
	}

	/**
	 * @return the evaluation engine
	 */
	@Override
	public EvaluationEngine getEvaluationEngine() {
		return engine;
	}

	public ActionDefinitionDescriptor getActionDescriptor() {
		return this.actionDescriptor;
	}

	public void setActionDescriptor(ActionDefinitionDescriptor descriptor) {
		this.actionDescriptor = descriptor;
	}

}
