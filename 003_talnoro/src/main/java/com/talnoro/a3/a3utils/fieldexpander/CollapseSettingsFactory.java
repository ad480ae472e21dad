package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;

/**
 * Gives the collapse settings of each node of a tree that is collapsed.
 */
public interface CollapseSettingsFactory {

	CollapseSettings createForChild(MessageFieldNode node);
}
