/*
 * Makes a registered legacy function callable from script. Each script argument is turned into a
 * legacy expression: strings become Constant expressions, and any other value is wrapped to return
 * itself. The named function is then built from these and evaluated against the test context. A
 * string result is converted back to a plain value before it returns to the script.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.expressions.Constant;
import com.talnoro.ghTester.expressions.EvalUtils;
import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.runtime.TestContext;

import java.util.Arrays;
import java.util.Vector;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * This wraps around the arguments and the legacy function as prepared for evaluation within the ECMAScript.
 */
public class ECMALegacyFunctionWrapper extends BaseFunction {

    private final String functionName;
    private final TestContext testContext;

    public ECMALegacyFunctionWrapper(String functionName, TestContext testContext) {
        this.functionName = functionName;
        this.testContext = testContext;
    }

    @Override
    public Object call(Context ecmaContext, Scriptable scope, Scriptable thisObj, Object[] objects) {
        Vector<Object> params = new Vector<>(objects.length);
        for (Object param : objects) {
            Object convertedParam;
            
            if (param instanceof String) {
                convertedParam = new Constant().create(0, new Vector(Arrays.asList(param)));
            } else {
                // force any Number values that hold a whole number to be Integers
                if (param instanceof Number) {
                    Number number = (Number) param;
                    // Script numbers usually arrive as Double, so whole values are narrowed: 3.0
                    // becomes Integer 3, while 2.5 stays a Double.
                    if (isInteger(number)) {
                        param = number.intValue();
                    }
                }

                convertedParam = new ECMALegacyFunctionParameterWrapper(param);
            }
            
            params.add(convertedParam);
        }
        
        // Function.create builds the function each time it is called, so every call gets its own
        // expression.
        Function function = Function.create(functionName, params);
        Object result = function.evaluate(testContext);
        
        if (EvalUtils.isString(result)) {
            result = EvalUtils.getString(result);
        }

        return result;
    }

    private boolean isInteger(Number number) {
        // A Double beyond int range fails this test because intValue saturates; for example, 3e10
        // gives 2147483647, which differs, so the value stays a Double.
        if (number.intValue() == number.doubleValue()) {
            return true;
        }
        return false;
    }

}
