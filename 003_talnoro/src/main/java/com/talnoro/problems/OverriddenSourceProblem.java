package com.talnoro.problems;

public class OverriddenSourceProblem {
}
