/*
 * Checks an iterate action's two optional timeout settings before compilation. A compile error is
 * added for each enabled setting whose value is neither a tagged expression nor a number greater
 * than zero.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;

public class IteratorCompilationUtils {
    /**
     * @return true if errors were encountered
     */
    public static boolean addTimeoutValidationErrors(EditableResource src, CompileContext context, IterateActionParameter parameters) {
        boolean ret = false;
        // Each value is checked only when its own flag is set, so both errors can be reported
        // together.
        if (parameters.isV5useMaxIterationTime()) {
            String maxIterationTime = parameters.getV5maxIterationTime();
            if(X_isValidDouble(maxIterationTime)==false) {
                context.addCompileError(src, MessageFormat.format(GHMessages.IteratorCompilationUtils_invalidMaxIterationTime, maxIterationTime));
                ret = true;
            }
        }

        if (parameters.isV5useMaxTotalIterationTime()) {
            String maxTotalIterationTime = parameters.getV5maxTotalIterationTime();
            if(X_isValidDouble(maxTotalIterationTime)==false) {
                context.addCompileError(src, MessageFormat.format(GHMessages.IteratorCompilationUtils_invalidMaxTotalIterationTime, maxTotalIterationTime));
                ret = true;
            }
        }
            
        return ret;
    }
    
    /**
     * For example "2.5" and "${t}"-style tagged text pass, while "0", "-1" and "abc" fail; text
     * containing tags is accepted without being parsed.
     */
    private static boolean X_isValidDouble(String val) {
        try {
            if(TagUtils.containsTags(val)) {
                return true;
            }
            
            double d = Double.parseDouble(val);
            if(d <= 0) {
                return false;
            }
            return true;
        }catch(NumberFormatException e) {
            // nothing to do here
        }
        return false;
    }
}
