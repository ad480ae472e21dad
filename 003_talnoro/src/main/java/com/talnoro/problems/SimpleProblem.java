package com.talnoro.problems;

public class SimpleProblem {
}
