package br.com.sylabex.javaformsapplication.zipform;

/** Holds the seller net sheet defaults that FormSellerDefaults edits. */
public class SellerDefaultsManager
{
}
