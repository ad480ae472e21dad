package com.talnoro.problems;

public class ProblemsModel {
}
