package com.talnoro.ghTester.project.core;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for tasks related to Projects, ProjectManagers and ProjectWorkspaces.
 */
public class Projects {
    // Config file paths (in GHTester profile dir):
    // Create a property to store the folder that is to provide the default path when
    // creating a new project
    private static final String DEFAULT_CLOUD_SETTINGS_FILENAME = "default-cloud-settings.xml";
    /**
     * A key in the user profile, not a file name like the constants around it.
     */
    private static final String DEFAULT_PARENT_DIRECTORY = "new.project.parent.directory";
    private static final String DEFAULT_PERMISSIONS_SETTINGS_FILENAME = "default-permissions-settings.xml";
    private static final String DEFAULT_PROJECT_DATABASE_FILENAME = "default-project-database.xml";
    private static final String DEFAULT_SERVER_SETTINGS_FILENAME = "default-server-settings.xml";
    private static final String DEFAULT_CHANGE_MANAGEMENT_FILENAME = "default-change-management.xml";

    /**
     * Get the default cloud settings.
     *
     * @return The default settings, or <code>null</code> if they could not be
     *         successfully loaded.
     */
    public static SimpleXMLConfig getDefaultCloudSettings() {
        return X_loadDefaultConfig(DEFAULT_CLOUD_SETTINGS_FILENAME);
    }

    /**
     * Unlike the other getters, this never returns null. A missing or unreadable file gives an
     * empty config.
     */
    public static SimpleXMLConfig getDefaultChangeManagementProviderSettings() {
        final SimpleXMLConfig config = X_loadDefaultConfig(DEFAULT_CHANGE_MANAGEMENT_FILENAME);
        return (config != null) ? config : new SimpleXMLConfig();
    }

    /**
     * Falls back to the project database file when the server settings file fails to load. Returns
     * null if both fail.
     */
    public static Config loadDefaultServerSettings() {
        Config config = X_loadDefaultConfig(DEFAULT_SERVER_SETTINGS_FILENAME);
        if (config != null) {
            return config;
        }
        return X_loadDefaultConfig(DEFAULT_PROJECT_DATABASE_FILENAME);
    }

    public static void saveDefaultServerSettings(SimpleXMLConfig config) {
        Projects.X_saveDefaultConfig(DEFAULT_SERVER_SETTINGS_FILENAME, config);
    }

    /**
     * Get the default permissions settings.
     *
     * @return The default permissions settings, or <code>null</code> if the
     *         settings could not be successfully loaded.
     */
    public static SimpleXMLConfig getDefaultPermissionsSettings() {
        return X_loadDefaultConfig(DEFAULT_PERMISSIONS_SETTINGS_FILENAME);
    }

    /**
     * Return the path to the default folder for creating or opening projects.
     *
     * @return The default project parent directory, never <code>null</code>.
     */
    public static File getDefaultProjectParentDirectory() {
        // An unset value falls back to user.home. The returned directory may not exist.
        final String value = UserProfile.getInstance().getConfigurationValue(DEFAULT_PARENT_DIRECTORY);
        return new File((value == null) ? System.getProperty("user.home") : value);
    }

    /**
     * Wraps relative(project, writeback) as a Guava function. Each apply builds a new visitor.
     */
    public static Function<Visitor<String>, Visitor<URI>> relative(final Project project) {
        return new Function<Visitor<String>, Visitor<URI>>() {
            @Override
            public Visitor<URI> apply(Visitor<String> writeback) {
                return relative(project, writeback);
            }
        };
    }

    public static Visitor<URI> relative(final Project project, final Visitor<String> writeback) {
        return new Visitor<URI>() {
            @Override
            public void visit(URI pathUri) {
                // Each visited URI is rewritten relative to the project root, tagged as
                // PROJECT/ROOT_DIRECTORY, and passed to writeback.
                writeback.visit(TaggedFilePathUtils.createTagReplacedPath(pathUri, project.getProjectRootURI(), "PROJECT/ROOT_DIRECTORY"));
            }
        };
    }

    public static Function<String, String> resolver(final Project project) {
        return new Function<String, String>() {
            // Created once for each resolver and reused for every apply call.
            private final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(new ProjectTagDataStore(project));
            @Override
            public String apply(String from) {
                // A null result becomes the string "null" rather than null.
                return String.valueOf(replacer.processTaggedString(from));
            }
        };
    }

    /**
     * Set the default cloud settings.
     */
    public static void setDefaultCloudSettings(final SimpleXMLConfig config) {
        X_saveDefaultConfig(DEFAULT_CLOUD_SETTINGS_FILENAME, config);
    }

    public static void setDefaultChangeManagement(SimpleXMLConfig config) {
        X_saveDefaultConfig(DEFAULT_CHANGE_MANAGEMENT_FILENAME, config);
    }

    /**
     * Set the default permissions settings.
     *
     * @param config
     *            The default permissions settings.
     */
    public static void setDefaultPermissionsSettings(final SimpleXMLConfig config) {
        X_saveDefaultConfig(DEFAULT_PERMISSIONS_SETTINGS_FILENAME, config);
    }

    /**
     * Sets the default project parent directory.
     *
     * @param newDir
     *            The new default project parent directory. If null, then do
     *            nothing.
     */
    public static void setDefaultProjectParentDirectory(final File newDir) {
        if (newDir != null) {
            UserProfile.getInstance().setConfigurationValue(DEFAULT_PARENT_DIRECTORY,
                    newDir.getPath());
        }
    }

    /**
     * Returns null on any GHException. A missing file is expected and not logged; other load
     * failures are logged as severe.
     */
    private static SimpleXMLConfig X_loadDefaultConfig(final String name) {
        try {
            final SimpleXMLConfig ret = new SimpleXMLConfig();
            ret.load(new File(GeneralUtils.getProfilePath(), name));
            return ret;
        } catch (final GHException exception) {
            if (!(exception.getCause() instanceof FileNotFoundException)) {
                Logger.getLogger(Projects.class.getName()).log(Level.SEVERE, null, exception);
            }
            return null;
        }
    }

    /**
     * Save failures are only logged, so callers cannot tell whether the file was written.
     */
    private static void X_saveDefaultConfig(final String name, final SimpleXMLConfig config) {
        try {
            config.save(new File(GeneralUtils.getProfilePath(), name));
        } catch (final IOException exception) {
            Logger.getLogger(Projects.class.getName()).log(Level.SEVERE, null, exception);
        }
    }

    private Projects() {
    }

    /**
     * Recurses up to the nearest existing ancestor, then creates folders top-down. Containers that
     * are not folders are never created.
     */
    public static void mkdirs(IContainer folder) throws CoreException {
        if (folder instanceof IFolder && !folder.exists()) {
            mkdirs(folder.getParent());
            ((IFolder) folder).create(true, true, null);
        }
    }
}
