package com.talnoro.tags.system;

public abstract class SystemVariable {
}

