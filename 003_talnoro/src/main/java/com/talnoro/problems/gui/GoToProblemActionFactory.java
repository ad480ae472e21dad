package com.talnoro.problems.gui;

public interface GoToProblemActionFactory {
}
