/*
 * The ways a generated Ant file can point at the installation directory.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.ant;

public enum AntInstallDirRefType {
	CURRENT,
	INTEGRATION_TESTER_HOME,
	INTEGRATION_TESTER_AGENT_HOME
}
