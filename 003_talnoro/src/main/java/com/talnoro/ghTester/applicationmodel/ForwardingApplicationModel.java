/*
 * Implements every IApplicationModel operation by calling delegate() and passing the arguments,
 * result and any exception through unchanged. A subclass supplies delegate() and overrides only
 * the methods whose behaviour it wants to alter or decorate. All other calls reach the wrapped
 * model directly. No state is held here, so listeners, references, items and the backing store all
 * live in whichever model delegate() returns.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;

import java.io.InputStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Abstract because delegate() has no default, so a subclass must decide where each call goes
 * before it can be instantiated.
 */
public abstract class ForwardingApplicationModel implements IApplicationModel {

	/**
	 * Called afresh on every forwarded operation and never cached, so a subclass may return a
	 * different model between calls. A null result makes the forwarded call throw
	 * NullPointerException, since each method dereferences it immediately.
	 */
	protected abstract IApplicationModel delegate();
	
	/**
	 * ApplicationModelException from the delegate propagates as thrown; nothing here catches or
	 * wraps it.
	 */
	@Override
	public IApplicationItem addItem(String parentId, String name, String type) throws ApplicationModelException {
		return delegate().addItem(parentId, name, type);
	}

	@Override
	public IApplicationItem addItem(String parentId, String name, EditableResource editableResource) throws ApplicationModelException {
		return delegate().addItem(parentId, name, editableResource);
	}

	/**
	 * The listener is registered on the delegate, so removeListener must reach that same delegate
	 * for the listener to be removed.
	 */
	@Override
	public void addListener(IApplicationModelListener l, 
			EnumSet<ApplicationModelEventType> events,
			Collection<String> items) {
		delegate().addListener(l, events, items);
	}

	@Override
	public void addReference(String refererID, String referenceID) {
		delegate().addReference(refererID, referenceID);
	}

	@Override
	public IApplicationItem cloneItem(String parentId, String newItemName, IApplicationItem source) throws ApplicationModelException {
		return delegate().cloneItem(parentId, newItemName, source);
	}

	@Override
	public boolean containsItem(String id) {
		return delegate().containsItem(id);
	}

	/**
	 * Disposes the wrapped model itself, not just this wrapper, so a delegate shared with other
	 * holders is disposed for them too.
	 */
	@Override
	public void dispose() {
		delegate().dispose();
	}

	@Override
	public IApplicationItemBackingStore getBackingStore() {
		return delegate().getBackingStore();
	}

	@Override
	public EditableResource getEditableResource(String itemID) {
		return delegate().getEditableResource(itemID);
	}

	@Override
	public EditableResource getEditableResource(String itemID, ResourceDeserialisationContext context) {
		return delegate().getEditableResource(itemID, context);
	}

	@Override
	public InputStream getInputStream(String itemID) {
		return delegate().getInputStream(itemID);
	}

	@Override
	public IApplicationItem getItem(String id) {
		return delegate().getItem(id);
	}

	@Override
	public Collection<IApplicationItem> getItemsOfType(String type) {
		return delegate().getItemsOfType(type);
	}

	@Override
	public Collection<IApplicationItem> getItemsOfType(Collection<String> types) {
		return delegate().getItemsOfType(types);
	}

	@Override
	public Set<String> getReferences(String id) {
		return delegate().getReferences(id);
	}

	@Override
	public List<String> getReferencesOfType(String id, String type) {
		return delegate().getReferencesOfType(id, type);
	}

	@Override
	public Set<String> getReferers(String id) {
		return delegate().getReferers(id);
	}

	@Override
	public List<String> getReferersOfType(String id, String type) {
		return delegate().getReferersOfType(id, type);
	}

	/**
	 * Both search overloads hand back the delegate's Job as is, with the caller's results
	 * collection passed straight through.
	 */
	@Override
	public Job getSearchJob(Collection<? super IApplicationItem> results,
			IProject project,
			SearchResourceProperties searchCriteria) {
		return delegate().getSearchJob(results, project, searchCriteria);
	}

	@Override
	public Job getSearchJob(Collection<? super IApplicationItem> results,
			IFile[] scope,
			SearchResourceProperties searchCriteria) {
		return delegate().getSearchJob(results, scope, searchCriteria);
	}

	@Override
	public boolean isAdjusting() {
		return delegate().isAdjusting();
	}

	@Override
	public boolean isLazyLoad() {
		return delegate().isLazyLoad();
	}

	@Override
	public void moveItem(String itemID, String newParentID) throws ApplicationModelException {
		delegate().moveItem(itemID, newParentID);
	}

	@Override
	public void rebuildItem(String itemID) throws ApplicationModelException {
		delegate().rebuildItem(itemID);
	}

	@Override
	public void removeItem(String itemID) throws ApplicationModelException {
		delegate().removeItem(itemID);
	}

	@Override
	public void removeListener(IApplicationModelListener l) {
		delegate().removeListener(l);
	}

	@Override
	public void removeReference(String refererID, String referenceID) {
		delegate().removeReference(refererID, referenceID);
	}

	@Override
	public void renameItem(String itemID, String newApplicationItemName) throws ApplicationModelException {
		delegate().renameItem(itemID, newApplicationItemName);
	}

	@Override
	public void saveEditableResource(String itemID, EditableResource resource) {
		delegate().saveEditableResource(itemID, resource);
	}

	/**
	 * The store is set on the delegate, so getBackingStore returns it only while delegate() keeps
	 * returning the same model.
	 */
	@Override
	public void setBackingStore(IApplicationItemBackingStore backingStore) {
		delegate().setBackingStore(backingStore);
	}

	@Override
	public Collection<IApplicationItem> getItems() {
		return delegate().getItems();
	}

	@Override
	public Set<String> getDirectReferences(String id) {
		return delegate().getDirectReferences(id);
	}

	@Override
	public Set<String> getDirectReferers(String id) {
		return delegate().getDirectReferers(id);
	}

	@Override
	public void addDirectReference(String id, Set<String> references) {
		delegate().addDirectReference(id, references);
	}

	@Override
	public void removeDirectReferencesOf(String id) {
		delegate().removeDirectReferencesOf(id);
	}

	@Override
	public String getItemType(String id) {
		return delegate().getItemType(id);
	}

}
