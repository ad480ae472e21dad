/*
 * Holds a connection profile's name, root directory path, project id and optional cached
 * credentials, and writes them back to a Config through serialise. It can be built from a Config,
 * from another profile, from a project XML file, or from raw values. The Config and raw-value
 * routes both end in the four-argument constructor, which canonicalises the path and falls back to
 * the raw string. The project-file route reads name and uuid from the XML and uses the file's
 * parent directory as the path. After construction only the project id can be changed.
 */
package com.talnoro.ghTester.project.connection;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.scm.ConnectionProfile;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * A <tt>ConnectionProfile</tt> implementation that knows how to read and write itself to
 * <tt>Config</tt>s.
 */
public class SimpleConnectionProfile implements ConnectionProfile {
    /**
     * Keys that serialise writes and the Config constructor reads for the name, the root directory
     * path and the project id.
     */
    private static final String NAME = "name";
    private static final String PROJECT_ID = "projectId";
    private static final String PATH = "rootDirectoryPath";

    private final String m_name;
    private String m_path;
    private String m_projectId;

    /**
     * Only the four-argument constructor sets this. Every other constructor leaves it null,
     * including the copy constructor.
     */
    private CachedCredentials		  m_cachedCredentials = null;

    /**
     * @param config
     *            The config from which the profile will be constructed
     */
    public SimpleConnectionProfile(final Config config) {
        // A missing name or path becomes an empty string, but a missing project id stays null, so
        // a later serialise leaves it out.
        this(config.getString(NAME, ""), config.getString(PATH, ""), config.getString(PROJECT_ID, null));
    }

    /**
     * Copies the other profile's values as they are, without canonicalising the path and without
     * carrying over its cached credentials.
     */
    public SimpleConnectionProfile(final ConnectionProfile profile) {
    	m_name = profile.getName();
    	m_path = profile.getPath();
    	m_projectId = profile.getProjectId();
    }

    public SimpleConnectionProfile( final File project) throws ProjectException {
        SimpleXMLConfig config = null;

        try {
            String path = project.getCanonicalPath();

            // The file at the canonical path is loaded into a SimpleXMLConfig named Project, and
            // its name and uuid entries become the profile's name and project id.
            config = new SimpleXMLConfig( "Project"); //$NON-NLS-1$
            config.loadFromFile( path);

            String name = config.getString( "name"); //$NON-NLS-1$
            String uuid = config.getString( "uuid"); //$NON-NLS-1$

            m_name = name;
            // The path is the directory holding the project file, not the file itself: for
            // /work/demo/p.xml it becomes /work/demo.
            m_path = project.getParentFile().getCanonicalPath();
            m_projectId = uuid;
        } catch ( final Exception e) {
        	String msg = GHMessages.SimpleConnectionProfile_caughtExecptionSetting;
			throw new ProjectException(msg, e);
        } finally {
            // config is still null if creating it threw, so the null check must come before
            // clearing.
            if (config != null ) {
                config.clear();
            }
        }
    }

    public SimpleConnectionProfile( final String name, final String rootDirectoryPath, final String projectId) {
    	this(name, rootDirectoryPath, projectId, null);
    }

    public SimpleConnectionProfile( final String name, final String rootDirectoryPath, final String projectId, final CachedCredentials cachedCredentials) {
        m_name = name;

        try {
            File path = new File( rootDirectoryPath);
            // Canonicalisation resolves relative segments, for example /a/b/../c becomes /a/c. If
            // it throws an IOException, the string is kept exactly as given.
            m_path = path.getCanonicalPath();
        } catch( final IOException e) {
            m_path = rootDirectoryPath;
        }

        m_projectId = projectId;
        m_cachedCredentials = cachedCredentials;
    }

    @Override
	public boolean exists() {
    	// A path starting with a backslash, such as a Windows network path like \\host\share,
    	// counts as existing without any file-system check. Any other path is checked with
    	// File.exists.
    	if (this.getPath() != null && this.getPath().startsWith("\\")) {
    		return true;
    	}
    	return new File( getPath()).exists();
    }

    @Override
	public String getName() {
        return m_name;
    }

    @Override
	public String getPath() {
        return m_path;
    }

    @Override
	public String getProjectId() {
        return m_projectId;
    }

    public void setProjectId(final String projectId) {
    	m_projectId = projectId;
    }

    public void serialise( final Config config, boolean serialiseAuthenticationInfo, boolean encryptConnectionInfo) {
        config.setName( "connectionProfile"); //TODO: extract name //$NON-NLS-1$
        config.set( NAME, getName());
        config.set( PATH, getPath());
        // A null project id is left out rather than written, which matches the Config constructor
        // reading a missing id back as null.
        if(getProjectId() != null){
        	config.set(PROJECT_ID, getProjectId());
        }
        config.set("repositoryProviderId", "fileSystem"); //TODO: extract id //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
	public String toString() {
    	String msg = GHMessages.SimpleConnectionProfile_simpleConnectionProfile;
		// The message pattern receives name, path and project id as arguments {0}, {1} and {2}.
		return MessageFormat.format(msg,  m_name, m_path, m_projectId);
    }

	@Override
	public CachedCredentials getCachedCredentials() {
		return m_cachedCredentials;
	}


}
