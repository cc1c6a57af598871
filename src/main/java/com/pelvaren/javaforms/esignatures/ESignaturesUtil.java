package com.pelvaren.javaforms.esignatures;

import java.awt.Rectangle;
import java.util.List;

public class ESignaturesUtil {

    private ESignaturesUtil() {
    }

    /**
     * Capitalize each word of a role or type name, e.g. "buyer one" -> "Buyer One".
     */
    public static String capitalize(String text) {
        // Only first letters change and the rest stays as given, e.g. "buyer TWO" -> "Buyer TWO".
        // Whitespace is kept as it is.
        if (text == null)
            return null;

        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                sb.append(c);
            } else if (wordStart) {
                sb.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Find the signature field that a date or other field belongs to: a field of the same
     * role on the same page (and of the same 'rel', when the field names one), the nearest one.
     */
    public static SignField findMatch(SignField field, List<SignField> fields) {
        if (field == null || fields == null)
            return null;

        SignField best = null;
        boolean bestRel = false;
        double bestDistance = Double.MAX_VALUE;
        Rectangle bounds = field.getRawBounds();
        // Candidates must share the role (ignoring case) and the page. A field with no role
        // therefore matches nothing.
        for (SignField candidate : fields) {
            if (candidate == field || candidate.getRole() == null
                    || !candidate.getRole().equalsIgnoreCase(field.getRole())
                    || candidate.getPageNumber() != field.getPageNumber())
                continue;

            boolean rel = field.getRel() != null && field.getRel().equalsIgnoreCase(candidate.getRel());
            Rectangle other = candidate.getRawBounds();
            double distance = Math.hypot(other.getCenterX() - bounds.getCenterX(),
                                         other.getCenterY() - bounds.getCenterY());
            // A rel match beats any distance. Otherwise the nearer center wins, e.g. centers (0,0)
            // and (3,4) are 5 apart. Ties keep the earlier candidate.
            if (best == null || (rel && !bestRel) || (rel == bestRel && distance < bestDistance)) {
                best = candidate;
                bestRel = rel;
                bestDistance = distance;
            }
        }
        return best;
    }
}
