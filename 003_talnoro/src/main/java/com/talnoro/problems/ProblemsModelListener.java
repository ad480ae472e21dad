package com.talnoro.problems;

public interface ProblemsModelListener {
}
