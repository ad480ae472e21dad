/*
 * Role name keys; RoleAwareSupport.load skips persisted roles named SMB_STRING.
 */
package com.talnoro.ghTester.architectureschool.role.model;

public interface RoleConstants {

    static public final String SMB_STRING = "smb";
    static public final String SSH_STRING = "ssh";

}
