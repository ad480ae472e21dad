/*
 * Argument child of a function element. It holds one XPath expression taken from its value
 * attribute, and compile hands that expression back to the parent, which atomizes it.
 */
package com.talnoro.ghTester.functions.extensions;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.om.AttributeCollection;
import net.sf.saxon.style.XSLGeneralVariable;
import net.sf.saxon.trans.XPathException;

public class ParameterElement extends XSLGeneralVariable {

    /**
     * The parameter value
     */
    private Expression m_value;

    /*
     * (non-Javadoc)
     * 
     * @see net.sf.saxon.style.StyleElement#isInstruction()
     */
    @Override
    public boolean isInstruction() {
        // Not an instruction on its own; its value is read only through FunctionElement's compile.
        return false;
    }

    @Override
    public Expression compile(Executable executable) throws XPathException {
        return m_value;
    }

    @Override
    public void prepareAttributes() throws XPathException {
        String valueAtt = null;

        AttributeCollection atts = getAttributeList();
        for (int i = 0; i < atts.getLength(); i++) {
            String localName = atts.getLocalName(i);
             if (localName.equals("value")) { //$NON-NLS-1$
                valueAtt = atts.getValue(i).trim();
            } else {
                // Any attribute other than value is passed to checkUnknownAttribute.
                checkUnknownAttribute(atts.getNameCode(i));
            }
        }

        // Without a value attribute the absence is reported and m_value stays unset.
        if (valueAtt == null) {
            reportAbsence("value"); //$NON-NLS-1$
        } else {
            m_value = makeExpression(valueAtt);
        }
    }
    
    @Override
    public void validate() throws XPathException {
    	super.validate();
    	
    	m_value = typeCheck("value", m_value); //$NON-NLS-1$
    }
}
