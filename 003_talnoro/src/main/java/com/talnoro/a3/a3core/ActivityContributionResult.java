package com.talnoro.a3.a3core;

public class ActivityContributionResult {
}
