/*
 * Gives actions technical descriptions that do not clash with names already present in a test
 * tree. It walks the tree depth-first from the root, collecting the technical description of every
 * TestNodeResource it finds while skipping the actions being renamed. Each action then takes
 * either its generated seed name or the first numbered variant that is still free.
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

public class UniqueActionNameGenerator {

    private final TestNode root;

    public UniqueActionNameGenerator(TestNode root) {
        this.root = root;
    }

    /**
     * Recursive walk that adds names to the set; excludes keeps the actions being renamed from
     * blocking their own current names.
     */
    private void findExistingNames(Set<? super String> names, TestNode visited, Collection<ActionDefinition> excludes) {
        if (visited == null)
            return;

        if (visited.getResource() instanceof TestNodeResource) {
            TestNodeResource resource = visited.getResource();
            if (!excludes.contains(resource))
                names.add(resource.getTechnicalDescription());
        }
        if (visited.getChildCount() > 0) {
            Enumeration<TestNode> e = visited.getChildren();
            while (e.hasMoreElements()) {
                findExistingNames(names, e.nextElement(), excludes);
            }
        }
    }

    public void setUniqueName(ActionDefinition action) {
        // A null action becomes an empty list, so nothing is renamed.
        setUniqueName(action == null ? Collections.<ActionDefinition> emptyList() : Collections.singletonList(action));
    }

    public void setUniqueName(Collection<ActionDefinition> actions) {
        Set<String> existing = new HashSet<String>();
        findExistingNames(existing, root, GeneralUtils.createIdentityHashSet(actions));

        for (ActionDefinition action : actions) {
            String seed = action.generateTechnicalDescription();
            String name = seed;
            int i = 2;

            // Set.add returns false for a name that is already taken. For example, with "Send" and
            // "Send (2)" taken, the loop tries "Send" and then "Send (2)" and settles on "Send
            // (3)". The chosen name is added to the set, so two actions in the same batch with the
            // same seed also end up with different names.
            while(!existing.add(name)) {
                name = seed + " (" + i + ")";
                i++;
            }

            action.setTechnicalDescription(name);
        }
    }
}
