package com.talnoro.fieldactions;

public class FilterActionProcessor {
}

