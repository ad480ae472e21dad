/*
 * Copies a set of bindings and compares them with a user tag store. It can list the tag names that
 * have no binding and the keys that are bound, using input tags, output tags or all tags.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagBindings  extends Bindings {
	/**
	 * null selects all user tags, TRUE selects input tags and FALSE selects output tags.
	 */
	private final Boolean m_isInput;
	
	public TagBindings(Bindings bindings) {
		this(bindings, null);
	}
	
	public TagBindings(Bindings bindings, Boolean isInput) {
		m_isInput = isInput;
		
		if (bindings != null) {
			Iterator<Binding> i = bindings.getBindings();
			while (i.hasNext()) {
				Binding binding = i.next();
				// Clones are stored rather than the source bindings themselves.
				putBinding(binding.createClone());
			} 
		}
	}
	
	public List<String> getUnmappedNames(UserTagDataStore store) {
		List<String> names = new ArrayList<String>();
		
		if (store != null) {
			List<UserTag> tags = X_getUserTags(store);

			for (UserTag tag : tags) {
				String name = tag.getName();
				// A tag counts as unmapped when its name is not a binding key. For example, with
				// tags a and b and a binding keyed a, only b is returned.
				if (!this.getBindingsMap().containsKey(name)) {
					names.add(name);
				}
			}
		}
		
		return names;
	}

	public List<String> getMappedNames(UserTagDataStore store) {
		List<String> names = new ArrayList<String>();
		
		// Here the store is only checked for null. The names come from this object's own bindings,
		// not from the store.
		if (store != null) {
			Iterator<Binding> i = this.getBindings();
			while (i.hasNext()) {
				Binding binding = i.next();
				names.add(binding.getKey());
			} 
		}
		
		return names;
	}

	private List<UserTag> X_getUserTags(UserTagDataStore store) {
		if (m_isInput == null) {
			return store.getAllUserTags();
		} else if (m_isInput) {
			return store.getInputTags();
		} else {
			return store.getOutputTags();
		}
	}

}
