/*
 * Holds the options parsed from the command line as plain fields with getters and setters, and,
 * because it extends ArrayList, is also the ordered list of run targets to execute. Every setter
 * stores its argument as given except setProjectPath, which appends the project suffix when it is
 * missing. No field is checked against or derived from another, so callers read back exactly what
 * the parser set. Anything never set reads back as null, or as false for the primitive flags.
 */
package com.talnoro.ghTester.commandline;

import java.util.ArrayList;

/**
 * Stores the execution settings defined on the command line.
 */
public class ExecutionSettings extends ArrayList<RunTarget> {
    /**
     * Used to ensure that the '.ghp' suffix exists on the project path when it is set with {@link #setProjectPath(String)}
     * It is matched like this:
     * <ul>
     *    <li>'a' - Does not match. It does not have a .ghp suffix
     *    <li>'b.g' - Does not match. It doesn't end with '.ghp'
     *    <li>'c.ghp' - Matches properly, i.e. 'c.ghp'
     *    <li>'d.ghp'' - Matches properly, i.e. 'd.ghp''
     *    <li>'e.ghp"' - Matches properly, i.e. 'e.ghp"'
     * </ul>
     */
    private static final String PROJECT_SUFFIX_REGEX = ".+(?:\\.ghp[\\'\\\"]?)";

    private String m_serverURL;
    private String m_securityToken;
    private String m_agentId;
    private String m_instanceName;
    private String m_projectPath;

    private String m_environment;
    private String m_secretsOverride;
    private String m_sourceEnvironment;
    /**
     * A Boolean rather than a boolean, so it has three states: null until setOverrideSlowFail is
     * called, then whatever was passed, which may itself be null.
     */
    private Boolean m_isOverrideSlowFail = null;
    private String m_domain;

    private String m_inputPropertiesPath;
    private String m_outputPropertiesPath;

    private boolean m_isRemoteWorkspace;

    private String history;

    private String version;
    private String projectString;

    private String m_instanceUUID;

    private String m_ldapUsername;
    private String m_ldapPassword;
    private boolean m_logonAsAdmin;

    private String m_junitDir;
    private boolean m_noDb;
    private boolean m_junitLegacy;
    private boolean m_junitReportFailuresOnly;

    /**
     * Read through hasController and written through setUsingContolledBy; neither accessor name
     * matches the field name.
     */
    private boolean m_usingControlledBy;

    private String runType;

    private String pattern;

    private String runPath;

    private String m_qcTestSetName;

    private String m_qcTestName;

    public void setEnvironmentArgument(String environment) {
        this.m_environment = environment;
    }

    public void setSourceEnvironmentArgument(String sourceEnvironment) {
        this.m_sourceEnvironment = sourceEnvironment;
    }

    public void setDomainArgument(String domain) {
        this.m_domain = domain;
    }

    public String getEnvironmentArgument() {
        return this.m_environment;
    }

    public String getSourceEnvironmentArgument() {
        return this.m_sourceEnvironment;
    }

    public String getDomainArgument() {
        return this.m_domain;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it directly gets a NullPointerException
     * while it is still unset.
     */
    public Boolean isOverrideSlowFail() {
        return m_isOverrideSlowFail;
    }

    public void setOverrideSlowFail(Boolean isOverrideSlowFail) {
        this.m_isOverrideSlowFail = isOverrideSlowFail;
    }

    public void setProjectPath(String projectPath) {
        // Null is stored unchanged; any other value is tested with String.matches, which must
        // match the whole string, so the suffix counts only at the very end, optionally followed
        // by one quote.
        if ( projectPath != null && !projectPath.matches(PROJECT_SUFFIX_REGEX) ) {
            // For example 'proj' becomes 'proj.ghp', and 'a.ghp.bak' becomes 'a.ghp.bak.ghp'
            // because its suffix is not at the end.
            projectPath += ".ghp";
        }

        this.m_projectPath = projectPath;
    }

    /**
     * Returns the value as adjusted by setProjectPath, so when not null it ends in the suffix,
     * optionally followed by one quote character.
     */
    public String getProjectPath() {
        return m_projectPath;
    }

    public String getServerURL() {
        return m_serverURL;
    }

    public void setServerURL(String serverURL) {
        this.m_serverURL = serverURL;
    }

    public String getSecurityToken() {
        return m_securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.m_securityToken = securityToken;
    }

    public String getAgentId(){
        return m_agentId;
    }

    public void setAgentId(String m_agentId){
        this.m_agentId = m_agentId;
    }

    public String getInstanceName(){
        return m_instanceName;
    }

    public String getInstanceUUID(){
    	return m_instanceUUID;
    }

    public void setInstanceName(String m_instanceName){
        this.m_instanceName = m_instanceName;
    }

    public void setInstanceUUID(String instanceUUID){
    	this.m_instanceUUID = instanceUUID;
    }

    public String getInputPropertiesPath() {
        return m_inputPropertiesPath;
    }

    public void setInputPropertiesPath(String inputPropertiesPath) {
        m_inputPropertiesPath = inputPropertiesPath;
    }

    public String getOutputPropertiesPath() {
    	return m_outputPropertiesPath;
    }

    public void setOutputPropertiesPath(String outputPropertiesPath) {
    	m_outputPropertiesPath = outputPropertiesPath;
    }

    public void setRemoteWorkspace(boolean flag) {
        m_isRemoteWorkspace = flag;
    }

    public boolean isRemoteWorkspace() {
        return m_isRemoteWorkspace;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public String getHistory() {
        return this.history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public void setProjectString(String projectString) {
        this.projectString = projectString;
    }

    public String getProjectString() {
        return this.projectString;
    }

    public String getLDAPUsername() {
        return m_ldapUsername;
    }

    public void setLDAPUsername(String m_ldapUsername) {
        this.m_ldapUsername = m_ldapUsername;
    }

    public String getLDAPPassword() {
        return m_ldapPassword;
    }

    public void setLDAPPassword(String m_ldapPassword) {
        this.m_ldapPassword = m_ldapPassword;
    }

    public boolean isLogonAsAdmin() {
        return m_logonAsAdmin;
    }
    public void setLogonAsAdmin(boolean m_logonAsAdmin) {
        this.m_logonAsAdmin = m_logonAsAdmin;
    }

    public void setJunitDirectory(String junitDir) {
    	m_junitDir = junitDir;
    }

    public String getJunitDirectory() {
    	return m_junitDir;
    }

    /**
     * Like the other primitive flags here, this stays false until its setter is called with true.
     */
    public void setNoDb(boolean noDb) {
    	m_noDb = noDb;
    }

    public void setJunitLegacy(boolean junitLegacy) {
    	m_junitLegacy = junitLegacy;
    }

    public void setJunitReportFailuresOnly(boolean junitReportFailuresOnly) {
    	m_junitReportFailuresOnly = junitReportFailuresOnly;
    }

    public boolean isNoDb() {
    	return m_noDb;
    }

    public boolean isJunitLegacy() {
    	return m_junitLegacy;
    }

    public boolean isJunitReportFailuresOnly() {
    	return m_junitReportFailuresOnly;
    }

	/**
	 * Reports the flag written by setUsingContolledBy; it is false unless that setter was called
	 * with true.
	 */
	public boolean hasController() {
		return m_usingControlledBy;
	}

	public void setUsingContolledBy(boolean b) {
		this.m_usingControlledBy = b;
	}

    /**
     * Kept as a raw string; this class neither parses nor applies it.
     */
    public void setSecretsOverride(String secretsOverride) {
        m_secretsOverride = secretsOverride;
    }

    public String getSecretsOverride() {
        return m_secretsOverride;
    }

    /**
     * runType, pattern and runPath are independent fields with no link to the RunTarget entries
     * held in the list itself.
     */
    public String getRunType() {
        return runType;
    }

    public void setRunType(String runType) {
        this.runType = runType;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getRunPath() {
        return runPath;
    }

    public void setRunPath(String runPath) {
        this.runPath = runPath;
    }

    /** The Quality Center test set the run was started from. */
    public String getQcTestSetName() {
        return m_qcTestSetName;
    }

    /**
     * Stored as given and stays null until set.
     */
    public void setQcTestSetName(String qcTestSetName) {
        this.m_qcTestSetName = qcTestSetName;
    }

    /** The Quality Center test the run was started from. */
    public String getQcTestName() {
        return m_qcTestName;
    }

    /**
     * Stored as given and stays null until set.
     */
    public void setQcTestName(String qcTestName) {
        this.m_qcTestName = qcTestName;
    }
}
