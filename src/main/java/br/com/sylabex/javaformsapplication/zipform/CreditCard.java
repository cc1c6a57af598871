package br.com.sylabex.javaformsapplication.zipform;

/**
 * A credit card with its billing address, as PlaceOrder sends it, and the checks of a card number:
 * brand by prefix and length, and the Luhn check digit.
 */
public class CreditCard
{
    // Index of each brand in cardNames; the billing dialogs set them from the brands that the server offers.
    public static int VISA = -1;
    public static int MASTERCARD = -1;
    public static int AMERICAN_EXPRESS = -1;
    public static int EN_ROUTE = -1;
    public static int DINERS_CLUB = -1;
    public static int DISCOVER = -1;

    public static String[] cardNames = new String[0];

    public String BillToFirstName = "";
    public String BillToLastName = "";
    public String BillingEmail = "";
    public Address BillingAddress = null;
    public String CardNumber = "";
    public int CardVerificationNumber = 0;
    public String CardType = "";
    public int ExpirationMonth = 0;
    public int ExpirationYear = 0;

    public class Address
    {
        public String Address1 = "";
        public String Address2 = "";
        public String City = "";
        public State State = null;
        public int ZipCode = 0;
        public int ZipFour = 0;
        public String Country = "";
    }

    public class State
    {
        public String StateName = "";
        public String StateAbbreviation = "";
        public String Region = "";
    }

    /** True when the text is made of digits only. */
    public static boolean isNumber(String n)
    {
        // Null or empty is not a number.
        if (n == null || n.length() == 0)
            return false;
        for (int i = 0; i < n.length(); i++)
        {
            // Character.isDigit also accepts digits of other scripts, not only 0 to 9.
            if (!Character.isDigit(n.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns the brand name (from cardNames) of a valid card number, or "" when the number
     * matches no known brand or fails the check digit.
     */
    public static String validCC(String number)
    {
        int id = getCardID(number);
        // A brand the dialogs did not set stays -1, so a match on it, like no match, gives "".
        if (id > -1 && id < cardNames.length)
        {
            if (id == EN_ROUTE || validCCNumber(number))   // enRoute numbers carry no check digit
                return cardNames[id];
        }
        return "";
    }

    /** The brand index of a number from its prefix and length, or -1. */
    private static int getCardID(String number)
    {
        if (!isNumber(number))
            return -1;
        int len = number.length();
        // A prefix is parsed only when the number is long enough. Every test below also checks a
        // length at least that long.
        int two = len >= 2 ? Integer.parseInt(number.substring(0, 2)) : -1;
        int three = len >= 3 ? Integer.parseInt(number.substring(0, 3)) : -1;
        int four = len >= 4 ? Integer.parseInt(number.substring(0, 4)) : -1;

        if (number.startsWith("4") && (len == 13 || len == 16 || len == 19))
            return VISA;
        // Prefix 51 to 55 or 2221 to 2720, always 16 digits.
        if (len == 16 && ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)))
            return MASTERCARD;
        if (len == 15 && (two == 34 || two == 37))
            return AMERICAN_EXPRESS;
        // Prefix 2014 or 2149, 15 digits.
        if (len == 15 && (four == 2014 || four == 2149))
            return EN_ROUTE;
        if (len == 14 && ((three >= 300 && three <= 305) || two == 36 || two == 38))
            return DINERS_CLUB;
        if (len == 16 && (four == 6011 || two == 65 || (three >= 644 && three <= 649)))
            return DISCOVER;
        return -1;
    }

    /** The Luhn (mod 10) check of a card number. */
    private static boolean validCCNumber(String n)
    {
        if (!isNumber(n))
            return false;
        int sum = 0;
        boolean doubleIt = false;
        // From the right, every second digit is doubled. "79927398713" sums to 70, so it passes.
        for (int i = n.length() - 1; i >= 0; i--)
        {
            int digit = n.charAt(i) - '0';
            if (doubleIt)
            {
                digit *= 2;
                // This gives the digit sum of the doubled value: 8 doubles to 16, which becomes 7.
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
