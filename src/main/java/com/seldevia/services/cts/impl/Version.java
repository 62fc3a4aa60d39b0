/*
 * Parses, compares and prints version strings of up to four delimited components, each a number
 * with an optional trailing letter. Each component takes two slots of an eight-int array: its
 * number, then its letter as 1 for 'a' through 26 for 'z', or 0 for none. Comparison walks these
 * slots in order, and printing rebuilds the string from them.
 */
package com.seldevia.services.cts.impl;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Version number made of up to four delimited components, each a number
 * optionally followed by a single letter.
 */
public class Version implements Comparable, Serializable {
    private static final String VERSION_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final char DELIM = '.';

    /**
     * Even slots hold component numbers and odd slots hold letter indexes; unset components stay
     * 0.
     */
    private int[] m_val = {0,0,0,0,0,0,0,0};
    private char  m_delim;


    public Version(String verStr, char delim) {
        m_delim = delim;

        StringBuffer buf = new StringBuffer(1);
        buf.append(m_delim);
        StringTokenizer stoknzr = new StringTokenizer(verStr, buf.toString());

        // Tokens past the fourth are ignored, and the tokenizer skips empty tokens, so "1..2"
        // parses as components 1 and 2.
        for (int valIdx=0; stoknzr.hasMoreElements() && valIdx < m_val.length; valIdx+=2) {
            String tok = stoknzr.nextToken();
            int len = tok.length();
            if (len > 0) {
                int idx = 0;
                for (; len > idx; idx++) {
                    // Only the leading digits form the number; a digit run too large for an int
                    // makes parseInt throw.
                    if (!Character.isDigit(tok.charAt(idx))) break;
                }
                if (idx != 0) {
                    String digits = tok.substring(0, idx);
                    m_val[valIdx] = Integer.parseInt(digits);
                }
                if (idx != len) {
                    // Only the first non-digit character counts: "2b" gives slots 2 and 2, while
                    // "2B" or "2-x" give letter 0.
                    char c = tok.charAt(idx);
                    int val = Version.VERSION_LETTERS.indexOf(c);
                    val = (val != -1) ? val + 1 : 0;
                    m_val[valIdx+1] = val;
                }
            }
        }
    }


    public Version(int nMajorVersion, int nMinorVersion) {
        m_delim = Version.DELIM;
        m_val[0] = nMajorVersion;
        m_val[2] = nMinorVersion;
    }


    public Version(String verStr) {
        this(verStr, Version.DELIM);
    }

    
    public int compareTo(Object obj) {

        if (this == obj)
            return 0;

        if (obj instanceof String)
            return compareTo((String)obj);

        // Anything other than a String or Version fails this cast.
        return compareTo((Version)obj);
    }

    public int compareTo(Version ver) {
        // The letter slot follows its number, so "1.2" < "1.2a" < "1.3".
        for (int i=0; i<m_val.length; i++) {
            if (m_val[i] < ver.m_val[i]) return -1;
            if (m_val[i] > ver.m_val[i]) return 1;
        }

        return 0;
    }

    public int compareTo(String str) {
        Version ver = new Version(str);
        return compareTo(ver);
    }

    public boolean equals(Object obj) {
        if (obj instanceof Version)
            return compareTo((Version)obj) == 0;

        if (obj instanceof String)
            return compareTo((String)obj) == 0;

        return super.equals(obj);
    }

    public String toString() {
        StringBuffer sbuf = new StringBuffer(8);

        int delimNum = 0;
        for (int valIdx=0; valIdx < m_val.length; valIdx+=2) {
            if (valIdx != 0) {
                sbuf.append(m_delim);
                delimNum++;
            }

            String digits = Integer.toString(m_val[valIdx]);
            sbuf.append(digits);

            if (m_val[valIdx+1] > 0) {
                char c = Version.VERSION_LETTERS.charAt(m_val[valIdx+1]-1);
                sbuf.append(c);
            }
        }

        // strip trailing ".0" components, keeping at least two components
        for (int i = delimNum; i-- > 1; ) {
            int len;
            if ((len = sbuf.length()) > 1) {
                if ((sbuf.charAt(len-1) == '0') && (sbuf.charAt(len-2) == m_delim)) {
                    sbuf.setLength(len-2);
                }
                else {
                    return sbuf.toString();
                }
            }
            else {
                return sbuf.toString();
            }
        }

        return sbuf.toString();
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
