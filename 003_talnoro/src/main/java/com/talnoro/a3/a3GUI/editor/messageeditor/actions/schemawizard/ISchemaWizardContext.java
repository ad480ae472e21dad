package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

/**
 * Where a message editor's schema wizard runs: the runner, and the schema and root that the
 * editor's operation proposes.
 */
public interface ISchemaWizardContext {

	ISchemaWizardRunner getSchemaWizardRunner();

	String getDefaultSchemaID();

	String getDefaultSchemaRoot();
}
