/*
 * Tells Saxon which class handles each element of this extension: param maps to ParameterElement,
 * function maps to FunctionElement, and any other local name gives null.
 */
package com.talnoro.ghTester.functions.extensions;

import net.sf.saxon.style.ExtensionElementFactory;

public class FunctionElementFactory implements ExtensionElementFactory {
    public static final String URL_MASK = "http://www.vendor.example/functions";
    public static final String URL = "java:/com.talnoro.ghTester.functions.extensions.FunctionElementFactory";

    /*
     * (non-Javadoc)
     * 
     * @see net.sf.saxon.style.ExtensionElementFactory#getExtensionClass(java.lang.String)
     */
    public Class getExtensionClass(String localClassName) {
        if (localClassName.equals("param")) {
            return ParameterElement.class;
        } else if (localClassName.equals("function")) { //$NON-NLS-1$
            return FunctionElement.class;
        }
        return null;
    }

}
