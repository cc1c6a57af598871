/*
 * Holds a billing country, its short name and the list of its states; toString supplies the text a
 * list or combo box shows.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

/** A billing country with its states. */
public class clsCountry
{
    public String _strCountry = "";
    public String _strShortname = "";
    public ArrayList<clsState> States = new ArrayList<clsState>();

    public String toString()
    {
        return _strCountry;
    }
}
