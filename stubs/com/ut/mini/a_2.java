/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.a_2 (empty shell). */
package com.ut.mini;

public interface a_2 {
    boolean s();

    boolean t();

    com.ut.mini.b.a.a b();

    String C();

    String D();
}
