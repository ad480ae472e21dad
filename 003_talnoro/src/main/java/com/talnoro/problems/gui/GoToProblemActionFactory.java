package com.talnoro.problems.gui;

import com.talnoro.problems.ProblemSource;

import javax.swing.Action;

/** Gives the action that takes the user to where a problem is, or null where there is none. */
public interface GoToProblemActionFactory {

	Action getGoToAction(ProblemSource problemSource);
}
