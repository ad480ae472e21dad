package com.talnoro.tags.gui.components;

public class TagComponentProvider {
}

