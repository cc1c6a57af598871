package br.com.sylabex.components.i32;

// A reference from a page of a lanyard file to one of its embedded streams.
public class JReference
{
    private String _reference;
    private JLanyard _lanyard;

    public JReference(String reference, JLanyard lanyard)
    {
        _reference = reference;
        _lanyard = lanyard;
    }

    public byte[] resolveEmbedded()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
