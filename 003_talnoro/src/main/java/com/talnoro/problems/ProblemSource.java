package com.talnoro.problems;

public interface ProblemSource {
}
