package com.talnoro.problems;

public interface Problem {
}
