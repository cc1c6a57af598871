package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffDatumRecGroup;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.components.cff.CffScript;
import br.com.sylabex.components.i32.dtx.DataSitePersistable;
import br.com.sylabex.components.i32.dtx.SeareachApp;
import br.com.sylabex.components.script.ScriptEngine;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.Entry;

/**
 * A form of a lanyard file: its pages, its datums (CFF) and its scripts.
 * In a binary lanyard the form's storage holds a storage "Page n" for each page (n from 1) and a
 * stream "CFF" of references (as "Image") to the embedded CFF. The CFF is laid out as a UFF (JSource,
 * LoadContext) with these records: 513 form (12 bytes: heap texts number, library, logos),
 * 514 group (4 bytes: int n; the records that follow belong to page n; 0: the form's datums,
 * -1: its virtual datums), 515 field properties (CffFieldProperties, 36 bytes in version 14),
 * 516 datum (CffDataProperties), 517 jump (4 bytes: heap text, the title of the form to open).
 */
public class JLanForm implements DataSitePersistable
{
    static final short CFF_FORM = 513;
    static final short CFF_GROUP = 514;
    static final short CFF_FIELD = 515;
    static final short CFF_JUMP = 517;
    /**
     * The bit of the library features that turns the watermark on.
     */
    private static final int LIB_FEATURE_WATERMARK = 0x02;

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

    public ScriptEngine vbInstance = new ScriptEngine(this);
    protected CffDatumRecGroup m_pFormDatumRecGroup = new CffDatumRecGroup(this, null);
    protected CffDatumRecGroup m_pVirtualFormDatumRecGroup = new CffDatumRecGroup(this, null);
    protected ArrayList<CffFormJump> m_jumps = new ArrayList<CffFormJump>();
    // the script that failed last, or null
    protected CScriptInfo _errorScriptInfo;
    // what the binary CFF tells of the form
    private String _number = "";
    private String _lib = "";
    private String _logos = "";
    private boolean _featuringLoaded;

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
            // A form with no storage of its name is not initialized.
            return false;
        }
    }

    // makes the pages of the form, not yet loaded, from its storages "Page 1", "Page 2"...
    protected boolean enumPages()
    {
        // Sorting by number puts "Page 10" after "Page 9". Pages are numbered from 1 without gaps,
        // so storages "Page 1" and "Page 3" become pages 1 and 2.
        TreeMap<Integer, DirectoryEntry> pages = new TreeMap<Integer, DirectoryEntry>();
        for (Iterator<Entry> it = _formStorage.getEntries(); it.hasNext();)
        {
            Entry entry = it.next();
            if (entry.isDirectoryEntry() && entry.getName().matches("Page \\d+"))
                pages.put(Integer.valueOf(entry.getName().substring(5)), (DirectoryEntry) entry);
        }
        for (DirectoryEntry dir : pages.values())
        {
            JLanPage page = new JLanPage(this, _pageList.size() + 1);
            page.EnumRead(dir);
            _pageList.add(page);
        }
        return true;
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
        readCff(true);
        formDetail._strNumber = _number;
        formDetail._strLibraryName = _lib;
        formDetail._strLogos = _logos;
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
        linkDatumsToTransaction();
    }

    // a form loaded before it was in a transaction (a preview) links its datums to the transaction's data now
    private void linkDatumsToTransaction()
    {
        if (_container == null || _container.getDocument() == null)
            return;
        for (JLanPage page : _pageList)
        {
            for (FieldObject field : page.getFieldObjects())
            {
                if (field.getDatum() != null && field.getDatum().getData() == null)
                    _container.linkDatum(field.getDatum(), page);
            }
        }
    }

    // adds the logo files (CDD, in the logos folder) named by the form to its pages, one logo a page
    public void loadLogos()
    {
        int pos = 0;
        // An empty list splits into one blank name, which is skipped. pos moves on only when a
        // logo is loaded, so with "A,B" where A's file is missing, B goes to page 1.
        for (String logo : _logos.split(","))
        {
            File file = new File(MainPanel._strLogoPath, logo.trim() + ".cus");
            if (logo.trim().length() == 0 || !file.exists() || pos >= _pageList.size())
                continue;
            try
            {
                _pageList.get(pos++).LoadCdd(new JSource(Files.readAllBytes(file.toPath())));
            }
            catch (IOException e)
            {
                // A logo that exists but cannot be read stops the load with an unchecked
                // exception.
                throw new IllegalStateException("the logo " + file + " cannot be read", e);
            }
        }
    }

    // loads the field properties and datums (CFF) onto the loaded pages, once
    public void loadFeaturing()
    {
        if (_featuringLoaded)
            return;
        // The flag is set before loading, so a load that throws is not tried again.
        _featuringLoaded = true;
        LoadCFF();
        for (JLanPage page : _pageList)
            page.generateRoleBasedSignatures();
    }

    protected void LoadCFF()
    {
        readCff(false);
        // Fields are sorted only after all field records have been matched.
        for (JLanPage page : _pageList)
            page.getcffPage().sortFields();
    }

    // reads the binary CFF; infoOnly: the form record only
    private void readCff(boolean infoOnly)
    {
        ArrayList<JReference> refs = _parent.getReferences(_formStorage, "CFF");
        // Only the first reference is used. With no reference or no embedded bytes the form counts
        // as not having its CFF loaded.
        byte[] bytes = refs.isEmpty() ? null : refs.get(0).resolveEmbedded();
        if (bytes == null)
        {
            _CFFLoaded = false;
            return;
        }
        JSource source = new JSource(bytes);
        source.readHeader();
        // The context converts the CFF's units to logical units.
        LoadContext context = new LoadContext(source, null, source.getUnits(), RainierImage.LOGICAL_UNITS);
        RecordHeader head = new RecordHeader();
        JLanPage page = null;
        CffDatumRecGroup group = m_pFormDatumRecGroup;
        // Records are read up to one with id 0. That last record's items match no branch and are
        // skipped.
        do
        {
            context.ReadRecord(head);
            int start = source.position();
            // With infoOnly, the items of every record other than the form record are skipped, but
            // the position still moves past them.
            for (int i = 0; i < head.count && (!infoOnly || head.id == CFF_FORM); i++)
            {
                // Each item is read from start plus its index times the record size (item 2 of
                // 36-byte records is at start + 72), so an item read short or skipped does not
                // shift the next one.
                source.position(start + i * head.size);
                if (head.id == CFF_FORM)
                {
                    _number = text(context);
                    _lib = text(context);
                    _logos = text(context);
                    if (infoOnly)
                        return;
                }
                else if (head.id == CFF_GROUP)
                {
                    int n = context.getInt();
                    // A page number beyond the form's pages marks the CFF as not loaded. Its
                    // fields are dropped until the next group, and its datums too, since group
                    // becomes null.
                    page = n > 0 && n <= _pageList.size() ? _pageList.get(n - 1) : null;
                    if (n > 0 && page == null)
                        _CFFLoaded = false;
                    if (page != null)
                        page.getcffPage().pageNumber = n;
                    // Group 0 holds the form's datums and a negative group its virtual datums.
                    group = page != null ? page.getcffPage().m_pDatumRecGroup
                            : n == 0 ? m_pFormDatumRecGroup : n < 0 ? m_pVirtualFormDatumRecGroup : null;
                }
                else if (head.id == CFF_FIELD && page != null)
                {
                    CffFieldProperties properties = new CffFieldProperties();
                    properties.load(context);
                    page.SetMatchField(properties);
                }
                else if (head.id == CffDataProperties.RECORD_ID && group != null)
                {
                    CffDataProperties datum = new CffDataProperties(0);
                    datum.load(context);
                    group.add(datum);
                }
                else if (head.id == CFF_JUMP)
                    m_jumps.add(new CffFormJump(text(context)));
            }
            // The position moves past all items of the record whatever the loop read.
            source.position(start + head.size * head.count);
        } while (head.id != 0);
    }

    private static String text(LoadContext context)
    {
        String text = context.readHeapText(context.getInt());
        return text == null ? "" : text;
    }

    // loads the transaction data, stickers, strikeouts, highlights and colours of the form from its data set
    public void loadPageStreams()
    {
        _camberParser = new SeareachApp(_name, _longName, _parent);
        if (_camberParser.load() && _container != null)
            _camberParser.copyTo(_container);
    }

    // the CFF page of a page of the form, or null when the form has no such page
    protected CffFormPage getNewCffPage(int index)
    {
        // index is 0-based.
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
        // A form datum takes precedence over a virtual datum with the same id.
        CffDataProperties datum = m_pFormDatumRecGroup.getDatum(dataId);
        if (datum == null)
            datum = m_pVirtualFormDatumRecGroup.getDatum(dataId);
        return datum;
    }

    // links a datum to the fields of a page and to the transaction's data (of the open form, for a sub form)
    public void SetMatchDatum(CffDataProperties datum, JLanPage page)
    {
        page.linkFieldsToDatum(datum);
        // The open form's container comes first; a sub form container is used only when there is
        // none.
        if (_container != null)
            _container.linkDatum(datum, page);
        else if (_subFormContainer != null)
            _subFormContainer.linkDatum(datum, page);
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

    // the library shows a watermark, unless the settings turn it off for the library
    public boolean showWatermark()
    {
        if (_container == null)
            return false;
        String key = _container._strLibraryName + "Watermark";
        // Only the value "false" under the library's key turns the watermark off; any other value
        // leaves the library's flag in charge.
        if (Resources.global.containsKey(key) && "false".equals(Resources.global.getString(key)))
            return false;
        return (_container._libFeatures & LIB_FEATURE_WATERMARK) == LIB_FEATURE_WATERMARK;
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
            // The exception is not passed on; only the failing script is kept.
            _errorScriptInfo = scriptInfo;
            return false;
        }
    }

    public CScriptInfo getErrorScriptInfo()
    {
        return _errorScriptInfo;
    }

    /**
     * Runs every calculation and condition of the form, the failing ones too.
     * @param initialize 1 when the form has just been opened; it runs the same scripts
     * @return false when a script failed; getErrorScriptInfo() tells the last one
     */
    public boolean recalcAll(int initialize)
    {
        return runAll(false);
    }

    // checks the form before it is printed: false at the first script that fails
    public boolean evaluateAll()
    {
        return runAll(true);
    }

    private boolean runAll(boolean stopAtError)
    {
        boolean ok = true;
        // Order: virtual datums, then form datums, then each page's datums followed by that page's
        // field conditions.
        ArrayList<CffDataProperties> datums = new ArrayList<CffDataProperties>(m_pVirtualFormDatumRecGroup.m_datums.values());
        datums.addAll(m_pFormDatumRecGroup.m_datums.values());
        for (CffDataProperties datum : datums)
        {
            // &= always evaluates calculate, so after a failure the later scripts still run unless
            // stopAtError.
            ok &= calculate(datum, 0, false);
            if (!ok && stopAtError)
                return false;
        }
        for (JLanPage page : _pageList)
        {
            for (CffDataProperties datum : page.getDatums().values())
            {
                ok &= calculate(datum, page.getPageNumber(), false);
                if (!ok && stopAtError)
                    return false;
            }
            for (FieldObject field : page.getFieldObjects())
            {
                ok &= evaluateConditions(field, page);
                if (!ok && stopAtError)
                    return false;
            }
        }
        return ok;
    }

    /**
     * Runs the calculation of a datum and stores its result; a datum that the user typed over
     * (free text) keeps its text unless force.
     * @return false when the script failed
     */
    private boolean calculate(CffDataProperties datum, int page, boolean force)
    {
        // A datum with no script or no data, or typed over without force, is skipped and counts as
        // success.
        if (datum.m_Calculation.getCode() == null || datum.getData() == null || (datum.getFreeTextMode() && !force))
            return true;
        Variant result = new Variant();
        if (!RunScript(result, scriptInfo(datum.m_Calculation, datum, page)))
            return false;
        // A null or missing result keeps the datum's old value.
        if (result.m_value == null || datum.m_Calculation.isMissingResult())
            return true;
        String value = result.m_value.toString();
        // a number keeps the decimals that its datum declares
        if (datum.m_sDecimalPlaces > 0 && value.matches("-?\\d+(\\.\\d+)?"))
            value = new BigDecimal(value).setScale(datum.m_sDecimalPlaces, RoundingMode.HALF_UP).toPlainString();
        datum.setValue(value);
        return true;
    }

    // the tab stop and display conditions of a field
    private boolean evaluateConditions(FieldObject field, JLanPage page)
    {
        CffFieldProperties properties = field.getProperties();
        if (properties == null)
            return true;
        Variant result = new Variant();
        boolean ok = true;
        // The tab condition runs only for a conditional tab stop or a higher value.
        if (properties.m_sTabStop >= CffFieldProperties.CFF_TS_CONDITIONAL && properties.m_TabCondition.getCode() != null)
        {
            ok = RunScript(result, scriptInfo(properties.m_TabCondition, field.getDatum(), page.getPageNumber()));
            if (ok)
                properties.SetTabCond(result.bVal());
        }
        // A display that is not conditional is set at once: shown only for "always".
        if (properties.m_sDisplay != CffFieldProperties.CFF_DO_CONDITIONAL)
            properties.SetDisplayCond(properties.m_sDisplay == CffFieldProperties.CFF_DO_ALWAYS);
        else if (properties.m_DispCondition.getCode() != null)
        {
            boolean shown = RunScript(result, scriptInfo(properties.m_DispCondition, field.getDatum(), page.getPageNumber()));
            // When the display script fails, the field keeps its previous display state.
            if (shown)
                properties.SetDisplayCond(result.bVal());
            ok &= shown;
        }
        return ok;
    }

    private static CScriptInfo scriptInfo(CffScript script, CffDataProperties datum, int page)
    {
        CScriptInfo info = new CScriptInfo();
        info.m_pScript = script;
        info.m_pRdDatum = datum;
        info.currentPage = page;
        return info;
    }

    /**
     * Runs the calculation of a field's datum.
     * @param mode 2 calculates a datum that the user typed over too
     * @param notify a changed value is passed on as a data change
     */
    public void CalculateField(FieldObject field, JLanPage page, int mode, boolean notify)
    {
        CffDataProperties datum = field.getDatum();
        if (datum == null || datum.getData() == null)
            return;
        String before = datum.getValue();
        // mode 2 forces the calculation. Only a changed value triggers dataChange, which runs all
        // scripts again.
        if (calculate(datum, page.getPageNumber(), mode == 2) && notify && !before.equals(datum.getValue()))
            dataChange(datum, page);
    }

    // a datum of a page changed: the form is modified, its scripts run again and its pages are drawn again
    public void dataChange(CffDataProperties datum, JLanPage page)
    {
        setModifiedFlag();
        // recalcAll uses calculate without notifying, so this does not call dataChange again.
        recalcAll(0);
        for (JLanPage each : _pageList)
        {
            if (each.get_Component() != null)
                each.get_Component().repaint();
        }
    }

    // adds a page of an addendum form at the end of this form
    public void newAddendumPage(JLanPage page)
    {
        page.setAddendum(true);
        _pageList.add(page);
        // The page number is 1-based and equals the new page count.
        page.pageNumber = _pageList.size();
    }

    // index: 0-based index of the page in the form
    public void removeAddendumPage(int index)
    {
        _pageList.remove(index);
        // The pages after the removed one each move down one number.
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
        // The container is dropped too, so code that checks it for null, such as setModifiedFlag,
        // does nothing afterwards.
        _container = null;
    }
}
