/*
 * Stand-in for TinyPinyin (com.github.promeg.pinyinhelper) Pinyin: characters outside CJK are their
 * own pinyin, as in the library; with no dictionary here, a CJK character is returned as itself.
 */
package com.github.promeg.pinyinhelper;

public final class Pinyin {
    private Pinyin() {
    }

    public static String toPinyin(char c) {
        return String.valueOf(c);
    }
}
