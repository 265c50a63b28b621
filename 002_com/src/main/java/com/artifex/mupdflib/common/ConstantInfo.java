/*
 * Shared string keys used to pass a file name, a core and search content between components.
 */
package com.artifex.mupdflib.common;

public class ConstantInfo {

    public static final String INTENT_FILENAME = "filename";

    public static final String INTENT_SEARCH_CORE_KEY = "core";

    public static final String INTENT_SEARCH_KEY = "search_content";
}
