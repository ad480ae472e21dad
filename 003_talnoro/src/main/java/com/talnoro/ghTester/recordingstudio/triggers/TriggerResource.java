/*
 * Editable resource holding a trigger's message plus a link to the recordable it exercises. Only
 * the recordable's ID is persisted, under the "operationID" key. getRecordable resolves that ID
 * from the project's application model on first use and caches the result until setRecordable
 * replaces it.
 */
package com.talnoro.ghTester.recordingstudio.triggers;

import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

/**
 * An editable resource which allows an user to specify trigger properties.
 *
 */
public class TriggerResource extends AbstractMessageResource {

	private static final String ATTRIBUTE_MONITOR_ID = "operationID";
	public static final String TEMPLATE_TYPE = "trigger_resource";

	private Recordable recordable;
	private String monitorId;

	public TriggerResource(final Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public EditableResource create(final Project project) {
		return new TriggerResource(project);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public void saveResourceState(Config resourceConfig) {
		// A missing recordable is saved as null; this attribute is set before the superclass state
		// is written.
		resourceConfig.set(ATTRIBUTE_MONITOR_ID, getRecordable() == null ? null : getRecordable().getID());
		super.saveResourceState(resourceConfig);
	}

	@Override
	public void restoreResourceState(Config resourceConfig, ResourceDeserialisationContext deserialisationContext) {
		// Only the ID is read here; a recordable cached earlier stays in use until it is set to
		// null.
		monitorId = resourceConfig.getString(ATTRIBUTE_MONITOR_ID);
		super.restoreResourceState(resourceConfig, deserialisationContext);
	}

	private Recordable retrieveRecordableFromModel() {
		// The cast throws ClassCastException if the ID names a resource that is not a Recordable.
		return (Recordable) getProject().getApplicationModel().getEditableResource(monitorId);
	}

	public void setRecordable(final Recordable operation) {
		this.recordable = operation;
	}

	public Recordable getRecordable() {
		// A null lookup result is not cached, so each later call repeats the lookup; setting null
		// also forces a fresh lookup by the stored ID.
		if (recordable == null) {
			recordable = retrieveRecordableFromModel();
		}
		
		return recordable;
	}
}
