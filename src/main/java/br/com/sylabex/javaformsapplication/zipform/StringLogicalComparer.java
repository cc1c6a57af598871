/*
 * Orders any objects by their String.valueOf text in one left-to-right pass. Each pair of digit
 * runs compares by numeric value and other characters compare case-insensitively. Only when that
 * finds no difference do the remaining length and then the exact text decide.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.util.Comparator;

/**
 * Compares the texts of two objects the way people read them: case is ignored and runs of digits compare
 * by their value, so "Form 2" comes before "Form 10".
 */
public class StringLogicalComparer implements Comparator<Object> {

    public int compare(Object o1, Object o2) {
        String a = String.valueOf(o1);
        String b = String.valueOf(o2);
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // Leading zeros are skipped first, so "007" and "7" compare as the same number.
                // The longer digit run is the larger number, and at equal length text order equals
                // numeric order, so no parsing is needed and long runs cannot overflow.
                int si = i, sj = j;
                while (si < a.length() && a.charAt(si) == '0')
                    si++;
                while (sj < b.length() && b.charAt(sj) == '0')
                    sj++;
                int ei = si, ej = sj;
                while (ei < a.length() && Character.isDigit(a.charAt(ei)))
                    ei++;
                while (ej < b.length() && Character.isDigit(b.charAt(ej)))
                    ej++;
                int len = (ei - si) - (ej - sj);
                if (len != 0)
                    return len;
                int cmp = a.substring(si, ei).compareTo(b.substring(sj, ej));
                if (cmp != 0)
                    return cmp;
                i = ei;
                j = ej;
            } else {
                int cmp = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
                if (cmp != 0)
                    return cmp;
                i++;
                j++;
            }
        }
        // The text with fewer characters left sorts first. With equal remainders, the
        // case-sensitive compareTo breaks the tie, so "A" comes before "a" and "007" before "7".
        int rest = (a.length() - i) - (b.length() - j);
        return (rest != 0) ? rest : a.compareTo(b);
    }
}
