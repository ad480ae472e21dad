/*
 * Declares a single callback for selecting one given application item.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

public interface ApplicationItemSelector {

    void selectApplicationItem(IApplicationItem component);

}
