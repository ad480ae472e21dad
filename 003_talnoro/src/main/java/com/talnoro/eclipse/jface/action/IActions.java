package com.talnoro.eclipse.jface.action;

public final class IActions {
}
