package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Define a factory interface responsible for creating
 * {@link ComparatorDataSourceProvider} instances.
 * 
 *
 */
public interface ComparatorDataSourceProviderFactory<T extends ActionDefinition> {

    /**
     * Get a comparator data source provider.
     * 
     * @param project
     *            the owner project.
     * @return the data source provider.
     */
    ComparatorDataSourceProvider<T> getComparatorDataSourceProvider(Project project);

}
