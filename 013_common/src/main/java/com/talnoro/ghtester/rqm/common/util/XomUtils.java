package com.talnoro.ghtester.rqm.common.util;

import nu.xom.Element;

public class XomUtils {

    /**
     * Construct an Element of type {name} with the given namespace and text
     * value.
     */
    public static Element createSimpleChild(String name, String namespace, String value) {
        Element e = new Element(name, namespace);
        // The value becomes the new element's only child, as a text node.
        e.appendChild(value);
        return e;
    }
}
