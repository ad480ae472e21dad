/*
 * Message editor panel that shows only the inherited message tree, filling the panel inside a
 * borderless scroll pane. The constructor hands every setting to MessageEditorPanel, passing null
 * for two of its arguments, then lays out the panel and selects the first tree row. The overrides
 * make a SimpleMessageTreeView the default view and switch the advanced display off.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageFieldNodeStateMediator;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ContextInfo;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class GHTrackerMessageEditorPanel extends MessageEditorPanel {
	
	public GHTrackerMessageEditorPanel( FieldEditorProvider fieldEditorProvider, PostEditProvider postEditProvider,
			ContextInfo schemaContext, TagDataStore tdsProvider, SchemaPopupMenuProvider preEditProvider,
			MessageExpansionLevel expansionLevel, MessageFieldNodeSettings nodeSettings, MessageFieldNodeStateMediator nodeStateMediator) {
		
		super(fieldEditorProvider, postEditProvider, schemaContext, tdsProvider, preEditProvider, null, expansionLevel, nodeSettings, nodeStateMediator, null);

		// The layout is built after the super constructor has run, and the first row is selected
		// once the tree sits in its scroll pane.
		buildPanel();
		getTree().setRowSelectionInterval(0, 0);
	}

	protected void buildPanel() {
		setLayout( new BorderLayout() );
		JScrollPane treePane = new JScrollPane( getTree() );
		treePane.setBorder( BorderFactory.createEmptyBorder() );
		add( treePane, BorderLayout.CENTER );
	}

	/**
	 * Used as the default view, giving the simple tree rather than the one the superclass would
	 * supply.
	 */
	protected MessageTreeView getDefaultMessageTreeView() {
		return new SimpleMessageTreeView();
	}

	/**
	 * Returning false keeps advanced details hidden in this editor.
	 */
	protected boolean isShowAdvanced() {
		return false;
	}		
}
