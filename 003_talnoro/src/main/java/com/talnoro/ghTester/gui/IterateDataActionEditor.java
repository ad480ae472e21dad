/*
 * Builds the editing screen for a data-iteration action. It edits the working profile `m_rpp`,
 * which holds the iteration set text, the group-by column and the data-source mappings. The
 * constructor prepares the iterations field, and `getComponent` fills the group-by selector from a
 * row-limited preview cursor and wraps every control in a `MappingsPanel`. Listeners on the field,
 * the selector, the mapper and the panel call `fireDirty`, and `doSave` commits the panel, copies
 * the field text into the profile and hands the profile to the definition. `dispose` closes the
 * profile's mapper and disposes the panel if it was built.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.gui.TestDataColumnSelector;
import com.talnoro.ghTester.gui.resourceviewer.runprofileeditor.MappingsPanel;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;

public class IterateDataActionEditor extends AbstractIterateActionEditor< IterateDataActionDefinition > {
	private MappingsPanel m_panel;

	/**
	 * Holds the iteration set as editable text, which may contain tags; its value reaches the
	 * profile only in `doSave`.
	 */
	private final ScrollingTagAwareTextField m_iterations;

	private TestDataColumnSelector m_groupBy;

	/**
	 * The field's normal border, captured before any error border is applied, so `setBorder` can
	 * restore it.
	 */
	private final Border m_default;
	/**
	 * Error border: a red line drawn around the look-and-feel's standard text-field border;
	 * static, so one instance is shared by every editor.
	 */
	private static final Border s_error = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), (javax.swing.border.Border) UIManager.getDefaults().get("TextField.border"));
	
    public IterateDataActionEditor(IterateDataActionDefinition def, final TagDataStore tagDataStore) {
        // The editor works on the profile returned by `copy()`; `doSave` later passes that working
        // profile back through `setProfile`.
        super(def, def.getProfile().copy());

        m_iterations = new ScrollingTagAwareTextField(tagDataStore);
        m_iterations.setText(m_rpp.getIterations());
        m_iterations.setToolTipText(GHMessages.IterateDataActionEditor_enterIteration);
        
        // Validation follows typing because the border is rechecked on each key release; text
        // changed without a key press is not rechecked here.
        m_iterations.addKeyListener(new  KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                setBorder();
            }
        });

        // Added after the initial `setText`, so loading the stored value does not mark the editor
        // dirty, while every later edit does.
        m_iterations.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            public void update(DocumentEvent e) {
                fireDirty();
            }
        });

        m_default = m_iterations.getBorder();

        // Runs the first check on the Swing event thread after the constructor returns, so an
        // invalid stored value is flagged when the editor opens.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setBorder();
            }
        });
    }

    private void setBorder() {
        // Blank text counts as valid: "" or "   " keeps the default border, and any other text is
        // judged by `NumericSet.isValid` on the untrimmed text.
        if(m_iterations.getText().trim().isEmpty() || NumericSet.isValid(m_iterations.getText())) {
            m_iterations.setBorder(m_default);
        }else {
            m_iterations.setBorder(s_error);
        }
    }


    @Override
    protected JComponent getComponent( Component parent ) {

        ComponentTreeModel unfilteredModel = getInput().getAdapter(ComponentTreeModel.class);
        ApplicationModelUIStateModel stateModel = getInput().getAdapter(ApplicationModelUIStateModel.class);
        
        // The preview row limit comes from the workspace preference and defaults to 25 when it is
        // unset.
        int rows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", "25"));
        TestDefinition test = getResource().getContainingTest();
        // The fetched cursor may be null when fetching fails, so the cursor is read back from the
        // mapper after the refresh rather than used directly.
        m_rpp.getMapper().refresh(test.getTagDataStore(), X_getCursor(parent, rows, test));
        final Cursor cursor = m_rpp.getMapper().getCursor();
        // Without a cursor the selector is built with no dataset and offers only the blank choice.
        if(cursor != null) {
            m_groupBy = TestDataColumnSelector.newAllowBlank(LocaleSensitiveStringComparator.get(), cursor.getDataset());
        }else {
            m_groupBy = TestDataColumnSelector.newAllowBlank(LocaleSensitiveStringComparator.get());
        }
        // The stored column is selected before the listener is attached, so restoring it does not
        // fire `fireDirty`.
        m_groupBy.setSelectedItem(m_rpp.getGroupDataByID());
        m_groupBy.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Choosing the blank entry stores null as the group-by ID instead of a column.
                m_rpp.setGroupDataByID(m_groupBy.isNoColumnSelected() ? null : m_groupBy.getSelectedColumn());
                fireDirty();
            }
        });
		// When the mappings change, the selector's columns are rebuilt from the new dataset, or
		// cleared when the mapper has no cursor.
		m_rpp.getMapper().addTagMapperListener(new MapperListener() {
            @Override
            public void mapperDataChanged(MapperEvent event) {
                Cursor cursor = m_rpp.getMapper().getCursor();
                if ( cursor != null)
                {
                	m_groupBy.updateModel(cursor.getDataset());
                }
                else
                {
                	m_groupBy.updateModel(null);
                }
                fireDirty();
            }
        });

        // Columns: label, 5-pixel gap, then two columns that controls span to fill the width;
        // rows: group-by, gap, iterations, gap, runtime panel.
        double[][] size = {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        JPanel combined = new JPanel(new TableLayout(size));
        combined.add(new JLabel(GHMessages.IterateDataActionEditor_groupDataByColumn), "0,0");
        // The constraint "2,0,3,0" spans columns 2 through 3 of row 0, so the selector stretches
        // across the remaining width.
        combined.add(m_groupBy, "2,0,3,0");

        combined.add(new JLabel(GHMessages.IterateDataActionEditor_iteration), "0,2");
        combined.add(m_iterations, "2,2,3,2");
        combined.add(getRuntimePanel(m_rpp), "0,4,3,4");

        m_panel = new MappingsPanel(test, unfilteredModel, stateModel, m_rpp, getResource().getID(), combined);

        // A change of the panel's "dataSet" property marks the editor dirty.
        m_panel.addPropertyChangeListener("dataSet", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                fireDirty();
            }
        });

        return m_panel;
    }

    /**
     * Fetches at most `rows` rows of the profile's test data set; on `DataSourceException` the
     * error is logged at SEVERE level and null is returned.
     */
    private Cursor X_getCursor(final Component parent, final int rows, TestDefinition test) {
        Cursor cursor = null;
        try {
            cursor = DataSourceDefinition.fetchLimitedCursor(parent, getResource(), m_rpp.getTestDataSetID(), TestDataSetOptions.createUsingProjectEnvironment(test.getTagDataStore(), getResource().getProject()), rows);
        } catch (DataSourceException e) {
            Logger.getLogger(IterateDataActionEditor.class.getName()).log(Level.SEVERE, null, e);
        }

        return cursor;
    }

    @Override
    public void doSave() {
        // Pending edits in the panel are stopped before `applyChanges`, so a half-finished entry
        // is included in what is applied.
        m_panel.stopEditing();
        m_panel.applyChanges();
        m_rpp.setIterations(m_iterations.getText());
        getResource().setProfile(m_rpp);
        fireDirty();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The mapper is closed even when `getComponent` never ran, while `m_panel` is null in that
        // case and is skipped.
        m_rpp.getMapper().close();
        if (m_panel != null) {
            m_panel.dispose();
        }

    }
}
