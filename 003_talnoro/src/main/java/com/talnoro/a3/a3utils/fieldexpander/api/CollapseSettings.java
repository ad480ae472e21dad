package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.CollapseSettingsFactory;

/**
 * How expanded nodes are collapsed.
 */
public interface CollapseSettings extends CollapseSettingsFactory {

	/** @return true to read the children's values, false to read their expressions */
	boolean isGetValue();

	/** @return true to collapse the expanded nodes among the children of the node given */
	boolean isProcessNodes();

	/** @return true to collapse expansions nested in the children first */
	boolean isProcessNestedExpansions();

	/** @return true to set the collapsed content as the node's value as well as its expression */
	boolean isSetValue();

	/** @return false to leave the node expanded */
	boolean canCollapse(IFieldExpander expander, MessageFieldNode node);
}
