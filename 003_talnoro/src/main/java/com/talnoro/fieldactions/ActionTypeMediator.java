package com.talnoro.fieldactions;

public interface ActionTypeMediator {
}

