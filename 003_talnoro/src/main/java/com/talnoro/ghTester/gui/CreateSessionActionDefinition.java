/*
 * Stub-only action definition that maps session key names to regular-expression patterns, keeps
 * that map as its editable state and turns it into a session-switching action at compile time. The
 * editor sets the map through setValues, which fires a resource change only when the content
 * differs. saveActionState and restoreActionState persist the map as keyName/pattern pairs.
 * appendDefinitionActions matches the map against the containing stub's session property keys and
 * parses each non-blank pattern; on success it adds a SwitchToSessionTagDataStoreAction carrying
 * the parsed patterns to the action tree.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchToSessionTagDataStoreAction;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CreateSessionActionDefinition extends ActionDefinition {

	private static final long serialVersionUID = 4156602031124022316L;

	/**
	 * Maps key name to pattern text. Blank patterns are kept and saved, but skipped when
	 * describing and compiling.
	 */
	private final Map<String, String> keyNameToPatternMap = new HashMap<String, String>();

	private static final String VERSION = "1.0"; //$NON-NLS-1$

	private static final String DESCRIPTION = GHMessages.CreateSessionActionDefinition_enterTheFormat;

	public CreateSessionActionDefinition(Project project) {
		super(project);
	}

	@Override
	public Set<ActionDefinitionContainer> getSupportedContainers() {
		// Only stubs are offered this action, and appendDefinitionActions enforces the same rule.
		return EnumSet.of(ActionDefinitionContainer.STUB);
	}

	@Override
	public String getLogType() {
		return "createSession"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayDescription() {
		return DESCRIPTION;
	}

	@Override
	public EditableResource create(Project project) {
		return new CreateSessionActionDefinition( project);
	}

	@Override
	public String getType() {
		return "create_session_action"; //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.CreateSessionActionDefinition_createSession;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.CreateSessionActionDefinition_createSessionNewText;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/handshake.png"; //$NON-NLS-1$
	}

	@Override
	public String getXSLFilename() {
		return "createSession.xsl"; //$NON-NLS-1$
	}

	/**
	 * Joins each non-blank entry as key = pattern with commas, in HashMap order; for example {id
	 * -> [0-9]+, name -> ''} gives 'id = [0-9]+'. If no entry is non-blank, the no-patterns
	 * message is returned instead.
	 */
	@Override
	public String generateTechnicalDescription() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : keyNameToPatternMap.entrySet()) {
			if (StringUtils.isNotBlank(e.getValue())) {
				if (sb.length() != 0) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(e.getKey() + " = " + e.getValue()); //$NON-NLS-1$
			}
		}
		if (sb.length() == 0) {
			return GHMessages.CreateSessionActionDefinition_noKeyNamePatternsDefined;
		}
		return sb.toString();
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		if (!(getContainingTest() instanceof StubDefinition)) {
			context.addCompileError(this, MessageFormat.format(GHMessages.CreateSessionActionDefinition_canOnlyBeUsedWithAStub, getDisplayType()));
			return false;
		}

		StubDefinition stubDefinition = (StubDefinition) getContainingTest();

		Map<String, RegularExpressionComponent> keyToPatternGenerator = new HashMap<String, RegularExpressionComponent>();
		boolean valid = true;
		// Only keys declared as session properties on the stub are compiled. Mapped keys not
		// declared there are ignored, and declared keys without a non-blank pattern are left out
		// of the action.
		for (String keyName : stubDefinition.getSessionProperties().getKeys()) {
			String pattern = keyNameToPatternMap.get(keyName);
			if (StringUtils.isNotBlank(pattern)) {
				try {
					RegularExpressionComponent rec = new RegularExpressionComponent(pattern);
					keyToPatternGenerator.put(keyName, rec);
				} catch (RegExpParseException e) {
					// The loop keeps going after a bad pattern, so every invalid pattern is
					// reported in one compile.
					valid = false;
					context.addCompileError(this, MessageFormat.format(GHMessages.CreateSessionActionDefinition_invalidPattern, pattern), e);
				}
			}
		}
		if (!valid) {
			return false;
		}

		// The key set and the strategy share keyToPatternGenerator, so the action switches on
		// exactly the keys that got a parsed pattern.
		SwitchToSessionTagDataStoreAction action = new SwitchToSessionTagDataStoreAction(
				keyToPatternGenerator.keySet(),
				new CreateSessionStrategy(keyToPatternGenerator, this));
		parent.addNode(action);
		return true;
	}

	@Override
	protected void saveActionState(Config config) {
		// Every entry is written under one keyNamePatterns child, blank patterns included.
		Config map = config.createNew("keyNamePatterns"); //$NON-NLS-1$
		config.addChild(map);
		for (Map.Entry<String, String> e : keyNameToPatternMap.entrySet()) {
			Config entry = map.createNew();
			entry.set("keyName", e.getKey()); //$NON-NLS-1$
			entry.set("pattern", e.getValue()); //$NON-NLS-1$
			map.addChild(entry);
		}
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// A missing child leaves the map unchanged. Entries that are read overwrite any existing
		// entry with the same key.
		Config map = config.getChild("keyNamePatterns"); //$NON-NLS-1$
		if (map == null) {
			return;
		}

		for (Iterator<Config> it = map.getChildren().iterator(); it.hasNext();) {
			Config entry = it.next();
			keyNameToPatternMap.put(entry.getString("keyName"), entry.getString("pattern")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public ActionEditor<CreateSessionActionDefinition> getResourceViewer() {
		return new CreateSessionEditor(this, getContainingTest());
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	/**
	 * Copies the given entries instead of keeping the argument, so later changes to it do not
	 * reach this definition. An equal map returns without firing a change.
	 */
	public void setValues(Map<String, String> keyNameToPatternMap) {
		if (keyNameToPatternMap.equals(this.keyNameToPatternMap)) {
			return;
		}
		this.keyNameToPatternMap.clear();
		this.keyNameToPatternMap.putAll(keyNameToPatternMap);
		fireResourceChanged();
	}

	public Map<String, String> getValues() {
		// Read-only view: it reflects later setValues calls but cannot be used to modify the map.
		return Collections.unmodifiableMap(keyNameToPatternMap);
	}
}
