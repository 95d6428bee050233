/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.c.c (empty shell with its static flags). */
package com.ut.mini.c;

public class c {
    public static boolean am;
    public static boolean an;
    public static boolean ao;
    public static boolean ap;
    public static boolean aq;
}
