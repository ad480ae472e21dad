package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.schema.SchemaProperties;

/**
 * What the schema wizard does with the user's choice: apply the formatter and schema to the field.
 */
public interface ISchemaWizardApplyAction {

	/**
	 * @param retainData keep (true) or drop (false) the field's data; null leaves it to the action
	 * @param applyToSimilar apply to every similar field as well
	 * @return whether the schema was applied
	 */
	boolean apply(IProgressMonitor monitor, Component parent, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties,
			Boolean retainData, boolean applyToSimilar);
}
