package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.datamodel.model.data.EObject;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.StringUtils;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ECoreObjectUtils {

    static String getNameForEClass(MessageFieldNode node) {
        return getNameForEClass(MessageFieldNodes.getNamesToRoot(node).iterator());
    }

    /**
     * @param reversePath the path to root
     * @return the name for an entity class
     */
    public static String getNameForEClass(Iterator<String> reversePath) {
        // Takes the first non-empty name in reversePath, or "root" if there is none, and always
        // appends "Type".
        final String name = StringUtils.firstUpperCase(getRawNameForEObject(reversePath));
        return name + "Type";
    }

    /**
     * @param reversePath the path to root
     * @return the name for an attribute or reference
     */
    public static String getNameForEStructuralFeature(Iterator<String> reversePath) {
        final String name = getRawNameForEObject(reversePath);
        return StringUtils.firstLowerCase(name);
    }

    /**
     * @param target node pointed to by the {@link EReference} or {@link EAttribute}
     * @param card cardinality of the reference or {@code null} for attribute
     * @return the name for an attribute or reference
     */
    static String getNameForEStructuralFeature(MessageFieldNode target, Cardinality card) {
        String name = getNameForEStructuralFeature(MessageFieldNodes.getNamesToRoot(target).iterator());
        // A null cardinality means an attribute, which is never pluralised.
        if (card != null && card.many()) {
            name = StringUtils.plural(name);
        }
        return name;
    }

    private static String getRawNameForEObject(Iterator<String> reversePath) {
        // Consumes the iterator up to the first non-empty name; empty names are skipped.
        for (String name : Iterables.once(reversePath)) {
            if (org.apache.commons.lang.StringUtils.isNotEmpty(name)) {
                return makeSafeForECore(name);
            }
        }
        return "root";
    }

    /**
     * Removes invalid characters from EObject names. This currently means any characters before a colon (e.g. Element Namespace
     * prefix) and all otherwise invalid Java characters.
     * @param name the name to make safe
     * @return a valid name for an Ecore attribute, reference or class
     */
    static String makeSafeForECore(String name) {
        // Only the text after the first colon is kept: "ns:item" becomes "item", and "ns:" becomes
        // empty.
        final int colon = name.indexOf(":");
        if (colon != -1) {
            name = name.substring(colon + 1);
        }

        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < sb.length(); i++) {
            // Index 0 is never deleted. An invalid first character gets '_' in front and is then
            // checked again at index 1, so "-x" becomes "_-x", then "_x".
            if (i == 0 || Character.isJavaIdentifierPart(sb.charAt(i))) {
                if ((i == 0) && !Character.isJavaIdentifierStart(sb.charAt(0))) {
                    sb.insert(0, '_');
                }
            } else {
                sb.deleteCharAt(i);
                // Step back so the character shifted into position i is checked too.
                i--;
            }
        }
        return sb.toString();
    }

    /**
     * Covers all 4 cases: 1). single valued attribute; ensures the object does not already have a value set before setting.
     * 2). single valued reference; simply sets the value. 3). multi valued attribute; simply adds to the collection
     * 4). multi valued reference; simply adds to the collection
     * @param target target EObject
     * @param feature the referenced feature
     * @param value the value to set
     */
    @SuppressWarnings("unchecked")
    static void eSet(EObject target, EStructuralFeature feature, Object value) {
        // -1 is EMF's unbounded upper bound; only such features are handled as collections.
        if (feature.getUpperBound() == -1) {
            // case 3 and 4
            ((Collection<Object>) target.eGet(feature)).add(value);
        } else {
            // cases 1 and 2
            if (target.eIsSet(feature) && !(feature instanceof EReference)) {
                // For a single-valued attribute the first value wins and later ones are ignored;
                // single references are overwritten.
                return;
            }
            target.eSet(feature, value);
        }
    }

}
