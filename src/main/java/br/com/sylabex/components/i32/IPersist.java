package br.com.sylabex.components.i32;

// A record that is read from a binary form file.
public interface IPersist
{
    /**
     * The record id this type is read from.
     */
    short getID();

    short load(LoadContext context);
}
