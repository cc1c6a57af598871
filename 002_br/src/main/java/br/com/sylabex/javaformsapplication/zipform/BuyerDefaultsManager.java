package br.com.sylabex.javaformsapplication.zipform;

/** Holds the buyer net sheet defaults that FormBuyerDefaults edits. */
public class BuyerDefaultsManager
{
}
