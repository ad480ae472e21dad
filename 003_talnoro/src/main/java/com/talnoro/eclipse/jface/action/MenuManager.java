package com.talnoro.eclipse.jface.action;

public abstract class MenuManager {
}
