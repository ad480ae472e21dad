package com.talnoro.a3.a3core;

public abstract class A3GUIFactory {
}
