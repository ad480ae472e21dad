package com.talnoro.eclipse.jface.action;

public interface IMenuManager {
}
