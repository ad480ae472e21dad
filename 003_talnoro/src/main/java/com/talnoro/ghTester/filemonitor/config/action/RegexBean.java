package com.talnoro.ghTester.filemonitor.config.action;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.ConfigUtils;
import com.talnoro.config.XMLObject;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.jregex.JRegexTextField;
import com.talnoro.swing.ui.UI;

/**
 * One row of a log file's actions: while it is enabled, a log entry in which its regular
 * expression (tags allowed) finds a match gets its {@link Action}. Saved as a "Match" element with
 * the attributes enabled and regex and an Action child.
 */
public class RegexBean implements XMLObject {

	private static final String ATTRIBUTE_ENABLED = "enabled";
	private static final String ATTRIBUTE_REGEX = "regex";
	private static final String ELEMENT_ACTION = "Action";

	public static class Enabled_Lang extends UI.Lang { @Override public String label() { return GHMessages.RegexBean_enabled; } }
	public static class Regex_Lang extends UI.Lang { @Override public String label() { return GHMessages.RegexBean_regex; } }
	public static class Action_Lang extends UI.Lang { @Override public String label() { return GHMessages.RegexBean_action; } }

	private boolean enabled = true;
	private String regex = "";
	private Action action = new Error();

	@UI(lang = Enabled_Lang.class)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@UI(lang = Regex_Lang.class, decorate = JRegexTextField.class)
	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	@UI(lang = Action_Lang.class)
	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	@Override
	public Config saveState(Config config) {
		config.set(ATTRIBUTE_ENABLED, enabled);
		config.set(ATTRIBUTE_REGEX, regex);
		ConfigUtils.save(config, ELEMENT_ACTION, action);
		return config;
	}

	@Override
	public void restoreState(Config config) throws ConfigException {
		enabled = config.getBoolean(ATTRIBUTE_ENABLED, true);
		regex = config.getString(ATTRIBUTE_REGEX, "");
		final Action saved = ConfigUtils.load(Action.class, config.getChild(ELEMENT_ACTION));
		action = saved != null ? saved : new Error();
	}
}
