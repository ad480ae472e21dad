package com.talnoro.scm;

import com.talnoro.config.Config;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;

import java.io.File;
import java.text.MessageFormat;

/**
 * A connection profile links a project to its root directory. A connection profile
 * can be serialised to persist information about the project.
 */
public class ConnectionProfile {

    private static final String NAME = "name";

    private static final String PROJECT_ID = "projectId";

    private static final String PATH = "rootDirectoryPath";

    /**
     * The profile's path is the directory holding the project file found from path, not path
     * itself. Name and id come from that file, and no credentials are attached.
     */
    public static ConnectionProfile forPath(File path) throws ProjectException {
        File findProjectFile = ProjectDefinition.findProjectFile(path);
        ProjectDefinition def = ProjectDefinition.valueOf(findProjectFile);
        return new ConnectionProfile(findProjectFile.getParentFile().getAbsolutePath(), def.getName(), def.getUUID(), null);
    }

	/**
     * The root directory path of the project.
     */
    private final String m_path;

    /**
     * The plain text name of the project.
     */
    private final String m_name;

    private String m_projectId;

    /**
     * Never written by serialise, so it only lives for this instance.
     */
    private transient CachedCredentials m_cachedCredentials = null;

    /**
     * Reads the keys written by serialise. The project id may be null because serialise omits it
     * when unset. Credentials are never restored here.
     */
    public ConnectionProfile(Config config) {
    	this(config.getString(PATH), config.getString(NAME), config.getString(PROJECT_ID), null);
    }

    public ConnectionProfile(String path, String name, String projectId, CachedCredentials cachedCredentials) {
        this.m_path = path;
        this.m_projectId = projectId;
		this.m_name = name;
		this.m_cachedCredentials = cachedCredentials;
    }

    public boolean exists() {
        // A profile without a path never exists.
        if (getPath() == null) {
            return false;
        }

        // UNC paths are assumed to exist
        if (getPath().startsWith("\\")) {
            return true;
        }
        return new File(getPath()).exists();
    }

    /**
     * The plain text name of the project.
     */
    public String getName() {
    	return this.m_name;
    }

    /**
     * The root directory path of the project.
     */
    public String getPath() {
    	return this.m_path;
    }

    public String getProjectId() {
        return m_projectId;
    }

    public void setProjectId(String id) {
        this.m_projectId = id;
    }

    /**
     * Serialise a connection profile to the supplied config element.
     * @param config the config on to which to serialise the object.
     */
	public void serialise(Config config, boolean serialiseSecureData, boolean encrypt) {
        config.setName("connectionProfile");
        config.set(NAME, getName());
        config.set(PATH, getPath());
        if (getProjectId() != null) {
            config.set(PROJECT_ID, getProjectId());
        }
        config.set("repositoryProviderId", RepositoryManager.FILE_PROVIDER);
	}
	
    @Override
    public String toString() {
        return MessageFormat.format(GHMessages.SimpleConnectionProfile_simpleConnectionProfile,
                new Object[]{ m_name, m_path, m_projectId });
    }

	public CachedCredentials getCachedCredentials() {
		return this.m_cachedCredentials;
	}

}
