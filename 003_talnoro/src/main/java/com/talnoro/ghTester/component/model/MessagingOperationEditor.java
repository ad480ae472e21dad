/*
 * Operation editor whose tabs come from one MessagingOperationTabProvider, created on the first
 * getTabProvider call over the editor's input. getOperationPanel returns null until that call.
 */
package com.talnoro.ghTester.component.model;

import javax.swing.JTabbedPane;

public class MessagingOperationEditor<OperationDefinition> extends AbstractOperationEditor<AbstractTestableDefinition> {

	private MessagingOperationTabProvider m_messagingOperationTabProvider;

	public MessagingOperationEditor(AbstractTestableDefinition definition) {
		super(definition);
	}

	@Override
	public OperationTabProvider getTabProvider() {

		if (m_messagingOperationTabProvider == null){
			m_messagingOperationTabProvider = new MessagingOperationTabProvider(this, new InputResourceSelectionModel(getInput()));
		}
		return m_messagingOperationTabProvider;
	}

	public MessagingOperationTabProvider getOperationPanel() {
		return m_messagingOperationTabProvider;
	}

	@Override
	public void selectInternalPath(Object path) {
		// Selects the first tab whose title equals the path; a path that matches no title leaves
		// the selection unchanged.
		JTabbedPane tabs = (JTabbedPane) getComponent(null);
		int max = tabs.getTabCount();

		for (int i = 0; i < max; ++i) {
			if (path.equals(tabs.getTitleAt(i))) {
				tabs.setSelectedIndex(i);
				break;
			}
		}
	}
}
