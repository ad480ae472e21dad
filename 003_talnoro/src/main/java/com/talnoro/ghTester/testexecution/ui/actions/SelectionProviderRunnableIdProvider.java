/*
 * Supplies the IDs of runnable items by reading the selection from an ISelectionProvider. It keeps
 * only items whose type is in TestExecutionUtils' supported execution types. An ID found in the
 * selection is first resolved through the application model, while application items and component
 * nodes are checked on their type directly. The selection is read again on each call to
 * getRunnableIDs, so the result follows the live selection.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.ghTester.utils.SelectionUtils;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;

public final class SelectionProviderRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {
	private final ISelectionProvider m_provider;

	
	private final IApplicationModel m_appModel;
	 

	public SelectionProviderRunnableIdProvider(IApplicationModel appModel, ISelectionProvider provider) {
		m_appModel = appModel;
		m_provider = provider;
	}

	@Override
	public List<String> getRunnableIDs() {
		return SelectionUtils.getSelectedIds(m_provider, new SelectionUtils.SelectionFilter() {
			@Override
			public boolean accept(String id) {
				// An ID with no item in the application model is rejected here and is not passed
				// on to execution.
				IApplicationItem node = m_appModel.getItem(id);
				if (node != null){
					return accept(node);
				}
				else {
					return false;
				}
			}

			@Override
			public boolean accept(IApplicationItem node) {
				// Application items and component nodes get the same supported-type check as
				// resolved IDs.
				return TestExecutionUtils.getSupportedExecutionTypes().contains(node.getType());
			}

			@Override
			public boolean accept(IComponentNode node) {
				return TestExecutionUtils.getSupportedExecutionTypes().contains(node.getType());
			}
		});
	}

	@Override
	public String toString() {
		return "SelectionProviderRunnableIdProvider [provider=" + m_provider + "]";
	}
}
