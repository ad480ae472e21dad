/*
 * Tests ancestry by walking parent links upward and collects descendants by walking child links
 * downward, for any node type whose HierarchyNode parameter is itself.
 */
package com.talnoro.ghTester;

import java.util.Collection;
import java.util.HashSet;

public class HierarchyNodeUtils
{
    /**
     * Strict test: starting from the parent means a node is not its own descendant; if B's parent
     * is A, (B, A) is true but (A, A) is false.
     */
    public static <T extends HierarchyNode<T>> boolean isDescendant(T younger, T older)
    {
        if(younger == null || older == null)
        {
            return false;
        }

        return isDescendantOrSelf(younger.getParent(), older);
    }

    public static <T extends HierarchyNode<T>> boolean isDescendantOrSelf(T younger, T older)
    {
        if(younger == null || older == null)
        {
            return false;
        }
        else if(younger.equals(older))
        {
            return true;
        }

        // The recursion ends with false when it passes the root, whose parent is null.
        return isDescendantOrSelf(younger.getParent(), older);
    }


    public static <T extends HierarchyNode<T>> Collection<T> getDescendant(T node) {
        // The set drops any node reached twice, and the starting node itself is never added.
        Collection<T> descendants = new HashSet<T>(); 
        for (T child : node.getChildren()) {
            X_walk(child, descendants);
        }
        return descendants;
    }
    
    
    private static <T extends HierarchyNode<T>> void X_walk(T node, Collection<T> descendants) {
        descendants.add(node);
        for (T child : node.getChildren()) {
            X_walk(child, descendants);
        }
    }
}
