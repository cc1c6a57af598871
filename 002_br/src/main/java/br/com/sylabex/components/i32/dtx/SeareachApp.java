package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.JLanyard;

// A data set of the "Camber" storage of a lanyard file: the transaction data of one form.
public class SeareachApp implements DataSitePersistable
{
    public String _name;
    public String _longName;
    public boolean _formVisible = true;
    protected JLanyard _parent;

    public SeareachApp(String name, String longName, JLanyard parent)
    {
        _name = name;
        _longName = longName;
        _parent = parent;
    }

    public boolean load()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
