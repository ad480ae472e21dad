package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProviderFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.messagecomparison.DefaultComparatorDataSourceProvider;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Date;

/**
 * ComparatorConsoleEvents will have very similar implementations of presentation 
 * methods for the fieldActionName for field actions in the message compare where
 * events were received etc.
 */
public abstract class ComparatorConsoleEvent<T extends ActionDefinition> extends TestActionConsoleEvent implements FieldUpdateContext,
	ComparatorDataSourceProviderFactory<T> {

	/** This is a function which when given a project should return the message that was received and therefore can be compared against */
	private final Function<? super Project,A3Message> receivedA3Message;
	/**
	 * The constructor does not check these for null; the getters above treat a null function as
	 * absent.
	 */
	private final Function<? super Project,TagDataStore> tdsFunc;
	private final String fieldPath;
	private final Part messagePart;
	private final String fieldActionName;

	
	/**
	 * @param renderer
	 *            A renderer which allows the message to be lazily rendered when
	 *            asked for.
	 * @param timestamp
	 *            The timestamp to apply to this console event
	 * @param level
	 *            The formal console event type. This provides enough
	 *            granularity for most situations.
	 * @param message
	 *            The message body.
	 * @param a3Message
	 *            A function which, given a project, returns the received
	 *            message that can be compared against.
	 */
	public ComparatorConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType level, final String message,
			final ActionDefinitionDescriptor descriptor, final String resourceId, final ResultContext resultContext,
			final Function<? super Project, A3Message> a3Message, final String fieldPath, final Function<? super Project, TagDataStore> tdsFunc,
			final Part messagePart, final String fieldActionName) {
		super(renderer, timestamp, level, message, descriptor, resourceId, resultContext);
		this.receivedA3Message = a3Message;
		this.tdsFunc = tdsFunc;
		this.fieldPath = fieldPath;
		this.messagePart = messagePart;
		this.fieldActionName = fieldActionName;
	}

	@Override
	public A3Message getReceivedMessage(final Project project) {
		// With no message function, there is no received message to compare against.
		if (this.receivedA3Message != null) {
			return this.receivedA3Message.apply(project);
		}
		return null;
	}

	@Override
	public TagDataStore getTagDataStore(final Project project) {
		TagDataStore tds = null;
		// A null function gives null, but a function that returns null falls back to a new
		// ProjectTagDataStore for the project.
		if (this.tdsFunc != null) {			
			tds = this.tdsFunc.apply(project);
			if (tds == null) {
				tds = new ProjectTagDataStore(project);
			}
		}
		return tds;
	}

	@Override
	public String getFieldPath() {
		return this.fieldPath;
	}

	@Override
	public Part getMessagePart() {
		return this.messagePart;
	}

	@Override
	public String getFieldActionName() {
		return this.fieldActionName;
	}

	@Override
	public FieldActionCategory getDefaultFieldAction(final Project project) {
		// Validate is the default for every project, whatever its contents.
		return FieldActionCategory.VALIDATE;
	}

	@Override
	public ComparatorDataSourceProvider<T> getComparatorDataSourceProvider(final Project project) {
		// A new handler list is built on each call. The tag data store passed on is null when no
		// tag data store function was given.
		return new DefaultComparatorDataSourceProvider<T>(ComparatorUtils.populateHandlers(new ArrayList<>(),
				getResourceId(), getActionResourceId(), project), new FieldUpdateContextEnvelope(project, this), getActionResourceId(), project, getTagDataStore(project));
	}
}
