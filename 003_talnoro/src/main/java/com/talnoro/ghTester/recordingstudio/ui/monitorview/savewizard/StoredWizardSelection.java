/*
 * Plays the part of a schema wizard apply action that only records the format, schema properties
 * and apply-to-similar flag it receives. As a Guava Function, it then builds a format parameter
 * for each listener from that record, and reset clears it for reuse.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.schema.SchemaProperties;
import com.google.common.base.Function;

import java.awt.Component;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * like {@link ISchemaWizardApplyAction}
 * provides a simple means to store and return the results of the applied wizard
 */
@SuppressWarnings("boxing")
class StoredWizardSelection implements ISchemaWizardApplyAction, Function<MessageSchemaPropertyListener,  ApplyFormatterToNodeParameter> {

	private boolean isSet = false;

	private boolean applyToSimilar = true;

	private SchemaProperties schemaProperties;

	private ApplyFormatterToNodeParameter format;


	/**
	 * Records the selection instead of applying it, expands the format's contents and always
	 * reports success; the monitor, component and retainData are not used.
	 */
	@Override
	 public boolean apply(IProgressMonitor progressMonitor, Component component, ApplyFormatterToNodeParameter format, SchemaProperties schemaProperties, Boolean retainData, boolean applyToSimilar) {
		this.format = format;
		this.schemaProperties = schemaProperties;
		this.isSet = true;
		this.applyToSimilar = applyToSimilar;
		format.recursivelyExpandContents();
		return true;
	}

	final void reset() {
		this.isSet = false;
		this.applyToSimilar = true;
		this.format = null;
		this.schemaProperties = null;
	}

	boolean isSet() {
		return this.isSet;
	}

	boolean isApplyToSimilar() {
		return this.applyToSimilar;
	}

	/**
	 * Needs an earlier wizard apply, because format is null after reset. Each call clones the
	 * stored format and attaches the listener plus a SchemaProperties built from the stored one,
	 * or null.
	 */
	@Override
	public ApplyFormatterToNodeParameter apply(MessageSchemaPropertyListener listener) {
		final ApplyFormatterToNodeParameter copy = format.clone();
		copy.with(
				schemaProperties == null ? null : new SchemaProperties(schemaProperties),
				listener);
		return copy;
	}
}
