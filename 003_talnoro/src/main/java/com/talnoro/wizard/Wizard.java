package com.talnoro.wizard;

public abstract class Wizard {
}
