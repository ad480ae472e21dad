package com.talnoro.fieldactions;

public class ActionResultList extends AbstractActionResultCollection {
}

