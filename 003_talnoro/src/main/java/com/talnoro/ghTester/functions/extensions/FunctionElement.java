/*
 * Saxon extension instruction that calls a named test function from a stylesheet.
 * prepareAttributes reads the function name and any argument attributes, and validate type-checks
 * them. compile turns those arguments, or the element's param and nested function children, into a
 * FunctionExpression. At run time that expression builds a call string such as name("a","b"). It
 * evaluates the string against the test context held in a stylesheet parameter and returns the
 * result as a text node.
 */
package com.talnoro.ghTester.functions.extensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.SimpleExpression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.om.Axis;
import net.sf.saxon.om.AxisIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Orphan;
import net.sf.saxon.style.ExtensionInstruction;
import net.sf.saxon.style.XSLFallback;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;

public class FunctionElement extends ExtensionInstruction {

    /**
     * Key of the stylesheet parameter holding the test context
     */
    public static String GREEN_HAT_CONTEXT = "greenhat.test.context"; //$NON-NLS-1$

    /**
     * The function name attribute
     */
    private Expression m_name;

    /**
     * The arguments
     */
    private HashMap<String, Expression> m_arguments = new HashMap<String, Expression>();
    /**
     * Keeps the argument attribute names in document order, because the HashMap that holds their
     * expressions has no order.
     */
    private ArrayList<String> m_argumentsOrder = new ArrayList<String>();

    /*
     * (non-Javadoc)
     * 
     * @see net.sf.saxon.style.StyleElement#prepareAttributes()
     */
    @Override
    public void prepareAttributes() throws XPathException {
        int attrbiuteLength = attributeList.getLength();

        // The count includes the name attribute, so more than one attribute means at least one
        // argument attribute. Argument attributes and child elements can't be mixed.
        if (attrbiuteLength > 1 && hasChildNodes()) {
            compileError("A function must contain either a list of argument attributes or children elements."); //$NON-NLS-1$
        }

        for (int i = 0; i < attrbiuteLength; i++) {
            String attribute = attributeList.getLocalName(i);
            if (attribute.equals("name")) { //$NON-NLS-1$
                // The name is an attribute value template, so it can contain {...} parts worked
                // out at run time. Argument values below are plain XPath expressions.
                m_name = makeAttributeValueTemplate(attributeList.getValue(i).trim());
            } else {
                // Assume it is a argument attribute
                m_argumentsOrder.add(attribute);
                m_arguments.put(attribute, makeExpression(attributeList.getValue(i).trim()));
            }
        }
        // Checked after the loop, so the name attribute may appear in any position.
        if (m_name == null) {
            reportAbsence("name"); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.sf.saxon.style.StyleElement#validate()
     */
    @Override
    public void validate() throws XPathException {
    	super.validate();
    	
    	m_name = typeCheck("name", m_name); //$NON-NLS-1$

        Set<String> keys = m_arguments.keySet();
        for (String key : keys) {
            // Putting new values under existing keys leaves the key set unchanged, so the
            // iteration stays valid.
            m_arguments.put(key, typeCheck(key, m_arguments.get(key)));
        }
    }

    @Override
    public Expression compile(Executable executable) throws XPathException {

        FunctionExpression func = new FunctionExpression(m_name);

        // Argument attributes take precedence over children: the child branch runs only when there
        // are none. Each argument is atomized so that a plain value reaches the call.
        if (m_arguments.size() > 0) {
            ArrayList<Expression> args = new ArrayList<Expression>(m_arguments.values());
            Expression[] expressions = new Expression[args.size()];
            for (int i = 0; i < m_argumentsOrder.size(); i++) {
                expressions[i] = new Atomizer(m_arguments.get(m_argumentsOrder.get(i)), getStaticContext().getConfiguration());
            }
            func.setArguments(expressions);
        } else {
            AxisIterator children = iterateAxis(Axis.CHILD);
            ArrayList<Expression> subExpression = new ArrayList<Expression>();

            while (true) {
                // next() returns null once the children are used up, which ends the loop.
                NodeInfo child = (NodeInfo) children.next();
                if (child == null) {
                    break;
                }

                if (child instanceof ParameterElement) {
                    subExpression.add(new Atomizer(((ParameterElement) child).compile(executable), getStaticContext().getConfiguration()));
                } else if (child instanceof FunctionElement) {
                    // Nested functions are not atomized; their FunctionExpression already yields a
                    // text node, and its string becomes this call's argument.
                    subExpression.add(((FunctionElement) child).compile(executable));
                } else if (child instanceof XSLFallback) {
                    // Fallback children add no argument.
                    continue;
                } else {
                    compileError("A ghTester:function element can only have ghTester:param, ghTester:function or fallback children."); //$NON-NLS-1$
                }
            }

            Expression[] expressions = new Expression[subExpression.size()];
            for (int i = 0; i < subExpression.size(); i++) {
                expressions[i] = subExpression.get(i);
            }
            func.setArguments(expressions);
        }

        return func;
    }

    private class FunctionExpression extends SimpleExpression {

        private Expression m_functionName;

        public FunctionExpression(Expression functionName) {
            m_functionName = functionName;
        }

        @Override
        public int getImplementationMethod() {
            return Expression.EVALUATE_METHOD;
        }

        @Override
        public Item evaluateItem(XPathContext context) throws XPathException {

            // Example: name "add" with argument values 1 and x"y builds add("1","x\"y") before
            // evaluation.
            StringBuffer buff = new StringBuffer();

            buff.append(m_functionName.evaluateAsString(context));
            buff.append('(');

            for (int i = 0; i < arguments.length; i++) {
                Expression subExpression = arguments[i];
                Item item = subExpression.evaluateItem(context);

                String val;
                // An argument with no item leaves an empty, unquoted slot, as in f(,"x"). Any
                // other value is trimmed, its backslashes and double quotes escaped, and wrapped
                // in double quotes.
                if (item == null) {
                    val = ""; //$NON-NLS-1$
                } else {
                val = item.getStringValue().trim();
                val = 
                	new StringBuilder().
                	append('"').
                	append(val.replace("\\", "\\\\").replace("\"", "\\\"")).
                	append('"').
                toString();
                }
                
                buff.append(val);
                if (i != arguments.length - 1) {
                    buff.append(',');
                }
            }

            buff.append(')');

            String expression = buff.toString();
            com.talnoro.ghTester.expressions.Expression expr = new com.talnoro.ghTester.expressions.Expression(expression);
            // The test context is the stylesheet parameter stored under GREEN_HAT_CONTEXT. A null
            // result becomes an empty string.
            Object result = expr.evaluate(context.getController().getParameter(GREEN_HAT_CONTEXT));
            String expressionResult = "";
            if (result != null) {
                expressionResult = result.toString();
            }
            // The result is wrapped as a text node with no parent, so it can be returned as a
            // single XSLT item.
            Orphan o = new Orphan(context.getController().getConfiguration());
            o.setNodeKind(Type.TEXT);
            o.setStringValue(expressionResult);
            return o;
        }
    }
}
