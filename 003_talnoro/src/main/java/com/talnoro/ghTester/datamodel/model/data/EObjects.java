/*
 * Builds a readable dump of an EObject as ClassName:{feature=value, ...}, walking all structural
 * features and descending into referenced objects and collections. A depth-first path of objects,
 * held by identity, stops cycles: a value already on the current chain prints as #ancestor instead
 * of recursing.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class EObjects {
    /**
     * Maps an EClass to its name; EObjectResolvers uses it to index classes by name for string
     * lookup.
     */
    static final Function<EClass, String> ECLASS_NAME = new Function<EClass, String>() {
        @Override
        public String apply(final EClass from) {
            return from.getName();
        }
    };

    /**
     * Example: if A.child is B and B.parent is A, each with only that feature, the output is
     * A:{child={B:{parent={#ancestor}}}}.
     */
    private static void toString(final Set<EObject> path, final EObject self, final StringBuilder sb) {
        sb.append(self.eClass().getName());
        sb.append(':');
        sb.append('{');
        for (EStructuralFeature feature : self.eClass().getEAllStructuralFeatures()) {
            // Reads with resolve false; on EObjectDataImpl this still stores an empty list for an
            // unset many-valued feature, which the next check skips.
            Object value = self.eGet(feature, false);
            if (value != null && !(value instanceof Collection<?> && ((Collection<?>) value).isEmpty())) {
                sb.append(feature.getName());
                sb.append('=');
                if (value instanceof EObject) {
                    sb.append('{');
                    if (path.add((EObject) value)) {
                        toString(path, (EObject) value, sb);
                        // Removing the object after the recursion limits the check to ancestors,
                        // so the same object reached through two sibling features is printed in
                        // full both times.
                        path.remove(value);
                    } else {
                        sb.append("#ancestor");
                    }
                    sb.append('}');
                } else if (value instanceof Collection<?>) {
                    // Elements are printed through the same path so a reference back to an
                    // ancestor prints as "#ancestor".
                    sb.append('[');
                    String separator = "";
                    for (Object element : (Collection<?>) value) {
                        sb.append(separator);
                        separator = ", ";
                        if (element instanceof EObject) {
                            if (path.add((EObject) element)) {
                                toString(path, (EObject) element, sb);
                                path.remove(element);
                            } else {
                                sb.append("#ancestor");
                            }
                        } else {
                            sb.append(element);
                        }
                    }
                    sb.append(']');
                } else {
                    sb.append(value);
                }
            }
            sb.append(", ");
        }
        // Drops the separator appended after the last feature.
        sb.setLength(sb.length() - ", ".length());
        sb.append('}');
    }

    public static String toString(EObject obj) {
        final StringBuilder sb = new StringBuilder();
        final Set<EObject> path = GeneralUtils.createIdentityHashSet();
        // Seeding the root means a direct reference back to it prints as #ancestor.
        path.add(obj);
        toString(path, obj, sb);
        return sb.toString();
    }

}
