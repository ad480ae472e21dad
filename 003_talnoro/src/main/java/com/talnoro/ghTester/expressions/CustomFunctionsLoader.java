/*
 * Installs custom function bundles as temporary bundles from a project's Functions folder and from
 * its plugins subfolder, replacing any installed earlier. loadCustomFunctions first uninstalls the
 * old bundles, then scans both folders, reloads the behaviour templates and registers the schema
 * sources. Any exception in these steps becomes an error status.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.schema.BehaviourSchemaSourceFactory;
import com.talnoro.schema.StaticSchemaProvider;

import java.io.File;
import java.net.URI;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CustomFunctionsLoader {

    public static final String DEFAULT_FOLDER = "Functions";
    public static final String PLUGINS_FOLDER_NAME = "plugins"; //$NON-NLS-1$

    private final File m_parentFolder;
    private final CustomFunctionsFileFilter customFunctionsFileFilter;

    /**
     * Constructs a new custom functions loader for the given project root.
     * @param projectRoot
     */
    public CustomFunctionsLoader(final URI projectRoot) {
        // The functions folder is the Functions child of the project root directory.
        this(new File(new File(projectRoot), DEFAULT_FOLDER));
    }

    public CustomFunctionsLoader(final File parentFolder) {
        customFunctionsFileFilter = new CustomFunctionsFileFilter();
        m_parentFolder = parentFolder;
    }

    public IStatus loadCustomFunctions() {
        try {
            X_removeLoadedCustomFunctions();
            X_loadFunctionBundlesFromFolder(m_parentFolder);
            // The plugins folder is scanned on its own here because the file filter rejects a
            // directory named plugins while the parent is scanned.
            X_loadFunctionBundlesFromFolder(X_pluginsFolder());

            BehaviourTemplates.reload();

            BehaviourSchemaSourceFactory.registerAll( StaticSchemaProvider.getSchemaProvider() );

            return Status.OK_STATUS;
        } catch (final Exception e) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester",
            		e.getMessage(), e);
        }
    }

    private File X_pluginsFolder() {
		// When m_parentFolder is an existing directory its URI ends with a slash, so resolving
		// gives its plugins child.
		return new File(m_parentFolder.toURI().resolve(PLUGINS_FOLDER_NAME));
	}

    private void X_removeLoadedCustomFunctions() {
        Activator.getDefault().uninstallTempBundles();
    }

    private void X_loadFunctionBundlesFromFolder(final File bundleFolder) throws Exception {
        final File functionsFolder = new File(bundleFolder.toURI());

        // A missing folder is skipped rather than treated as an error.
        if(!functionsFolder.exists()) {
            return;
        }

        for (final File bundleLocation : X_getBundlesInFolder(functionsFolder)) {
            try {
                 Activator.getDefault().installTempBundle(bundleLocation.toURI());
            } catch (final Exception exception) {
            	  Logger.getLogger(CustomFunctionsLoader.class.getName()).severe("The bundle located at " + bundleLocation + " could not be started");
                  exception.printStackTrace();
            }
        }
    }

    private File[] X_getBundlesInFolder(final File bundleFolder) {
        return bundleFolder.listFiles(customFunctionsFileFilter);
    }
}
