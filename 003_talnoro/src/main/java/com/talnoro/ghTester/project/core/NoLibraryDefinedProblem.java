/*
 * Reports, as a warning, that no jar files have been defined, wrapping the description in a source
 * object.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;

import java.text.MessageFormat;

public class NoLibraryDefinedProblem extends AbstractProblem {

    public NoLibraryDefinedProblem(String id, String description) {
        // The localized message is filled with the description and then suffixed with the literal
        // text " plug-in".
        super(new NoLibraryDefinedProblemSource(id, description), MessageFormat.format(GHMessages.NoLibraryDefinedProblem_noJarHaveBeenDefined, description) + " plug-in", Problem.WARNING);
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public String getTypeDescription() {
        return GHMessages.NoLibraryDefinedProblem_noJarFilesDefined;
    }

}
