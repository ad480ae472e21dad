/*
 * Constants shared by the Ant page and the Ant provider: the context key, the path separator and
 * the environment-variable snippets.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.ant;

public class AntConstants {

	public static final String INSTALL_DIR_REF_TYPE_PROPERTY = "ant.install.dir.ref.type";

	public static final char ANT_FILE_SEPARATOR = '/';

	/**
	 * An Ant property element, preceded by CRLF, that lets ${env.NAME} references read environment
	 * variables.
	 */
	public static final String ENV_PROPERTY_DECLARATION = "\r\n" + 
			"   <property environment=\"env\"/>";

	public static final String ENV_INTEGRATION_TESTER_HOME = "${env.INTEGRATION_TESTER_HOME}";

	public static final String ENV_INTEGRATION_TESTER_AGENT_HOME = "${env.INTEGRATION_TESTER_AGENT_HOME}";

}
