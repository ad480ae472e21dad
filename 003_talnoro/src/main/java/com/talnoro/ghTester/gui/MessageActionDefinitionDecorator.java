/*
 * Wraps another MessageActionDefinition and forwards every overridden call to it, so a subclass
 * can change a few behaviours and inherit the rest unchanged. All reads, writes, listener
 * registration, event firing, serialisation and disposal reach the wrapped instance, so the
 * decorator and the delegate act as one resource. The superclass part of the decorator is built
 * only from the delegate's project. Any MessageActionDefinition method that is not overridden here
 * runs against that inherited state and not against the delegate. Subclasses override the methods
 * they need and use delegate() to reach the wrapped object for everything else.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.tags.TagFrameProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Decorator around {@link MessageActionDefinition}
 *
 */
public class MessageActionDefinitionDecorator extends MessageActionDefinition {

	/**
	 * The wrapped definition that receives every forwarded call; it is final and is set once in
	 * the constructor.
	 */
	private final MessageActionDefinition delegate;

	public MessageActionDefinitionDecorator(MessageActionDefinition delegate) {
		// The superclass needs a project, so it takes the delegate's, and a null delegate fails
		// here. The field is assigned only after super returns, so no overridden method can
		// forward before construction ends.
		super(delegate.getProject());
		this.delegate = delegate;
	}

	@Override
	public String getDisplayDescription() {
		return delegate.getDisplayDescription();
	}

	@Override
	public String getTransportHeaderSchemaNameSuffix() {
		return delegate.getTransportHeaderSchemaNameSuffix();
	}

	@Override
	public EditableResource create(Project project) {
		// The forwarded call runs on the delegate, so the new resource is whatever the delegate
		// creates and is not wrapped in a decorator.
		return delegate.create(project);
	}

	@Override
	public String getLogType() {
		return delegate.getLogType();
	}

	@Override
	public String getType() {
		return delegate.getType();
	}

	@Override
	public String getVersion() {
		return delegate.getVersion();
	}

	@Override
	public String getGroupName() {
		return delegate.getGroupName();
	}

	@Override
	public MessageDefinition getDefinitionProperties() {
		return delegate.getDefinitionProperties();
	}

	/**
	 * Properties are stored on the delegate, so a later getDefinitionProperties on either object
	 * sees the same value.
	 */
	@Override
	public void setDefinitionProperties(MessageDefinition definitionProperties) {
		delegate.setDefinitionProperties(definitionProperties);
	}

	@Override
	public String getGeneratedFrom() {
		return delegate.getGeneratedFrom();
	}

	@Override
	public void setGeneratedFrom(String generatedFromResourceId) {
		delegate.setGeneratedFrom(generatedFromResourceId);
	}

	@Override
	public boolean canDisableActionType() {
		return delegate.canDisableActionType();
	}

	@Override
	public String getDisplayType() {
		return delegate.getDisplayType();
	}

	@Override
	public String getDisplayTypeForTitle() {
		return delegate.getDisplayTypeForTitle();
	}

	@Override
	public String getNewItemText() {
		return delegate.getNewItemText();
	}

	@Override
	public String getIconURL() {
		return delegate.getIconURL();
	}

	@Override
	public String getXSLFilename() {
		return delegate.getXSLFilename();
	}

	@Override
	public void setSerialisedVersion(String serialisedVersion) {
		delegate.setSerialisedVersion(serialisedVersion);
	}

	@Override
	public void fireResourceChanged() {
		// Firing goes through the delegate, which holds the listener list filled by the forwarded
		// addEditableResourceListener, so listeners added through the decorator are notified.
		delegate.fireResourceChanged();
	}

	@Override
	public void fireResourceChanged(EditableResourceEvent event) {
		delegate.fireResourceChanged(event);
	}

	@Override
	public String getID() {
		return delegate.getID();
	}

	@Override
	public int getGroupIndex() {
		return delegate.getGroupIndex();
	}

	@Override
	public TestDefinition getContainingTest() {
		return delegate.getContainingTest();
	}

	@Override
	public void setContainingTest(TestDefinition containingTest) {
		delegate.setContainingTest(containingTest);
	}

	@Override
	public Set<ActionDefinitionContainer> getSupportedContainers() {
		return delegate.getSupportedContainers();
	}

	@Override
	public Project getProject() {
		// Returns the delegate's current project, not the copy captured by the superclass at
		// construction, so the two agree only while the delegate keeps that project.
		return delegate.getProject();
	}

	@Override
	public ActionEditor getResourceViewer() {
		return delegate.getResourceViewer();
	}

	@Override
	public void dispose() {
		// Disposing the decorator disposes the wrapped definition too, so the delegate must not be
		// used again after this.
		delegate.dispose();
	}

	@Override
	public ActionEditor getResourceViewer(String editorId) {
		// The delegate picks the editor for the given id, so an editor built here is bound to the
		// delegate rather than to the decorator.
		return delegate.getResourceViewer(editorId);
	}

	@Override
	public boolean isUserCreatable() {
		return delegate.isUserCreatable();
	}

	@Override
	public boolean hasResourceViewer() {
		return delegate.hasResourceViewer();
	}

	@Override
	public MessageDefinition createPropertiesInstance() {
		return delegate.createPropertiesInstance();
	}

	@Override
	public EditableResource create(Project project, Config config,
	                               ResourceDeserialisationContext context) {
		// Resources restored from config are created by the delegate, so they come back unwrapped.
		return delegate.create(project, config, context);
	}

	@Override
	public void serialise(OutputStream stream) throws IOException {
		// Only the delegate's state is written, so any extra state kept by a subclass of this
		// decorator is not part of the stream.
		delegate.serialise(stream);
	}

	@Override
	public Set<String> getDirectReferences() {
		return delegate.getDirectReferences();
	}

	@Override
	public void deserialise(InputStream definition,
	                        ResourceDeserialisationContext context) throws IOException {
		// Read values land in the delegate; the decorator's inherited fields stay as the
		// constructor left them.
		delegate.deserialise(definition, context);
	}

	@Override
	public boolean supportedInActionTreeOnly() {
		return delegate.supportedInActionTreeOnly();
	}

	@Override
	public String generateTechnicalDescription() {
		return delegate.generateTechnicalDescription();
	}

	@Override
	public boolean isPublishBased() {
		return delegate.isPublishBased();
	}

	@Override
	public boolean hasStartTimingPoint() {
		return delegate.hasStartTimingPoint();
	}

	@Override
	public String[] getTags(boolean includeStoreActions) {
		return delegate.getTags(includeStoreActions);
	}

	@Override
	public boolean hasEndTimingPoint() {
		return delegate.hasEndTimingPoint();
	}

	@Override
	public boolean supportsFailurePaths() {
		return delegate.supportsFailurePaths();
	}

	@Override
	public String[] getStoreTags() {
		return delegate.getStoreTags();
	}

	@Override
	public TransportTemplate getTemplate(String transportID) throws Exception {
		// Exceptions from the delegate's template lookup pass through unchanged.
		return delegate.getTemplate(transportID);
	}

	@Override
	public String get(String transportID) {
		return delegate.get(transportID);
	}

	@Override
	public FailurePathDefinition getFailurePathsInstance() {
		return delegate.getFailurePathsInstance();
	}

	@Override
	public void setTempDataLookup(TechnicalViewDataLookup dataLookup) {
		delegate.setTempDataLookup(dataLookup);
	}

	@Override
	public boolean supportsPassPaths() {
		return delegate.supportsPassPaths();
	}

	@Override
	public PassPathDefinition getPassPath() {
		return delegate.getPassPath();
	}

	@Override
	public void setPassPath(PassPathDefinition passPath) {
		delegate.setPassPath(passPath);
	}

	@Override
	public PassPathDefinition getPassPathsInstance() {
		return delegate.getPassPathsInstance();
	}

	@Override
	public ExpectedHandler<MessageActionDefinition> getExpectedHandler() {
		return delegate.getExpectedHandler();
	}

	@Override
	public void saveState(Config config) {
		// Config is saved from the delegate, matching restoreState, which restores into the
		// delegate.
		delegate.saveState(config);
	}

	@Override
	public void addEditableResourceListener(EditableResourceListener listener) {
		// Listeners are kept on the delegate; add and remove must both go through the same object
		// for removal to find the listener.
		delegate.addEditableResourceListener(listener);
	}

	@Override
	public void removeEditableResourceListener(
			EditableResourceListener listener) {
		delegate.removeEditableResourceListener(listener);
	}

	@Override
	public long getCreatedTimestamp() {
		return delegate.getCreatedTimestamp();
	}

	@Override
	public void setCreatedTimestamp(long createdTimestamp) {
		delegate.setCreatedTimestamp(createdTimestamp);
	}

	@Override
	public void saveResourceState(Config nodeToStoreResourceProperties) {
		delegate.saveResourceState(nodeToStoreResourceProperties);
	}

	@Override
	public String getCreatedUser() {
		return delegate.getCreatedUser();
	}

	@Override
	public void setCreatedUser(String createdUser) {
		delegate.setCreatedUser(createdUser);
	}

	@Override
	public long getUpdatedTimestamp() {
		return delegate.getUpdatedTimestamp();
	}

	@Override
	public void setUpdatedTimestamp(long lastUpdatedTimestamp) {
		delegate.setUpdatedTimestamp(lastUpdatedTimestamp);
	}

	@Override
	public void restoreState(Config config,
	                         ResourceDeserialisationContext context) {
		delegate.restoreState(config, context);
	}

	@Override
	public String getUpdatedUser() {
		return delegate.getUpdatedUser();
	}

	@Override
	public void setUpdatedUser(String updatedUser) {
		delegate.setUpdatedUser(updatedUser);
	}

	@Override
	public SyncSerialisedDetails getSerialisedSyncDetails() {
		return delegate.getSerialisedSyncDetails();
	}

	@Override
	public void setSerialisedSyncDetails(SyncSerialisedDetails details) {
		delegate.setSerialisedSyncDetails(details);
	}

	@Override
	public String getSyncSourceDetails() {
		return delegate.getSyncSourceDetails();
	}

	@Override
	public void setSyncSourceDetails(String syncSourceDetails) {
		delegate.setSyncSourceDetails(syncSourceDetails);
	}

	@Override
	public Documentation getDocumentation() {
		return delegate.getDocumentation();
	}

	@Override
	public void setDocumentation(Documentation documentation) {
		delegate.setDocumentation(documentation);
	}

	@Override
	public void restoreResourceState(Config config,
	                                 ResourceDeserialisationContext context) {
		delegate.restoreResourceState(config, context);
	}

	@Override
	public boolean appendActions(Node<Action> node, CompileContext context) {
		// Compilation of test actions is done by the delegate. A subclass that wants to add
		// actions must override this or appendDefinitionActions.
		return delegate.appendActions(node, context);
	}

	@Override
	public Set<String> getDirectReferenceTypes() {
		return delegate.getDirectReferenceTypes();
	}

	@Override
	public LoggingConfiguration getLoggingConfiguration() {
		return delegate.getLoggingConfiguration();
	}

	@Override
	public boolean appendNodes(TestNode node) {
		return delegate.appendNodes(node);
	}

	@Override
	public String getTechnicalDescription() {
		return delegate.getTechnicalDescription();
	}

	@Override
	public void setTechnicalDescription(String technicalDescriptionText) {
		delegate.setTechnicalDescription(technicalDescriptionText);
	}

	@Override
	public String getBusinessDescription() {
		return delegate.getBusinessDescription();
	}

	@Override
	public void setBusinessDescription(String businessDescriptionText) {
		delegate.setBusinessDescription(businessDescriptionText);
	}

	@Override
	public String getIdentifyingType() {
		return delegate.getIdentifyingType();
	}

	@Override
	public boolean isMultiline() {
		return delegate.isMultiline();
	}

	@Override
	public String getTechnicalDescriptionRenderText() {
		return delegate.getTechnicalDescriptionRenderText();
	}

	@Override
	public String getBusinessDescriptionRenderText() {
		return delegate.getBusinessDescriptionRenderText();
	}

	@Override
	public int hashCode() {
		// The hash is taken from the delegate, so a decorator and its delegate fall into the same
		// hash bucket.
		return delegate.hashCode();
	}

	/**
	 * A decorator equals itself; otherwise the delegate's equals answers with the same argument.
	 * The decorator itself is never the receiver of that comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this || delegate.equals(obj);
	}

	@Override
	public String getHtmlFolderName() {
		return delegate.getHtmlFolderName();
	}

	@Override
	public void onAddedToTree(TestTree testTree) {
		delegate.onAddedToTree(testTree);
	}

	@Override
	protected MessageActionEditor createMessageActionEditor(TagFrameProvider tfp) {
		// Calling a protected method on another instance compiles because this class shares a
		// package with MessageActionDefinition.
		return delegate.createMessageActionEditor(tfp);
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> node,
	                                          CompileContext context) {
		// Same package access as createMessageActionEditor; the delegate appends its own
		// definition actions to the node.
		return delegate.appendDefinitionActions(node, context);
	}

	/**
	 * Lets subclasses reach the wrapped definition for calls that they do not override.
	 */
	protected MessageActionDefinition delegate() {
		return delegate;
	}
}
