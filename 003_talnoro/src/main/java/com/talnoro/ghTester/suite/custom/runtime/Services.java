/*
 * Extends Allocator with the lookups, progress and interrupt hooks, problem reporting and saving
 * that Generate uses. Default delegates copying to another Allocator and keeps two maps: results,
 * from source id to a Result holding the target reference, and reverse, from target id back to
 * source id, so calls given only the target can find that Result. makeEmpty always registers a
 * result, while makeClone registers one only for reusable types. getTargetReference reads results,
 * so registered targets are reused. A target must be registered before notifyOfProblem or
 * saveResource is called for it.
 */
package com.talnoro.ghTester.suite.custom.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface Services extends Allocator
{
	public class Default implements Services
	{
		private static final Function<IApplicationItem, ResourceReference> CREATE_REFERENCE = new Function<IApplicationItem, ResourceReference>()
		{
			@Override
			public ResourceReference apply(IApplicationItem item)
			{
				return ResourceReference.create(item);
			}
		};
				
		private final Allocator cloneAllocator;
		private final IApplicationModel model;
		private final Map<String, Result> results = new HashMap<String, Result>();
		private final Map<String, String> reverse = new HashMap<String, String>();
		private final boolean makeUniqueTests;
		private final Visitor<ResourceReference> notifyOfCurrentActivity;
		private final Predicate<Void> interrupted;
		
		public Default(IApplicationModel model, Allocator cloneAllocator, boolean makeUniqueTests, Visitor<ResourceReference> processing, Predicate<Void> interrupted) 
		{
			this.model = model;
			this.cloneAllocator = cloneAllocator;
			this.makeUniqueTests = makeUniqueTests;
			this.notifyOfCurrentActivity = processing;
			this.interrupted = interrupted;
		}

		/**
		 * Both maps are written together, so any registered target can be traced back to its
		 * Result through the source id.
		 */
		private void addResult(IApplicationItem source, IApplicationItem target)
		{
			results.put(source.getID(), new Result(CREATE_REFERENCE .apply(target)));
			reverse.put(target.getID(), source.getID());
		}
		
		private void amendResourceWithResult(EditableResource resource, final Result result)
		{
			if (result.applyFixes())
			{
				String description = resource.getDocumentation().getDescription();
				if (description == null) description = "";
				// The summary goes before any existing description, and a null description is
				// treated as empty.
				resource.getDocumentation().setDescription(new StringBuilder(result.getSummary()).append(description).toString());
			}
		}
		
		@Override
		public Visitor<IApplicationItem> asReference(final Visitor<ResourceReference> replacement)
		{
			return Visitors.map(CREATE_REFERENCE, replacement);
		}
		
		private void assertNotCyclic(IApplicationItem source)
		{
			// A source id still present in results means it is being generated again while
			// registered, so processing stops at once.
			if (results.containsKey(source.getID())) 
			{
				// Cyclical troubles have not been prepared for, by upstream analysis 
				throw new IllegalStateException("cyclic processing wasn't detected early");
			}
		}
		
		@Override
		public IApplicationItem getItem(ResourceReference sourceReference)
		{
			return model.getItem(sourceReference.getResourceID());
		}
		
		@Override
		public EditableResource getResource(IApplicationItem source)
		{
			return model.getEditableResource(source.getID());
		}
		
		private Result getResult(IApplicationItem target)
		{
			return results.get(reverse.get(target.getID()));
		}

		@Override
		public ResourceReference getTargetReference(ResourceReference sourceReference)
		{
			// The progress callback sees every reference that is looked up, including those that
			// later hit the cache.
			if (notifyOfCurrentActivity != null)
			{
				notifyOfCurrentActivity.visit(sourceReference);
			}
			Result result = results.get(sourceReference.getResourceID());
			return result == null  ? null : result.getResourceReference();
		}

		@Override
		public boolean isInterrupted()
		{
			// A null predicate means never interrupted; the Void argument is passed as null.
			return interrupted == null ? false : interrupted.apply(null);
		}
		
		private boolean isResultReusable(String resourceType)
		{
			// Only tests are reused, and only when we are not making unique tests
			
			if ("test_resource".equals(resourceType) && !makeUniqueTests) return true;
			
			return false;
		}
		
		@Override
		public IApplicationItem makeClone(IApplicationItem source)
		{
			assertNotCyclic(source);
			final IApplicationItem target = cloneAllocator.makeClone(source);
			
			// Non-reusable clones are not cached, so a later reference to the same source produces
			// a fresh copy.
			if (isResultReusable(target.getType())) addResult(source, target);
			return target;
		}
		
		@Override
		public IApplicationItem makeEmpty(IApplicationItem source)
		{
			assertNotCyclic(source);
			final IApplicationItem target = cloneAllocator.makeEmpty(source);
			
			addResult(source, target);
			return target;
		}
		
		@Override
		public void notifyOfProblem(IApplicationItem target, ScenarioTreeNode node, RuntimeException e)
		{
			Logger.getLogger(Default.class.getName()).log(Level.WARNING, "When generating new resource referenced by: " + target.getDisplayPath(), e);
			// The target must have been registered by makeEmpty here, since the Result is found
			// through the reverse map.
			getResult(target).addProblemNode( node, e.toString() );
		}

		private Result removeResult(IApplicationItem target)
		{
			// Removes both entries, so a later generation of the same source gets past the cyclic
			// check.
			return results.remove(reverse.remove(target.getID()));
		}
		
		@Override
		public void saveResource(final IApplicationItem target, final EditableResource resource)
		{
			final Result result;
			// The type of the saved resource decides whether its Result stays cached for reuse or
			// is discarded after saving.
			if (!isResultReusable(resource.getType()))
			{
				// this result is only relevant to this resource, so it is not kept cached
				result = removeResult(target);
			}
			else
			{
				result = getResult(target);
			}
			amendResourceWithResult(resource, result);
			// The source's editable resource takes on the target id before it is saved, so the
			// source item itself is left unchanged.
			resource.setID(target.getID());
			model.saveEditableResource(target.getID(), resource);
		}
	}

	Visitor<IApplicationItem> asReference(Visitor<ResourceReference> replacement);

	IApplicationItem getItem(ResourceReference sourceReference);

	EditableResource getResource(IApplicationItem source);

	ResourceReference getTargetReference(ResourceReference sourceReference);

	boolean isInterrupted();

	void notifyOfProblem(IApplicationItem target, ScenarioTreeNode node, RuntimeException e);
	
	void saveResource(IApplicationItem target, EditableResource resource);
}
