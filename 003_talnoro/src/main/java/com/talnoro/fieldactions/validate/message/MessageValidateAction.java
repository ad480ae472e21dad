package com.talnoro.fieldactions.validate.message;

public class MessageValidateAction extends com.talnoro.fieldactions.FieldAction {
}

