/*
 * Orders project resource paths, resolved against the project path, into the sequence in which
 * application model items are handed to plugins. The rules apply in a fixed priority. Environment
 * (.ghe) files go last, and the two Diagrams props files go after everything else that remains.
 * Network resources come first, with .snt before .hst. The remaining resources are grouped by
 * parent directory, config files go ahead of other files in the same directory, and the full path
 * breaks any remaining ties.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.util.Comparator;

/**
 * A comparator to determine the order that application model items should be passed to the plugins
 */
class ApplicationModelItemsComparator implements Comparator<String> {

    /**
     * The array order sets the priority between these types: the loop checks .snt first, so a .snt
     * file sorts before a .hst file.
     */
    private static final String[] networkResourcesExtensions = { "snt", "hst" };
    /**
     * A negative result puts the first argument earlier, per the Comparator contract.
     */
    private static final int RESOURCE1_FIRST = -1;
    private static final int RESOURCE2_FIRST = 1;

    private final String projectPath;

    public ApplicationModelItemsComparator(String projectPath) {
        this.projectPath = projectPath;
    }

    @Override
    public int compare(String resourcePath1, String resourcePath2) {

        File file1 = new File(projectPath + File.separator + resourcePath1);
        File file2 = new File(projectPath + File.separator + resourcePath2);

        // Environments are checked first, so a .ghe file sorts after any non-environment, even a
        // network resource or a config file.
        int environmentsOrder = compareEnvironmentsOrder(file1, file2);
        if (environmentsOrder != 0) {
            return environmentsOrder;
        }

        int diagramPropsOrder = compareDiagramPropertiesOrder(resourcePath1, resourcePath2);
        if (diagramPropsOrder != 0) {
            return diagramPropsOrder;
        }

        int networkResourceOrder = compareNetworkResourceOrder(file1, file2);
        if (networkResourceOrder != 0) {
            return networkResourceOrder;
        }

        // Parent paths are compared as strings, so directories sort alphabetically and a config
        // file cannot jump ahead of files in another directory; for example, "A/x.ghp" comes
        // before "B/config.ghp".
        if (!filesAreInSameDirectory(file1, file2)) {

            return file1.getParent().compareTo(file2.getParent());
        }

        int configFileOrder = compareConfigFileOrder(file1, file2);
        if (configFileOrder != 0) {
            return configFileOrder;
        }

        // The final tie-break compares the full abstract paths.
        return file1.compareTo(file2);
    }

    private boolean filesAreInSameDirectory(File file1, File file2) {

        return file1.getParent().equals(file2.getParent());
    }

    private int compareConfigFileOrder(File file1, File file2) {

        if (isConfigFile(file1)) {
            return isConfigFile(file2) ? 0 : RESOURCE1_FIRST;
        }

        if (isConfigFile(file2)) {
            return RESOURCE2_FIRST;
        }

        return 0;
    }

    private int compareEnvironmentsOrder(File file1, File file2) {

        if (isEnvironment(file1)) {
            return isEnvironment(file2) ? 0 : RESOURCE2_FIRST;
        }

        if (isEnvironment(file2)) {
            return RESOURCE1_FIRST;
        }

        return 0;
    }

    private int compareDiagramPropertiesOrder(String resourcePath1, String resourcePath2) {
        if (isDiagramPropsFile(resourcePath1)) {
            return isDiagramPropsFile(resourcePath2) ? 0 : RESOURCE2_FIRST;
        }

        if (isDiagramPropsFile(resourcePath2)) {
            return RESOURCE1_FIRST;
        }

        return 0;
    }

    private boolean isDiagramPropsFile(String resourcePath) {
        // Matched against the relative resource path, not the resolved File, so only these exact
        // forward-slash paths under Diagrams count.
        if (resourcePath.equals("Diagrams/logical.props") || resourcePath.equals("Diagrams/logicalFilters.props")) { //$NON-NLS-1$ $NON-NLS-2$
            return true;
        }
        return false;
    }

    private boolean isEnvironment(File file1) {
        return FileUtilities.getExtension(file1.getName()).equals("ghe"); //$NON-NLS-1$
    }

    private int compareNetworkResourceOrder(File file1, File file2) {
        for (String extension : networkResourcesExtensions) {
            if (FileUtilities.getExtension(file1.getName()).equals(extension)) {
                return FileUtilities.getExtension(file2.getName()).equals(extension) ? 0 : RESOURCE1_FIRST;
            }

            if (FileUtilities.getExtension(file2.getName()).equals(extension)) {
                return RESOURCE2_FIRST;
            }
        }

        return 0;
    }

    private boolean isConfigFile(File file1) {
        // config files such as config.ghg and config.ghp: "config" with a three-character extension
        return file1.getName().matches("^config\\..{3}$"); //$NON-NLS-1$
    }

}
