package com.talnoro.fieldactions.validate.messageTag;

public class MessageValidateTagAction extends com.talnoro.fieldactions.FieldAction {
}

