package com.talnoro.appfactory.messages;

/**
 * Asks an application to resume its work.
 */
public class ResumeApplicationRequest {
}
