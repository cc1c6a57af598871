package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffDatumRecGroup;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.components.i32.dtx.DataSitePersistable;
import br.com.sylabex.components.i32.dtx.SeareachApp;
import br.com.sylabex.components.script.ScriptEngine;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

// A form of a lanyard file: its pages, its datums (CFF) and its scripts.
public class JLanForm implements DataSitePersistable
{
    public String _name;
    protected String _longName;
    public JLanyard _parent;
    // the storage of the form in a binary lanyard file
    protected DirectoryEntry _formStorage;

    public ArrayList<JLanPage> _pageList = new ArrayList<JLanPage>();
    public ClsFormDetail _container;
    public ClsFormDetail _subFormContainer;
    public ClsXmlDocument _mainDocument;
    public SeareachApp _camberParser;
    public Frame _FrameOwner;
    public boolean _fromPrintBlank = false;
    // false once a page of the CFF has no page in the form
    public boolean _CFFLoaded = true;

    public ScriptEngine vbInstance = new ScriptEngine();
    protected CffDatumRecGroup m_pFormDatumRecGroup = new CffDatumRecGroup(this, null);
    protected CffDatumRecGroup m_pVirtualFormDatumRecGroup = new CffDatumRecGroup(this, null);
    protected ArrayList<CffFormJump> m_jumps = new ArrayList<CffFormJump>();
    // the script that failed last, or null
    protected CScriptInfo _errorScriptInfo;

    public JLanForm(String name, String longName, JLanyard parent)
    {
        _name = name;
        _longName = longName;
        _parent = parent;
    }

    public String get_name()
    {
        return _name;
    }

    public ClsFormDetail get_container()
    {
        return _container;
    }

    public void set_container(ClsFormDetail container)
    {
        _container = container;
    }

    // finds the form's storage in the binary lanyard file
    public boolean initialize()
    {
        try
        {
            _formStorage = (DirectoryEntry) _parent._formStorage.getEntry(_name);
            return true;
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
    }

    // makes the pages of the form, not yet loaded
    protected boolean enumPages()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public ArrayList<JLanPage> getPages()
    {
        return _pageList;
    }

    public JLanPage getPageIndex(int index)
    {
        return _pageList.get(index);
    }

    public int getPageCountWithoutOpen()
    {
        return _pageList.size();
    }

    // copies the form's number, library and logos to the form detail
    public void readCamberForm(ClsFormDetail formDetail)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void loadPages(boolean isLoadingFeaturing)
    {
        loadImagePages();
        if (isLoadingFeaturing)
            loadFeaturing();
    }

    protected void loadImagePages()
    {
        for (JLanPage page : _pageList)
            page.load();
    }

    public void loadLogos()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // loads the field properties and datums (CFF) onto the loaded pages
    public void loadFeaturing()
    {
        LoadCFF();
    }

    protected void LoadCFF()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // loads the stickers, strikeouts, highlights and colours of the pages from the transaction data
    public void loadPageStreams()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // the CFF page of a page of the form, or null when the form has no such page
    protected CffFormPage getNewCffPage(int index)
    {
        if (index < _pageList.size())
            return _pageList.get(index).getcffPage();
        return null;
    }

    public CffDatumRecGroup getData()
    {
        return m_pFormDatumRecGroup;
    }

    // a datum of the form, or null
    public CffDataProperties getDatum(int dataId)
    {
        CffDataProperties datum = m_pFormDatumRecGroup.getDatum(dataId);
        if (datum == null)
            datum = m_pVirtualFormDatumRecGroup.getDatum(dataId);
        return datum;
    }

    // links a datum to the fields of a page and to the transaction's data
    public void SetMatchDatum(CffDataProperties datum, JLanPage page)
    {
        page.linkFieldsToDatum(datum);
        if (_container != null)
            _container.linkDatum(datum, page);
    }

    public ArrayList<CffFormJump> getJumps()
    {
        return m_jumps;
    }

    public String getBigEditMode()
    {
        if (_container != null)
            return _container._strBigEditMode;
        return "none";
    }

    public boolean showWatermark()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void setModifiedFlag()
    {
        if (_container != null && _container.getDocument() != null)
            _container.getDocument().setModified(true);
    }

    /**
     * Runs a script of the form.
     * @return false when the script fails; getErrorScriptInfo() then tells which
     */
    public boolean RunScript(Variant result, CScriptInfo scriptInfo)
    {
        try
        {
            result.m_value = vbInstance.executeExpression(scriptInfo.m_pScript.getCode(), scriptInfo.currentPage);
            return true;
        }
        catch (Exception e)
        {
            _errorScriptInfo = scriptInfo;
            return false;
        }
    }

    public CScriptInfo getErrorScriptInfo()
    {
        return _errorScriptInfo;
    }

    // runs every calculation and condition of the form
    public boolean recalcAll(int initialize)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // checks the conditions of the form before it is printed
    public boolean evaluateAll()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void CalculateField(FieldObject field, JLanPage page, int mode, boolean notify)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // a datum of a page changed: recalculates what depends on it
    public void dataChange(CffDataProperties datum, JLanPage page)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // adds a page of an addendum form at the end of this form
    public void newAddendumPage(JLanPage page)
    {
        page.setAddendum(true);
        _pageList.add(page);
        page.pageNumber = _pageList.size();
    }

    // index: 0-based index of the page in the form
    public void removeAddendumPage(int index)
    {
        _pageList.remove(index);
        for (int i = index; i < _pageList.size(); i++)
            _pageList.get(i).decrementPageNumber();
    }

    public void removeAddedSignatures()
    {
        for (JLanPage page : _pageList)
            page.removeAddedSignatures();
    }

    public void clear()
    {
        _pageList.clear();
        _container = null;
    }
}
