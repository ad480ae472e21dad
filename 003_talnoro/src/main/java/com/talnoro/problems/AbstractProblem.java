package com.talnoro.problems;

public abstract class AbstractProblem {
}
