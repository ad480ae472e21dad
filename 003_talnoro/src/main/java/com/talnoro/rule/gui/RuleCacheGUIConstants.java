package com.talnoro.rule.gui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

/** What the rule cache's screens share. */
public final class RuleCacheGUIConstants {

	/** The icon of the rule cache and of enabled rules. */
	public static final ImageIcon ENABLE_ICON = GeneralGUIUtils.getIcon("com/talnoro/rule/gui/images/rule_enabled.gif");

	private RuleCacheGUIConstants() {
	}
}
