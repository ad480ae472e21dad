/*
 * Gives action definitions technical descriptions that do not clash with any description already
 * in the tree under root. It gathers the existing names recursively, leaving out the actions being
 * renamed, then tries each action's generated seed, then "seed (2)", "seed (3)" and so on. Each
 * chosen name joins the set, so actions in one batch do not clash with each other either.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class UniqueTechnicalDescriptionGenerator {

	private final TestNode root;


	public UniqueTechnicalDescriptionGenerator(TestNode root) {
		this.root = root;
	}


	private void findExistingNames( Set<? super String> names, TestNode visited, Collection<ActionDefinition> excludes ) {

		if (visited == null) {
			return;
		}

		final TestNodeResource resource = visited.getResource();

		// A null resource fails instanceof and is skipped.
		if ( resource instanceof TestNodeResource) {
			final TestNodeResource ad = resource;
			// Actions being renamed are matched by identity and do not block their own current
			// names.
			if (!excludes.contains(ad)) {
				names.add( ad.getTechnicalDescription() );
			}
		}

		if ( visited.getChildCount() > 0 ) {
			for ( Enumeration<TestNode> e = visited.getChildren(); e.hasMoreElements(); ) {
				findExistingNames( names, e.nextElement(), excludes );
			}
		}
	}

	public void makeUnique( ActionDefinition action) {
		// A null action becomes an empty list, so nothing is renamed.
		makeUnique( action == null ? Collections.<ActionDefinition>emptyList()
				                   : Collections.singletonList( action ));
	}

	public void makeUnique( Collection<ActionDefinition> actions ) {
	    final Set<String> existing = new HashSet<String>();
	    // Exclusions are compared by identity, not equals.
	    findExistingNames( existing, root, GeneralUtils.createIdentityHashSet( actions ));

	    for ( ActionDefinition action : actions ) {
	        final String seed = action.generateTechnicalDescription();
	        String name = seed;

	        int i = 2;
	        // add both tests and reserves the name: with "Send" and "Send (2)" taken, seed "Send"
	        // ends as "Send (3)".
	        while(!existing.add(name)){
	            name = seed + " (" + i + ")";
	            i++;
	        }

	        action.setTechnicalDescription( name );
	    }
	}
}
