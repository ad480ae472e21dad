/*
 * Tag-name suffix strings shared as interface constants; each is implicitly public, static and
 * final.
 */
package com.talnoro.ghTester.datamodel.model.data;

public interface Constants {
    String TAG_NAME_ID_SUFFIX = "ID";

    String TAG_NAME_EXISTS_SUFFIX = "EXISTS";

    String TAG_NAME_INSERT_SUFFIX = "INSERT";

    String TAG_NAME_DELETE_SUFFIX = "DELETE";

    String TAG_NAME_CLEAR_SUFFIX = "CLEAR";
}
