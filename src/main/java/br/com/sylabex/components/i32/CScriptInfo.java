package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffScript;

// A script to run: its text, the page it runs on and the datum it reads.
public class CScriptInfo
{
    public int currentPage;
    public CffScript m_pScript;
    public CffDataProperties m_pRdDatum;
}
