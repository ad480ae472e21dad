package com.talnoro.fieldactions;

public class MessageActionProcessor {
}

