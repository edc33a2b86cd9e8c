/*
 * Stand-in for the maker's Kannada legacy-font encoder, which no served package has. The text is
 * handed on unchanged, for a Unicode font to shape.
 */
package com.sathish.CommonLib;

public final class KnEncoder {

    private KnEncoder() {
    }

    public static String ConvertToASCII(String unicodeStr) {
        return unicodeStr;
    }
}
