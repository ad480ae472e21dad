package com.talnoro.ghTester.expressions;

import com.talnoro.utils.StringUtils;

import java.text.MessageFormat;

/**
 *
 * An exception that is thrown when a function is used in a context where it cannot be executed.
 *
 *
 */
public class UnsupportedFunctionContextException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Function source;

    public UnsupportedFunctionContextException(Function source) {
        super(createMessage(source));
        this.source = source;
    }

    private static String createMessage(Function source) {
        String functionName = source.getName();

        // Falls back to the class's simple name, so the message always names something.
        if (StringUtils.isBlankOrNull(functionName)) {
            functionName = source.getClass().getSimpleName();
        }

        // The pattern has no apostrophes, so the double quotes stay literal, e.g. The function
        // "foo" cannot be used in this context.
        return MessageFormat.format("The function \"{0}\" cannot be used in this context", functionName);
    }

    public Function getSource() {
        return source;
    }
}
