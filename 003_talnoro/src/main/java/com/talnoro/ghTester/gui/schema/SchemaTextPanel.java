package com.talnoro.ghTester.gui.schema;

import com.talnoro.schema.schemaCollection.gui.SchemaPreviewPane;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

/**
 * This class provides a text view of schemas (show the source of the schema
 * in a text area)
 */
public class SchemaTextPanel extends SchemaPreviewPanel
{
	/** The current schema being loaded */
	private String m_currentSchema = null;

	/** The schema preview pane */
	private SchemaPreviewPane m_preview = null;

	/** The schema type */
	private final short m_type = 0;

// ======================================================================
// C'tor and Init
// ======================================================================

	public SchemaTextPanel(SchemaSourceEditor editor)
	{
		super(editor);
		// Building the panel creates the preview from the editor, so the editor must be set by the
		// super constructor before this call.
		buildPanel();
	}


	public void buildPanel()
	{
		setLayout(new BorderLayout());
		
		JScrollPane pane = new JScrollPane(getPreview());
		add(pane, BorderLayout.CENTER);
	}

// ======================================================================
// Utility methods
// ======================================================================
	/**
	 * Sets the URI for the preview panel, optionally setting a type value if
	 * required.
	 * @param schemaURI		String defining the schema URI.
	 * @param type			short indicating the type.
	 */
	public void setPreviewPanelURI(String schemaURI, short type)
	{
		// The URI is kept so that refresh can reload it.
		m_currentSchema = schemaURI;
		getPreview().setSchemaURI(schemaURI, type);
	}


	@Override
	public void refresh()
	{
		// Refresh always passes m_type, which is fixed at 0, not the type given to
		// setPreviewPanelURI. Before any URI is set, it passes null.
		getPreview().setSchemaURI(m_currentSchema, m_type);
	}

// ======================================================================
// Accessor methods
// ======================================================================

	public SchemaPreviewPane getPreview()
	{
		if (m_preview == null)
		{
			// Created once, using the editor's tag replacer and the project root as the resolve
			// location.
			m_preview = new SchemaPreviewPane(getEditor().getTagReplacer(), getEditor().getResolveLocation());
		}
		return m_preview;
	}
}
