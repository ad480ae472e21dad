package com.talnoro.a3.path;

public class ContextAwareNameProvider implements NameProvider {
}
