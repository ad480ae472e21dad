/*
 * Serves both as the registry prototype for an expression function, read from an Eclipse
 * configuration element, and as the base class for parsed function nodes. The static create looks
 * up the prototype by name, checks the parameter count and instantiates the functionClass through
 * newFactory. It then asks that instance to build the node from the parameters and copies the
 * prototype's name, syntax and limits onto the result. Subclasses override evaluate and create,
 * and writeToConsole reports to the test console.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.utils.StringUtils;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class Function implements ExpressionParser.ExpressionToken {

    private static final String FUNCTION_CLASS_ATTR = "functionClass"; //$NON-NLS-1$

    /**
     * These final fields have constant initializers, so they can serve as case labels in the
     * switch in writeToConsole.
     */
    protected final int LOG_INFO = 0;

    protected final int LOG_ERROR = 1;

    protected final int LOG_SUCCESS = 2;

	/**
	 * Used as a maximum parameter count, this value lifts the upper limit.
	 */
	public static final int NO_MAX = -1;

	/**
	 * The minimum number of parameters allowed by this function.
	 */
	private int m_minParams;

	/**
	 * The maximum number of paramters allowed by this function.
	 */
	private int m_maxParams;

	private String	m_name;

	private String	m_displayName	= ""; //$NON-NLS-1$

	private String	m_syntax;

    /**
     * Set only by the configuration-element constructor and required by newFactory.
     */
    private IConfigurationElement element;

	protected Function() {
	}

	Function(IConfigurationElement element) {
        this.element = element;
        m_name = element.getAttribute("name"); //$NON-NLS-1$
        m_displayName = element.getAttribute("displayName"); //$NON-NLS-1$
        m_syntax = element.getAttribute("syntax"); //$NON-NLS-1$
        // The value 0 is the default handed to convertStringToInt. If a declaration ends up with a
        // maximum of 0, only calls with no parameters pass the count check in create.
        m_minParams = StringUtils.convertStringToInt(element.getAttribute("minParameters"), 0); //$NON-NLS-1$
        m_maxParams = StringUtils.convertStringToInt(element.getAttribute("maxParameters"), 0); //$NON-NLS-1$
    }

    public Object evaluate(Object data) {
        throw new UnsupportedOperationException("The method 'evaluate' should be overridden and implemented by subclasses of Function."); //$NON-NLS-1$
    }

    public Function create(int size, Vector parameters) {
        throw new UnsupportedOperationException("The method 'create' should be overridden and implemented by subclasses of Function."); //$NON-NLS-1$
    }

    Function newFactory() throws UnsupportedFunctionException {
        try {
            X_validateEvaluationClassAttribute();

            // The extension registry instantiates the class named by functionClass; that instance
            // acts as a factory whose create builds the real node.
            return (Function) element.createExecutableExtension(FUNCTION_CLASS_ATTR);

        } catch (final CoreException e) {
            // An UnsupportedFunctionException thrown during instantiation arrives wrapped as the
            // cause and is rethrown unwrapped. Any other CoreException becomes a RuntimeException.
            if (e.getCause() instanceof UnsupportedFunctionException) {
                throw (UnsupportedFunctionException) e.getCause();
            }
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void X_validateEvaluationClassAttribute() {
        // Checked before instantiation so that a blank attribute gives a clear
        // IllegalArgumentException, which the CoreException handler does not catch.
        if (StringUtils.isBlankOrNull(element.getAttribute(FUNCTION_CLASS_ATTR))) {
            throw new IllegalArgumentException("The attribute " + FUNCTION_CLASS_ATTR + " is required.");
        }
    }

	public String evaluateAsString(Object data) {
		Object evaluate = evaluate(data);
		// A null result stays null instead of becoming the text null.
		if (evaluate == null) {
			return null;
		}
		return evaluate.toString();
	}

	/**
	 * Creates a new function with the given name.
	 * 
	 * @param name
	 * @return
	 */
	public static Function create(String name, Vector<Object> params) throws ParseException {
		int numParams = params.size();

		Function function = FunctionExtensionPointRegistry.getInstance().getFunction(name);
		if (function == null) {
			throw new ParseException("Could not identify function " + name);
        }

        // With a minimum of 1 and a maximum of 2, three parameters fail; with a maximum of NO_MAX,
        // any count from 1 up passes.
        if (numParams >= function.getMinParameters() && (numParams <= function.getMaxParameters() || function.getMaxParameters() == NO_MAX)) {
            final Function result = function.newFactory().create(numParams, params);
            // Metadata is copied from the registry prototype, overwriting whatever the subclass's
            // create set.
            result.m_minParams = function.m_minParams;
            result.m_maxParams = function.m_maxParams;
            result.m_name = function.m_name;
            result.m_displayName = function.m_displayName;
            result.m_syntax = function.m_syntax;
            return result;
        }

        throw new ParseException("Incorrect number of params for function: "
                + function.getSyntax());
	}

	@Override
	public String toString() {
		return getName()!=null ? getName() : getDisplayName();
	}

	public String getSyntax() {
		return m_syntax;
	}

	public String getName() {
		return m_name;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public int getMinParameters() {
		return m_minParams;
	}

	public int getMaxParameters() {
		return m_maxParams;
	}
    
    /**
     * This method can be used to display any important information about
     * a function to the user -- but only when running inside UBT.
     * @param data The current data
     * @param level This should be one of <code>LOG_INFO</code>, <code>LOG_ERROR</code> or <code>LOG_SUCCESS</code>
     * @param text The text to write to the UBT console
     */
    protected void writeToConsole( Object data, int level, String text ){
	// Outside a TestContext nothing is written.
	if (data instanceof TestContext) {
	    ConsoleEventType consoleLevel;
	    switch (level) {
	    case LOG_INFO:
		consoleLevel = ConsoleEventType.INFORMATION;
		break;
	    case LOG_ERROR:
		consoleLevel = ConsoleEventType.ERROR;
		break;
	    case LOG_SUCCESS:
		consoleLevel = ConsoleEventType.SUCCESS;
		break;
	    // An unrecognised level is shown as information.
	    default:
		consoleLevel = ConsoleEventType.INFORMATION;
		break;
	    }
	    TestContext testContext = (TestContext) data;
	    testContext.getConsoleWriter().writeToConsole(
		    ConsoleEventFactory.newInstance(
			    consoleLevel, text));

	}
    }
}
