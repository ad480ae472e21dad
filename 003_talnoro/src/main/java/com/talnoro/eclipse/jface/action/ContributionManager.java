package com.talnoro.eclipse.jface.action;

public class ContributionManager {
}
