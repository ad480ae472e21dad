/*
 * Declares four callbacks, for node insertion, update, structure change and removal events in a
 * component tree, each taking two nodes and an untyped data argument.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.component.ui.IComponentNode;

public interface IComponentTreeModelEventFilter {

	void fireNodeInsertedEvent(IComponentNode parent, IComponentNode newNode, Object filterData);

	void fireNodeUpdatedEvent(IComponentNode node, IComponentNode updatedNode, Object optionalData);

	void fireNodeStructureChangedEvent(IComponentNode rootNode, IComponentNode source, Object structuredChanged);

	void fireNodeRemovedEvent(IComponentNode originalParentNode, IComponentNode node, Object filterData);
}
