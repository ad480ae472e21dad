package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.bytes.ByteArrayConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SchemaTypeSelectionListener;
import com.talnoro.ghTester.schema.ui.SchemaTypeSplitButton;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component which can be used to select a message.
 */
public class RootSelectorPanel extends JPanel implements SchemaTypeSelectionListener {
	
	private SchemaRootSelectorToolbar navigationBar;
	
	/** The component used to switch between different schema types */
	private SchemaTypeSplitButton schemaTypeSelector;

	/** The component which allows the user to select roots within a schema source */
	private RootSelectorTreePanel rootTree;

	/** The component which handles the navigation between components */
	private final SchemaRootNavigator navigator;
	
	public RootSelectorPanel(final Window parent, final Project project, final SchemaFilterParameter filter,
																final Envelope<MessageFieldNode> messageProvider) {
		super(new BorderLayout());
		
		// initUI must run first: it assigns navigationBar, schemaTypeSelector and rootTree, which
		// the following lines dereference.
		initUI(parent, project, filter, messageProvider);
		
		navigationBar.registerHotKeys(rootTree.getHotKeyComponent());
		
		// navigator is final, so it is assigned here rather than in initUI. It drives the same
		// selector and tree that the toolbar's listener reports to.
		navigator = new SchemaRootNavigator(schemaTypeSelector, rootTree);
		navigationBar.addListener(navigator.getSchemaSelectionToolbarListener());
	}

	private void initUI(Window parent, Project project, SchemaFilterParameter filter,
			 			final Envelope<MessageFieldNode> messageProvider) {
		navigationBar = new SchemaRootSelectorToolbar(parent, project, filter, messageProvider);
		
		schemaTypeSelector = new SchemaTypeSplitButton(project, filter);
		rootTree = new RootSelectorTreePanel(project, filter, schemaTypeSelector);
		
		// TableLayout sizes: 3 is a fixed 3-pixel margin or gap. The label takes its preferred
		// width in column 1 and the selector fills column 3. The tree spans columns 1 to 3 in row 3
		// and takes the remaining height.
		final JPanel body = new JPanel(new TableLayout(new double[][] {
				{  3,  TableLayout.PREFERRED,  3,  TableLayout.FILL,  3 },
				{  3,  TableLayout.PREFERRED,  3,  TableLayout.FILL,  3 }}));
		body.add(new JLabel(GHMessages.RootSelectorPanel_SchemaType), "1,1");
		body.add(schemaTypeSelector, "3,1");
		body.add(rootTree, "1,3,3,3");
		
		add(navigationBar, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
	}
	
	@Override
	public void schemaTypeSelected(SchemaType schemaType, SchemaTypeDescriptor schemaTypeDesc, boolean manuallySelected) {
		// The tree is updated for every selection, whether programmatic or manual. Only the
		// default root selection below depends on manuallySelected.
		rootTree.setSchemaType(schemaType, schemaTypeDesc);
		
		if (manuallySelected) {
			// For UX, sometimes it is nice to have something selected by default.
			// Only do that when the user has actually selected the schema type since
			// in the cases where we are setting the schema type, we are setting the
			// roots as well 
			navigator.selectFirstRoot();
		}
	}
	
	/**
	 * Adds a listener
	 * @param listener the listener to track the selected schema type. Cannot be null.
	 */
	public void addSchemaTypeSelectionListener(SchemaTypeSelectionListener listener) {
		schemaTypeSelector.addSchemaTypeSelectionListener(listener);
	}

	/**
	 * Removes a listener
	 * @param listener the listener to no longer track thr selected schema type. Cannot be null.
	 */
	public void removeSchemaTypeSelectionListener(SchemaTypeSelectionListener listener) {
		schemaTypeSelector.removeSchemaTypeSelectionListener(listener);
	}

	
	/**
	 * Adds a listener
	 * @param listener the listener to track the selected root node
	 */
	public void addSchemaRootSelectionListener(RootSelectorTreePanel.SchemaRootSelectionListener listener) {
		rootTree.addSchemaRootSelectionListener(listener);
	}

	/**
	 * Removes a listener
	 * @param listener the listener which should no longer be listening for root node selection
	 */
	public void removeSchemaRootSelectionListener(RootSelectorTreePanel.SchemaRootSelectionListener listener) {
		rootTree.removeSchemaRootSelectionListener(listener);
	}
	
	/**
	 * Adds a listener to the navigation bar.
	 * @param listener the listener to register. Cannot be null.
	 */
	public void addSchemaSelectionToolbarListener(SchemaSelectionToolbarListener listener) {
		navigationBar.addListener(listener);
	}
	
	/**
	 * Deregisters a Schema selection listener.
	 * @param listener that should be deregistred.
	 */
	public void removeSchemaSelectionToolbarAdapter(SchemaSelectionToolbarListener listener) {
		navigationBar.removeListener(listener);
	}

	/**
	 * Does a "best effort" to select and schema type based on good UX.
	 */
	public void selectDefaultSchemaType() {
		// Try XML schemas first, then inline byte schemas, otherwise the first available schema type.
		
		if (schemaTypeSelector.selectSchemaType(XMLSchemaSourceConstants.XML_SCHEMA_TYPE)) {
			navigator.selectFirstRoot();
		} else if (schemaTypeSelector.selectSchemaType(ByteArrayConstants.INLINE_SCHEMA_TYPE)) {
			navigator.selectFirstRoot();
		} else {
			// Reached only when neither the XML nor the inline byte schema type could be selected.
			schemaTypeSelector.selectFirstSchemaType();
			navigator.selectFirstRoot();
		}
	}

	/**
	 * Refresh the schema types
	 */
	public void refreshSchemaTypes() {
		schemaTypeSelector.refreshSchemaTypes();
	}

	/**
	 * Sets the selected root node of the panel.
	 * @param schemaType The schemaType. Cannot be null.
	 * @param schemaTypeDescriptor The descriptor for the schema type. Cannot be null.
	 * @param schema The schema. Cannot be null.
	 * @param rootId The root ID that should be selected
	 * @return True if the properties were applied successfully, else false.
	 */
	public boolean setSelectedSchemaRoot(final SchemaType schemaType,
			final SchemaTypeDescriptor schemaTypeDescriptor,
			final Schema schema,
			final String rootId) {
		// The root is applied only if the selector accepted the type; on false the tree is left
		// untouched. schema must be non-null, since its name identifies the schema in the tree.
		if (schemaTypeSelector.selectSchemaType(schemaType)) {
			rootTree.setSelectedRoot(schemaType, schemaTypeDescriptor, schema.getName(), rootId);
			return true;
		}
		
		return false;
	}
}
