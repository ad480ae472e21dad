/*
 * Gives a command its console and typed lookup of option values by id.
 */
package com.talnoro.ghTester.commandline.api;

import com.talnoro.common.commandline.Console;

public interface Services {

    Console getConsole();
    <T> T getOption( String id, Class<T>  type) ;
}
