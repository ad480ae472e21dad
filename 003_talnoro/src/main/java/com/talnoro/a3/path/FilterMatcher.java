package com.talnoro.a3.path;

public class FilterMatcher {
}
