package com.talnoro.fieldactions;

public abstract class AbstractActionResultCollection implements ActionResultCollection {
}

