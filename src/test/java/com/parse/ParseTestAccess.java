package com.parse;

/** Lets the tests drop Parse's static state between Robolectric applications. */
public class ParseTestAccess {
    public static void reset() {
        ParseUser.logOut();
        Parse.destroy();
    }
}
