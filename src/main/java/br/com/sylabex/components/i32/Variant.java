/*
 * Holds a script result as a plain object and reads it as a boolean: a Boolean as is, a nonzero
 * number as true, and text as true when it is "true" in any case or parses to a nonzero number.
 */
package br.com.sylabex.components.i32;

// The result of a script.
public class Variant
{
    public Object m_value;

    public boolean bVal()
    {
        if (m_value instanceof Boolean)
            return (Boolean) m_value;
        if (m_value instanceof Number)
            return ((Number) m_value).doubleValue() != 0;
        if (m_value != null)
        {
            String text = m_value.toString().trim();
            if (text.equalsIgnoreCase("true"))
                return true;
            try
            {
                return Double.parseDouble(text) != 0;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }
}
