package br.com.sylabex.components.cff;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A custom date format of the CFF, written as Win32 date pictures:
 * d dd ddd dddd, M MM MMM MMMM, yy yyyy, 'quoted text'.
 */
public class I32DateCustomFormat extends SimpleDateFormat
{
    private static final long serialVersionUID = 1L;

    public I32DateCustomFormat(String format)
    {
        // Locale.US keeps the day and month names in English whatever the default locale is.
        super(toPattern(format), Locale.US);
    }

    private static String toPattern(String format)
    {
        StringBuilder pattern = new StringBuilder();
        int i = 0;
        while (i < format.length())
        {
            char c = format.charAt(i);
            int run = 1;
            // run counts the repeats of the same letter, e.g. "dddd" gives run 4.
            while (i + run < format.length() && format.charAt(i + run) == c)
                run++;
            if (c == '\'')
            {
                // quoted text is copied to the closing quote
                int end = format.indexOf('\'', i + 1);
                // Without a closing quote the rest of the format is copied as it stands.
                if (end < 0)
                    end = format.length() - 1;
                pattern.append(format, i, end + 1);
                i = end + 1;
                continue;
            }
            // Three d's become the short day name and four or more the full one. d, M and y runs
            // pass through unchanged; any other letter is quoted so it prints as itself. Example:
            // "dddd, MMMM d yyyy" becomes "EEEE, MMMM d yyyy".
            if (c == 'd' && run >= 3)
                pattern.append(run == 3 ? "EEE" : "EEEE");
            else if (c == 'd' || c == 'M' || c == 'y')
                pattern.append(format, i, i + run);
            else if (Character.isLetter(c))
                pattern.append('\'').append(format, i, i + run).append('\'');
            else
                pattern.append(format, i, i + run);
            i += run;
        }
        return pattern.toString();
    }
}
