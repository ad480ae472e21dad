/*
 * Looks up a data source definition in the project's application model by id and uses it to open
 * test data sets and wrap them in cursors for DataSourceValueProvider. It also decides, per field
 * action, whether a cursor stops at the end of the data or wraps around. Both cursor creation and
 * the provider's cursor keys depend on that decision.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.EndOfData;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorState;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DefaultCursor;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.project.core.Project;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Host various algorithms to be used by any class requirement
 * these functionalities. Basically deals with any DS/DF config.
 *
 */
class DataSourceValueProviderHelper {

    private final DataSourceDefinition m_testDataDefinition;
    private final TestDataSetOptions m_testDataSetOptions;

    /**
     * The resource found under sourceId is cast to DataSourceDefinition, and the data set options
     * are built from its tag data store and the project environment.
     */
    DataSourceValueProviderHelper(final String sourceId, final Project project) {
        IApplicationModel am = project.getApplicationModel();
        m_testDataDefinition = (DataSourceDefinition) am.getEditableResource(sourceId);

        m_testDataSetOptions = TestDataSetOptions.createUsingProjectEnvironment(m_testDataDefinition.getTagDataStore(),
                                                                                project);
    }

    public DataSource createTestDataSet() throws DataSourceException {
        // Each call opens a new data set; the NullProgressMonitor discards progress reports.
        return m_testDataDefinition.createTestDataSet(m_testDataSetOptions, new NullProgressMonitor());
    }

    public Cursor createCursor(final DataSource testDataSet, CursorState state, final DataSourceSubstitutionFieldAction fieldAction) {
        // Without a saved state the behaviour comes from the field action; with one, only the
        // state is passed, so a resumed cursor does not consult the action.
        if(state == null) {
            return DataSourceDefinition.wrapAsCursor(testDataSet, getBehaviour(fieldAction));
        }
        else {
            return DataSourceDefinition.wrapAsCursor(testDataSet, state);
        }
    }

    public DefaultCursor.Behaviour getBehaviour(DataSourceSubstitutionFieldAction fieldAction) {
        DataSourceIntegrityProperties props = fieldAction.getIntegrityProperties();
        // ONCE only when integrity is enforced and end of data is USE_FIXED_VALUE; null properties
        // or any other combination give LOOP.
        if (props != null && props.isEnforceIntegrity() && props.getEndOfData() == EndOfData.USE_FIXED_VALUE) {
            return DefaultCursor.Behaviour.ONCE;
        } else {
            return DefaultCursor.Behaviour.LOOP;
        }
    }

    public boolean isLooping(DataSourceSubstitutionFieldAction fieldAction){
        return getBehaviour(fieldAction) == DefaultCursor.Behaviour.LOOP;
    }
}
