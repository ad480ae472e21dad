package com.talnoro.ghTester.compilation.sequences;

import com.talnoro.ghTester.gui.CompileContext;

/**
 * Creates compile contexts.
 *
 */
public interface CompileContextFactory {

    /**
     * @return a new {@link CompileContext}.
     */
    CompileContext createCompileContext();

}
