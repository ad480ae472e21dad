/*
 * Builds Ecore model elements (classes, string-typed attributes and typed references), maps a
 * Cardinality onto lower and upper bounds, and reads or stores a per-attribute regular-expression
 * pattern. The pattern is kept in the details map of an annotation whose source is the constant
 * below. Each create method sets the name and bounds before the type, and returns the element
 * without attaching it to any class.
 */
package com.talnoro.ghTester.datamodel.model;

import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public class ECoreUtils
{
    /**
     * Attributes always get the Ecore string type; only the name and the bounds vary.
     */
    public static  EAttribute createEAttribute(String name, final Cardinality cardinality)
    {
        EAttribute attr = EcoreFactory.eINSTANCE.createEAttribute();
        attr.setName(name);
        setCardinality(attr, cardinality);
        attr.setEType(EcorePackage.eINSTANCE.getEString());
        return attr;
    }
    public static  EReference createEReference(String name, EClass type, final Cardinality cardinality)
    {
        EReference attr = EcoreFactory.eINSTANCE.createEReference();
        attr.setName(name);
        setCardinality(attr, cardinality);
        attr.setEType(type);
        return attr;
    }
    public static  EClass createEClass(String name)
    {
        EClass clazz = EcoreFactory.eINSTANCE.createEClass();
        clazz.setName(name);
        return clazz;
    }
    /**
     * A null cardinality leaves the feature's existing bounds untouched. Example: ONE_PLUS gives
     * lower bound 1 and upper bound UNBOUNDED_MULTIPLICITY (-1), which is the value the index code
     * tests for when it treats a reference as a list.
     */
    public static void setCardinality(final EStructuralFeature attr, final Cardinality cardinality)
    {
        if(cardinality != null)
        {
            switch(cardinality)
            {
            case ONE:
                attr.setLowerBound(1);
                attr.setUpperBound(1);
                break;
            case MAYBE_ONE:
                attr.setLowerBound(0);
                attr.setUpperBound(1);
                break;
            case ONE_PLUS:
                attr.setLowerBound(1);
                attr.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
                break;
            case ANY:
                attr.setLowerBound(0);
                attr.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
                break;
            }
        }
    }
    public static final String CUSTOM_ATTRIBUTES_URI = "http://greenhat.com/datamodel/hints";
    public static final String CUSTOM_ATTRIBUTES_RESTRICTION_PATTERN = "pattern";


    /**
     * Returns null when the attribute has no annotation with this source, or when that annotation
     * has no pattern entry.
     */
    public static String getRegexForId(final EAttribute attribute)
    {
        EAnnotation annon = attribute.getEAnnotation(CUSTOM_ATTRIBUTES_URI);
        if (annon != null) {
            return annon.getDetails().get(CUSTOM_ATTRIBUTES_RESTRICTION_PATTERN);
        }
        return null;
    }

    /**
     * A non-null regex creates and attaches the annotation on first use. A null regex only removes
     * the pattern entry, so the annotation stays on the attribute, possibly empty.
     */
    public static void setRegexForId(final EAttribute attribute, final String regex)
    {
        EAnnotation metadataAnnotation = attribute.getEAnnotation(CUSTOM_ATTRIBUTES_URI);
        if (regex != null) {
            if( metadataAnnotation == null)
            {
                metadataAnnotation = EcoreFactory.eINSTANCE.createEAnnotation();
                metadataAnnotation.setSource(CUSTOM_ATTRIBUTES_URI);
                attribute.getEAnnotations().add(metadataAnnotation);
            }
            metadataAnnotation.getDetails().put(CUSTOM_ATTRIBUTES_RESTRICTION_PATTERN, regex);
        }
        else if ( metadataAnnotation != null )
        {
            metadataAnnotation.getDetails().remove(CUSTOM_ATTRIBUTES_RESTRICTION_PATTERN);
        }
    }
}
