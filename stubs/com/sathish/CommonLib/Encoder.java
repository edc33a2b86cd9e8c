/*
 * Stand-in for the maker's Telugu legacy-font encoder, which no served package has. Telugu.ttf
 * here is a Unicode Telugu font, so the text is handed on unchanged and the platform shapes it.
 */
package com.sathish.CommonLib;

public final class Encoder {

    private Encoder() {
    }

    public static String ConvertToASCII(String unicodeStr) {
        return unicodeStr;
    }
}
