/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.b.a.a (empty shell). */
package com.ut.mini.b.a;

public interface a {
}
