/*
 * Builds a bordered panel whose vertical split pane shows a header editor panel above a body
 * editor panel, both created lazily through the factory. setFilteredModel gives each panel its
 * model plus a column model that retitles the message column. viewClosed saves the divider
 * location, tree expansion and body scroll position into a MessageTreeViewState, and viewSelected
 * applies them again. Saved panel state goes through one ComponentStatePersistence over both
 * panels, and clearRoots swaps each existing model root for a fresh node.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.TreePathSnapShot;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class FilteredView extends JPanel implements SerialisableComponent {
	private MessageEditorPanel headerEditorPanel;
	private MessageEditorPanel messageEditorPanel;

	private final MessageTreeView messageTreeView;
	private final MessageEditorFactory editorFactory;
	private final FieldActionCategory fieldEditorCategory;
	
	//UI componets
	private JSplitPane splitPane;
	
	/**
	 * Passed unchanged to the factory when either editor panel is created.
	 */
	private final int quickTagContents;
		
	
	/**
	 * The body tree must be non-null because getParent is called on it, while a null header tree
	 * just skips the header snapshot. The scroll value is captured only when the body tree sits in
	 * a JViewport inside a JScrollPane. Otherwise the state keeps its earlier value.
	 */
	public static final void updateModelFromView(final MessageTreeViewState viewModel, final MessageTree headerMessageTree, final MessageTree bodyMessageTree) {
		
		// Special case to just capture the scroll value from the JViewport (scrollpane).
		final Container parent = bodyMessageTree.getParent();
		if (parent != null && parent instanceof JViewport) {
			Container grandParent = parent.getParent();
			if (grandParent != null && grandParent instanceof JScrollPane) {
				viewModel.setScrollValue(((JScrollPane)grandParent).getVerticalScrollBar().getValue());
			}
			
		}
		
		if (headerMessageTree != null) {
			viewModel.setHeaderSnapShot(new TreePathSnapShot(headerMessageTree.getTree(), true));
		}
		viewModel.setBodySnapShot(new TreePathSnapShot(bodyMessageTree.getTree(), true));
	}
	
	/**
	 * Header paths are expanded only when both a saved snapshot and a header tree exist. The
	 * stored scroll value is applied even if none was ever captured, and it is dropped if the body
	 * tree is not inside a JScrollPane.
	 */
	public static final void updateViewFromModel(final MessageTreeViewState viewModel, final MessageTree headerMessageTree, final MessageTree bodyMessageTree) {
		
		final TreePathSnapShot headerSnapShot = viewModel.getHeaderSnapShot();
		if (headerSnapShot != null && headerMessageTree != null) {
			headerSnapShot.expandPaths(headerMessageTree.getTree());
		}
		
		final TreePathSnapShot bodySnapShot = viewModel.getBodySnapShot();
		if (bodySnapShot != null) {
			bodySnapShot.expandPaths(bodyMessageTree.getTree());
		}
		// Special case to just set the scroll value on the JViewport (scrollpane).
		int scrollValue = viewModel.getScrollValue();
		Container parent = bodyMessageTree.getParent();
		if (parent != null && parent instanceof JViewport) {
			Container grandParent = parent.getParent();
			if (grandParent != null && grandParent instanceof JScrollPane) {
				((JScrollPane)grandParent).getVerticalScrollBar().setValue(scrollValue);
			}
			
		}
	}

	public FilteredView(final MessageEditorFactory editorFactory, final MessageTreeView messageTreeView, 
			final FieldActionCategory fieldEditorCategory, final int quickTagContents) {
		this.editorFactory = editorFactory;
		this.messageTreeView = messageTreeView;
		this.fieldEditorCategory = fieldEditorCategory;
		this.quickTagContents = quickTagContents;
		
		// Called after every field is assigned, because the panel getters read the factory, tree
		// view, category and quickTagContents.
		buildPanel();
	}
	
	private void buildPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		// These getter calls create both editor panels, so they exist from construction on.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getHeaderEditorPanel(), getMessageEditorPanel());
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(true);
		add(splitPane, BorderLayout.CENTER);
	}
	
	/**
	 * Each call builds new column models, and the boolean picks the header or body title for the
	 * message column.
	 */
	public void setFilteredModel(final MessageModel headerModel, final MessageModel messageModel) {
		
		getHeaderEditorPanel().setColumnModel(new MessageTableColumnModel(true, headerModel));
		getHeaderEditorPanel().setMessageModel(headerModel);

		getMessageEditorPanel().setColumnModel(new MessageTableColumnModel(false, messageModel));
		getMessageEditorPanel().setMessageModel(messageModel);
	}
	
	/**
	 * @return the headerEditorPanel
	 */
	public MessageEditorPanel getHeaderEditorPanel() {
		// Created once, then the same instance is reused by the split pane, the view-state methods
		// and state persistence.
		if (headerEditorPanel == null) {
			headerEditorPanel = getEditorFactory().createHeaderEditorPanel(getMessageTreeView(), getQuickTagContents());
			headerEditorPanel.setFieldEditorCategory(getFieldEditorCategory());
			GuideAccessibles.setGuideAccessibleContainerName(headerEditorPanel, "header");
		}
		return headerEditorPanel;
	}


	public MessageEditorPanel getMessageEditorPanel() {
		if (messageEditorPanel == null) {
			messageEditorPanel = getEditorFactory().createMessageEditorPanel(getMessageTreeView(), getQuickTagContents());
			messageEditorPanel.setFieldEditorCategory(getFieldEditorCategory());
			GuideAccessibles.setGuideAccessibleContainerName(messageEditorPanel, "body");
		}
		return messageEditorPanel;
	}

	private MessageTreeView getMessageTreeView() {
		return messageTreeView;
	}
	
	private MessageEditorFactory getEditorFactory() {
		return editorFactory;
	}
	
	private FieldActionCategory getFieldEditorCategory() {
		return fieldEditorCategory;
	}
	
	private int getQuickTagContents() {
		return quickTagContents;
	}
	
	/**
	 * A divider location of -1 means nothing was saved by viewClosed, so the state's default
	 * proportion is used. Any other value is passed on as a saved location.
	 */
	public void viewSelected(final MessageTreeViewState viewModel) {
		int loc = viewModel.getDividerLocation();
		if (loc == -1 ) {
			GeneralGUIUtils.setSplitPaneLocation( splitPane, viewModel.getDefaultProportionLocation() );
		}
		else {
			GeneralGUIUtils.setSplitPaneLocation( splitPane, false, loc);
		}
		
		updateViewFromModel(viewModel, getHeaderEditorPanel().getTree(), getMessageEditorPanel().getTree());
	}
	
	/**
	 * Pairs with viewSelected: the stored location replaces the default proportion the next time
	 * the view is selected.
	 */
	public void viewClosed(final MessageTreeViewState viewModel) {
		int loc = splitPane.getDividerLocation();
		viewModel.setDividerLocation(loc);
		updateModelFromView(viewModel, getHeaderEditorPanel().getTree(), getMessageEditorPanel().getTree());
	}
	
	/**
	 * Retitles only the message column, on every getColumn call.
	 */
	private class MessageTableColumnModel extends DefaultTableColumnModel {
		/**
		 * The initial true is always overwritten by the constructor.
		 */
		private boolean m_isHeader = true;
		private final MessageModel m_model;
		
		public MessageTableColumnModel(final boolean isHeader, final MessageModel model) {
			m_isHeader = isHeader;
			m_model = model;
		}
		
		@Override
		public TableColumn getColumn(final int columnIndex) {
			TableColumn col = super.getColumn(columnIndex);
			MessageModelColumns modelIndex = m_model.getColumn(col.getModelIndex());
			if (modelIndex == MessageModelColumns.COLUMN_MESSAGE) {
				if (m_isHeader) {
					col.setHeaderValue(GHMessages.FilteredView_messageHeader);
				} else {
					col.setHeaderValue(GHMessages.FilteredView_messageBody);
				}
			}
			return col;
		}
	}
	
	private ComponentStatePersistence componentStatePersistence;

	private ComponentStatePersistence getComponentStatePersistence() {
		if ( componentStatePersistence == null ) {
			// The header panel is listed before the body panel with a "," separator. Restoring
			// relies on this same panel order.
			componentStatePersistence = new ComponentStatePersistence(new SerialisableComponent[] { getHeaderEditorPanel(), getMessageEditorPanel() }, ",");
		}
		return componentStatePersistence;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent#restoreInternalState(java.lang.String)
	 */
	public void restoreInternalState(final String persistedState) {
		getComponentStatePersistence().restoreState(persistedState);
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent#serialiseInternalState()
	 */
	public String serialiseInternalState() {
		return getComponentStatePersistence().getSerialisedState();
	}

	
	
	/**
	 * clear roots of the internal message models
	 */
	public void clearRoots() {
		// Reads the fields rather than the getters, so clearing never creates a panel, and a panel
		// that does not exist yet is skipped.
		clearRoot(headerEditorPanel);
		clearRoot(messageEditorPanel);
	}

	private void clearRoot(final MessageEditorPanel panel) {
		if (panel != null) {
			MessageFieldNode root = panel.getTree().getMessageModel().getRoot();
			if (root != null) {
				// The new node comes from the old root and keeps its value, but it is typed as
				// MESSAGE. A model with a null root is left unchanged.
				MessageFieldNode newRoot = root.createNewNode();
				newRoot.setValue(newRoot.getValue(), NativeTypes.MESSAGE.getInstance());
				panel.getTree().getMessageModel().setRoot(newRoot);
			}
		}
	}

}
