package com.talnoro.fieldactions.validate.contract;

public class ContractValidateAction extends com.talnoro.fieldactions.FieldAction {
}

