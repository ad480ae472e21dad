/*
 * Resolves a database server's logical path to a connection pool for the expression framework,
 * using the project and environment held by the test context. The path is matched against the
 * application model through a strategy that keeps only infrastructure component items whose
 * logical type is a database connection. The ID of the single matched item is then looked up in
 * the connection pool registry for the project's environment. Both a model lookup failure and a
 * missing binding are reported as ParseException.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.expressions.DbConnectionPoolProvider;
import com.talnoro.ghTester.expressions.ParseException;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.jdbc.DbConnectionPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple class to implement the {@link DbConnectionPoolProvider} interface
 * defined in the expression framework.
 */
class DbConnectionPoolProviderHandler implements DbConnectionPoolProvider {

    private final TestContext m_context;
    private final ApplicationModelUtils.GetItemStrategy m_dbStrategy;

    public DbConnectionPoolProviderHandler(TestContext context) {
        m_context = context;
        // The strategy is an inner class and reads m_context, so it must be built after m_context
        // is set.
        m_dbStrategy = new DBConnection();
    }

    @Override
    public DbConnectionPool getDbConnectionPoolFromLogicalPath(String dbServerPath) {
        Project project = m_context.getProject();
        IApplicationModel model = project.getApplicationModel();
        try {
            // Fails with ApplicationModelException unless the path matches a single item among
            // those the strategy returns.
            IApplicationItem item = ApplicationModelUtils.getSingleMatchedItem(model, m_dbStrategy, dbServerPath);
            // The registry is selected by the environment registry's environment ID, while the
            // lookup below uses the context's environment.
            DbConnectionPoolRegistry r = project.getDbConnectionPoolRegistry(project.getEnvironmentRegistry().getEnvironmentID());
            DbConnectionPool ret = DomainModelUtils.getInstanceForLogical(r, item.getID(), m_context.getEnvironment(), model);

            // A null pool means the logical item has no binding in this environment; the message
            // names the environment by its display name, not its ID.
            if (ret == null) {
                String environmentName = m_context.getProject().getEnvironmentRegistry().getEnvironmentDisplayName(m_context.getEnvironment().getId());
                throw new ParseException("No binding for database connection in environment '" + environmentName + "'.");
            }
            return ret;
        } catch (ApplicationModelException e) {
            // Rethrown as ParseException so expression callers handle one exception type.
            throw new ParseException(e);
        }
    }

    private class DBConnection implements ApplicationModelUtils.GetItemStrategy {
        @Override
        public Collection<IApplicationItem> getItems(IApplicationModel applicationModel) {
            List<IApplicationItem> ret = new ArrayList<IApplicationItem>();
            // Narrows infrastructure items to those whose logical type, resolved against the
            // project, is a database connection; others are skipped.
            for(IApplicationItem item: applicationModel.getItemsOfType("infrastructure_component_resource")) {
                String physicalType = LogicalComponentUtils.getLogicalItemType(item, m_context.getProject());
                if ("database_connection_resource".equals(physicalType)) {
                    ret.add(item);
                }
            }
            return ret;
        }

    }
}
