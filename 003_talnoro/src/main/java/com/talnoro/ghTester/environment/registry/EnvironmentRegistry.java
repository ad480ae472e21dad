package com.talnoro.ghTester.environment.registry;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentListener;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.utils.concurrent.DynamicCountDownLatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.WorkspaceJob;

/**
 * The environment manager provides access to the environments of the project.
 * It merges all the environments into a single global environment (the user's
 * environment) that will always contains the variable names needed by the
 * project, their values, and their descriptions, with values and descriptions
 * coming from the current environment whenever possible.
 */
public class EnvironmentRegistry implements IApplicationModelListener {
	/** latch gating the scheduling of environment update jobs.*/
	private static final DynamicCountDownLatch environmentUpdateJobLatch = new DynamicCountDownLatch();

	/** A set of listeners to events pertaining to the environment manager. */
	private final Collection<EnvironmentRegistryListener> m_listeners = new CopyOnWriteArraySet<>();

	/** the ID of the environment used for current binding, null is no environment is currently used */
	private String m_idOfCurrentUserEnvironment;

	/** the environment containing all the base variables and their current values, in summary, as produced.*/
	private final HierarchicalEnvironment m_currentUserEnvironment;

	/** the model's application in which we're used */
	private final IApplicationModel m_model;

	/** the environment containing the default entries for all those envs that want them */
	private final Environment m_projectEnvironmentDefaultProperties;

	/** a cache of all the environments we care about at a given time. */
	private final EnvironmentCache m_cache;

	/** a set of environments that have been marked as not visible to the user */
	private List<String> m_hiddenEnvironmentIds = Collections.emptyList();


	/**
	 * Constructor.
	 *
	 * @param projectDefinition
	 *            the project definition to use the environments with
	 * @param model
	 *            the application model defining all the resources for the
	 *            project
	 * @param tracer
	 *            listener added to the user's environment
	 */
	public EnvironmentRegistry(final ProjectDefinition projectDefinition, final IApplicationModel model,  EnvironmentListener tracer) {
		// The user environment is created first because the tracer is attached to it below.
		m_currentUserEnvironment = HierarchicalEnvironment.createMutable(projectDefinition, this);
		m_projectEnvironmentDefaultProperties = projectDefinition.getDefaultPropertiesEnvironment();
		m_model = model;
		m_cache = new EnvironmentCache();

		m_currentUserEnvironment.addEnvironmentListener(tracer);

		// This fires visibleEnvironmentsUpdated, but no registry listener can have been added yet,
		// so nobody is notified at construction.
		setHiddenEnvironments(UserProfile.getInstance().getHiddenEnvironments());
	}

	/**
	 * Adds an environment listener.
	 *
	 * @param listener
	 *            the listener to add to the current set
	 */
	public void addEnvironmentRegistryListener( final EnvironmentRegistryListener listener ){
		// The set ignores a listener that is already registered. Firing iterates over a snapshot,
		// so a listener may add or remove listeners during a callback.
		m_listeners.add( listener );
	}

	/**
	 * Removes an environment listener.
	 *
	 * @param envrionmentListener -
	 */
	public void removeEnvironmentRegistryListener( final EnvironmentRegistryListener envrionmentListener ){
		m_listeners.remove( envrionmentListener );
	}

	/**
	 * Check if an environment with the provided name exists.
	 *
	 * @param environmentID
	 *            the ID of the environment to look for.
	 * @return <code>true</code> if an environment with the indicated name
	 */
	public boolean contains( final String environmentID ){
		return m_model.containsItem(environmentID);
	}

	/**
	 * Gets the named environment.
	 *
	 * @param environmentID
	 *            the ID of the environment to get
	 *
	 * @return the named environment, or <code>null</code> if it does not exist
	 */
	public BindingEnvironment getEnvironment( final String environmentID ) {
		// Unlike getSharedEnvironment, this goes through the model's editable resource and does
		// not use or fill the cache.
		return getEnvironment(environmentID, getResource(environmentID));
	}

	private BindingEnvironment getEnvironment( final String environmentID, final EnvironmentEditableResource resource ) {
		if(  resource == null ){
			return null;
		}

		final BindingEnvironment environment = resource.getEnvironment();
		// The name comes from the backing store's relative path for the ID, not from the stored
		// environment itself.
		environment.setName( m_model.getBackingStore().getRelativePath(environmentID) ); //we populate the env's name at load time
		return environment;
	}

	/**
	 * Retrieves the shared instance of the specified environment. This copy of the environment should be treated
	 * as immutable.
	 *
	 * @param envId
	 * @return
	 */
	public BindingEnvironment getSharedEnvironment(final String envId) {
		// A missing ID is cached as null, and that null is returned until an event for that ID
		// removes or replaces the entry.
		return m_cache.get(envId);
	}

	/**
	 * Gets the named environments description.
	 *
	 * @param environmentID
	 *            the ID of environment to get the the description for.
	 *
	 * @return the description for the named environment, null if the named
	 *         environment does not exist
	 */
	public String getEnvironmentDescription( final String environmentID ) {
		final EnvironmentEditableResource resource = getResource(environmentID);
		if(  resource == null ){
			return null;
		}

		return resource.getDocumentation().getDescription();
	}

	/**
	 * Gets the readable name of the named environment name.
	 *
	 * @param environmentID
	 *            the ID of the environment to get the display name from.
	 *
	 * @return the readable display name of the environment that is the same as
	 *         the specified environment name, or null if the environment does
	 *         not exist.
	 */
	public String getEnvironmentDisplayName(final String environmentID){
		// This uses the cached shared instance, so the name is as of the last cache fill for this
		// ID.
		final Environment environment = getSharedEnvironment(environmentID);
		if(environment == null) {
			return null;
		}

		return EnvironmentUtils.getReadableName(environment);
	}

	/**
	 * Gets the readable name of the current environment.
	 *
	 * @return the readable display name of the environment considered to be the current environment, or
	 * null if the current environment does not exist.
	 */
	public String getEnvironmentDisplayName(){
		final Environment environment = getEnvironment();
		return environment == null ? null : EnvironmentUtils.getReadableName(environment);
	}

	/**
	 * Gets an ordered list of the available environment names.
	 *
	 * @return an ordered list of the currently known environment IDs.
	 */
	public Collection<String> getEnvironmentIDs() {
		final Collection<String> ids = new ArrayList<String>();
		for(final IApplicationItem item : m_model.getItemsOfType( "environment_resource" )){
			ids.add( item.getID() );
		}
		return ids;
	}

	/**
	 * Identifies all those environments that will be visible to the end-user based on the set of hidden environments provided.
	 *
	 * For the purposed of this method, "visibility" is a relatively loose term.  It is used by components in different ways,
	 * but what it means in reality is "would a non-advanced user following the normal procedures for selecting an environment
	 * see this environment". So a hidden environment can still be seen when using the methods on the registry, however,
	 * the set of environments yielded by this method would not return that hidden environment.
	 *
	 * @return all environments that are not hidden
	 */
	public Collection<String> getVisibleEnvironmentIDs() {
		final Collection<String> ret = new ArrayList<String>();

		for(final IApplicationItem item : m_model.getItemsOfType( "environment_resource" )){
			// This is a linear search of the hidden list for each item. Hidden IDs that match no
			// item have no effect.
			if (!m_hiddenEnvironmentIds.contains(item.getID())) {
				ret.add(item.getID());
			}
		}
		return ret;
	}

	public void setHiddenEnvironments(final List<String> hiddenEnvironmentIds) {
		// The list is stored as given, and listeners are told that visibility may have changed.
		m_hiddenEnvironmentIds = hiddenEnvironmentIds;
		X_visibleEnvironmentsUpdated();
	}

	/**
	 * Gets the number of currently known environments.
	 *
	 * @return the number of currently known environments
	 */
	public int getNumOfEnvironments() {
		return m_model.getItemsOfType( "environment_resource" ).size();
	}

	public EnvironmentEditableResource getResource(final String environmentID){
		if(environmentID != null) {
			// The cast assumes the ID belongs to an environment resource. A null ID short-cuts to
			// null without asking the model.
			return (EnvironmentEditableResource)m_model.getEditableResource(environmentID);
		}
		return null;
	}

	/**
	 * This adds every property name that the default-properties environment lacks, with blank
	 * value and description, and returns only the names it added. For example, if the environment
	 * has {host, port} and the defaults have {host}, port is added as ("", "") and [port] is
	 * returned.
	 */
	private List<String> X_load(final EnvironmentEditableResource env) {
		final List<String> ret = new ArrayList<>();

		for(final String varName : env.getEnvironment().getPropertyNames()){
			if(!m_projectEnvironmentDefaultProperties.containsProperty(varName)){
				m_projectEnvironmentDefaultProperties.setProperty( varName, "", "" );
				ret.add(varName);
			}
		}

		return ret;
	}


	/**
	 * Names missing from several environments are added once by the first X_load, and the set
	 * drops duplicates. A second call with no new names returns an empty set.
	 */
	public Set<String> reconcileBaseEnvironment() {
		//for all environments, add every variable to our base environment that doesn't already exist there, using blank setter if non exists
		return getEnvironmentIDs().stream().map(this::getResource).map(this::X_load).flatMap(Collection::stream).collect(Collectors.toSet());
	}

	private void X_setProjectEnvironmentIfUndeclared( final EnvironmentEditableResource env ) {
		final String currentEnvironmentID = getEnvironmentID();
		// If nothing is selected, the changed environment becomes current. If it is already
		// current, it is selected again with force, so the user environment re-reads its override
		// and listeners get a selection event.
		if(currentEnvironmentID == null || currentEnvironmentID.equals( env.getID() ) ) {
			setEnvironmentID( env.getID(), true );
		}
	}

	@Override
	public void applicationItemEvent( final ApplicationModelEvent event ) {
		final String itemType  = event.getItem().getType();
		final String itemId = event.getItem().getID();
		final ApplicationModelEvent.ApplicationModelEventType modelEventType = event.getType();

		if("environment_resource".equals( itemType ) ) {
			// The cached entry is dropped for every event type, even ones the switch ignores, so a
			// later get reloads from the model. Added and changed items are put back at once.
			m_cache.remove(itemId);

			switch(modelEventType) {
				case ITEM_ADDED:
					storeItemInserted( event );
					break;
				case ITEM_REMOVED:
					storeItemRemoved( event );
					break;
				case ITEM_RENAMED:
				case ITEM_CHANGED:
				case ITEM_MOVED:
					storeItemChanged( event );
					break;
				default:
					// nothing
			}
		}
	}

	private void storeItemChanged( final ApplicationModelEvent e )  {
		final EnvironmentEditableResource resource = e.getEditableResource(EnvironmentEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
		if(resource != null) {
			final String id = e.getItem().getID();
			m_cache.put(id, getEnvironment(id, resource));
			// Default properties are topped up before the selection and update events, so
			// listeners see new names already present.
			X_load(resource);
			X_setProjectEnvironmentIfUndeclared(resource);
			X_fireUpdated( id );
		}
	}

	private void storeItemInserted( final ApplicationModelEvent e ) {
		final EnvironmentEditableResource resource = e.getEditableResource(EnvironmentEditableResource.class, ResourceDeserialisationContext.createDefaultContext());
		if(resource != null) {
			final String id = e.getItem().getID();
			m_cache.put(id, getEnvironment(id, resource));
			X_load(resource);
			X_fireAdded( id );
		}
	}

	private void storeItemRemoved( final ApplicationModelEvent e ) {
		final String currentEnvironmentID = getEnvironmentID();
		// The current selection is cleared before listeners hear of the removal. A null ID skips
		// the existence check, so this always succeeds.
		if(e.getItem().getID().equals( currentEnvironmentID )){
			setEnvironmentID( null );
		}
		X_fireRemoved( e.getItem().getID() );
	}


	/**
	 * Sets the current environment to the indicated one. if the specified
	 * environment does not exist then it is ignored and the current
	 * environment does not change
	 *
	 * @param environmentID
	 *            the ID of the environment to from which to base the value of
	 *            the user's environment
	 *
	 * @return Returns a boolean value indicating whether or not the current
	 *         environment was changed.  If the current environment is not updated, this might be because the environment ID
	 *         provided doesn't represent a real environment
     *
	 */
	public boolean setEnvironmentID( final String environmentID ) {
		return setEnvironmentID(environmentID, false);
	}


	/**
	 * Sets the current environment to the indicated one. if the specified
	 * environment does not exist then it is ignored and the current
	 * environment does not change
	 *
	 * @param environmentID
	 *            the ID of the environment to from which to base the value of
	 *            the user's environment
	 * @param force
	 *            forces the setting of the new environment even if it doesn't exist yet
	 *
	 * @return Returns a boolean value indicating whether or not the current
	 *         environment was changed.  If the current environment is not updated, this might be because the environment ID
	 *         provided doesn't represent a real environment
	 */
	public boolean setEnvironmentID( final String environmentID, final boolean force ) {
		// A null ID always passes and means no environment is selected. With force, an unknown ID
		// is accepted as well.
		if(!force && environmentID != null && getEnvironment( environmentID) == null ){
			return false;
		}

		m_idOfCurrentUserEnvironment = environmentID;

		if(m_currentUserEnvironment != null) {
			m_currentUserEnvironment.setOverrideEnvironment(environmentID);
		}

		// Listeners are notified on every successful call, even when the ID is unchanged.
		X_fireCurrentSelected( m_idOfCurrentUserEnvironment );

		return true;
	}

	/**
	 * Get the currently selected environment ID.
	 *
	 * @return the currently selected environment ID
	 */
	public String getEnvironmentID() {
		return m_idOfCurrentUserEnvironment;
	}

	/**
	 * Gets the user's environment, i.e. the merges environment containing all
	 * the available variable names, their values, and their descriptions, with
	 * values and descriptions coming from the user's private environment
	 * whenever possible.
	 *
	 * @return the user's environment
	 */
	public Environment getEnvironment(){
		return m_currentUserEnvironment;
	}

	/**
	 * Fire an ENVIRONMENT_ADDED event
	 *
	 * @param environmentID
	 *            the ID of the new environment
	 */
	private void X_fireAdded( final String environmentID ) {
		for( final EnvironmentRegistryListener listener : m_listeners){
			listener.environmentAdded( environmentID );
		}
	}

	/**
	 * Fire an ENVIRONMENT_REMOVED event.
	 *
	 * @param environmentID
	 *            the ID of the environment just removed
	 */
	private void X_fireRemoved( final String environmentID ) {
		for( final EnvironmentRegistryListener listener : m_listeners ){
			listener.environmentRemoved( environmentID );
		}
	}

	/**
	 * Fire an ENVIRONMENT_UPDATED event.
	 *
	 * @param environmentID
	 *            the ID of the environment just updated
	 */
	private void X_fireUpdated( final String environmentID ) {
		for( final EnvironmentRegistryListener listener : m_listeners ){
			listener.environmentUpdated( environmentID );
		}
	}

	/**
	 * Fire an ENVIRONMENT_SELECTED event.
	 *
	 * @param environmentID
	 *            the ID of the newly selected environment
	 */
	private void X_fireCurrentSelected( final String environmentID ) {
		for( final EnvironmentRegistryListener listener : m_listeners ){
			listener.currentEnvironmentSelected( environmentID );
		}
	}

	private void X_visibleEnvironmentsUpdated(){
		for( final EnvironmentRegistryListener listener : m_listeners ){
			listener.visibleEnvironmentsUpdated();
		}
	}

	/**
	 * Persist changes to an EnvironmentEditableResource to the underlying
	 * application model.
	 *
	 * @param resource
	 *            the modified resource.
	 */
	public void saveResource( final EnvironmentEditableResource resource ) {
		m_model.saveEditableResource( resource.getID(), resource );
	}



	/** helper class used to control access to the BindingEnvironments held by the EnvironmentRegistry */
	private class EnvironmentCache {
		/**
		 * cache of environments by id.  HashMap instead of ConcurrentHashMap because we put contains/put calls within synchronised
		 * blocks and want to maintain consistency
		 */
		private final Map<String, BindingEnvironment> m_cache = new HashMap<>();

		/** remove given environment from cache, if exists*/
		public synchronized void remove(final String envId) {
			m_cache.remove(envId);
		}

		/** have this cache give you this environment, unless it's not got it, then fetch it and store it in the cache. */
		public synchronized BindingEnvironment get(final String envId) {

			// containsKey is used instead of a null check, so a null lookup result is stored and
			// not fetched again. Lookup and store happen under this object's lock, so concurrent
			// gets load once.
			if (!m_cache.containsKey(envId)) {
				m_cache.put(envId, getEnvironment(envId));
			}

			return m_cache.get(envId);
		}

		/** stores the given environment in the cache under the given id */
		public synchronized void put( final String id, final BindingEnvironment env) {
			m_cache.put(id, env);
		}
	}

	/**
	 * Schedules the environment update job once the update job latch reaches zero.
	 * @param job
	 */
	public static void scheduleEnvironmentUpdateJob(final WorkspaceJob job) {
		try {
			// The latch's onZero may block until it can run the action. If the wait is
			// interrupted, the job may not be scheduled.
			environmentUpdateJobLatch.onZero(() -> job.schedule());
		} catch (final InterruptedException ie) {
			// Throwing InterruptedException clears the thread's interrupt flag. It is set again so
			// callers further up can still see the interrupt.
			Logger.getLogger(EnvironmentRegistry.class.getName()).log(Level.INFO, "Interrupted while scheduling environment update job", ie);
			// preserve thread interrupt
			Thread.currentThread().interrupt();
		}
	}
}
