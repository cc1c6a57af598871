/*
 * Form backed by XML. It finds its FormNode by _name in the parent XLanyard's formList and takes
 * its pages, form details, logos and datums from that node. enumPages makes one XLanPage per page
 * node. loadPages always loads the image pages, but it runs the featuring load, followed by
 * role-based signatures on every page, only on the first call that asks for it. The parent must be
 * an XLanyard, since every lookup casts to it.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XLanForm extends JLanForm {
    /**
     * Set by loadFeaturing; loadPages checks it so featuring and signature generation happen at
     * most once through that path.
     */
    private boolean featuringLoaded;

    /**
     * Bit masks over _container._libFeatures; showWatermark tests the watermark bit.
     */
    private static final int LIB_FEATURE_NONE = 0x00;
    private static final int LIB_FEATURE_SERIAL = 0x01;
    private static final int LIB_FEATURE_WATERMARK = 0x02;

    public XLanForm(String name, String longName, JLanyard parent) {
        super(name, longName, parent);
    }

    @Override
    protected boolean enumPages() {
        XLanyard.FormNode formNode = ((XLanyard)_parent).formList.get(_name);
        NodeList pages = formNode.getPageNodes();

        for(int i = 0; i < pages.getLength(); ++i) {
            Node page = pages.item(i);
            XLanPage lanPage = new XLanPage(this, i + 1);
            _pageList.add(lanPage);
            lanPage.addReference(page);
        }
        return true;
    }

    @Override
    public void readCamberForm(ClsFormDetail formDetail) {
        XLanyard.FormNode formNode = ((XLanyard)_parent).formList.get(_name);
        formDetail._strName = XmlUtil.xmlDecode(formDetail._strName);
        formDetail._strNumber = formNode.number;
        formDetail._strLibraryName = formNode.lib;
        formDetail._strLogos = formNode.logos;
    }

    @Override
    public void loadPages(boolean isLoadingFeaturing) {
        loadImagePages();
        if(!featuringLoaded && isLoadingFeaturing) {
            loadFeaturing();
            
            for(JLanPage page : _pageList)
            	page.generateRoleBasedSignatures();
        }
    }

    @Override
    public void loadLogos() {
        int pos = 0;
        XLanyard.FormNode formNode = ((XLanyard)_parent).formList.get(_name);
        String strLogo = formNode.logos;

        if(strLogo.trim().length() > 0) {
            String[] logosPaths = strLogo.split(",");

            if(logosPaths != null && logosPaths.length > 0) {
                for(String logoFile : logosPaths) {
                    File filename = new File(MainPanel._strLogoPath + File.separator + logoFile + ".cus");
        
                    if(filename.exists()) {
                        FileInputStream fileStream = null;

                        try {
                            fileStream = new FileInputStream(filename);
                            byte[] bufDescr = new byte[fileStream.available()];
                            fileStream.read(bufDescr);
                            JSource source = new JSource(bufDescr);
                            _pageList.get(pos++).LoadCdd(source);
                        } catch(Exception e) {
                            e.printStackTrace();
                        } finally {
                            if(fileStream != null) {
                                try {
                                    fileStream.close();
                                } catch (IOException e) {}
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadFeaturing() {
        featuringLoaded = true;
        LoadCFF();
    }

    @Override
    protected void LoadCFF() {
        XLanyard.FormNode formNode = ((XLanyard)_parent).formList.get(_name);

        if(formNode != null && formNode.formNode != null) {
            Node node = formNode.formNode;
            List<Node> pages = XmlUtil.getNodes(node, "pages", "page");
            load(pages);

            List<Node> datums = XmlUtil.getNodes(node, "datums", "datum");
            m_pFormDatumRecGroup.load(datums);

            datums = XmlUtil.getNodes(node, "virtualdatums", "datum");
            m_pVirtualFormDatumRecGroup.load(datums);

            datums = XmlUtil.getNodes(node, "subformdatums", "datum");
            m_pVirtualFormDatumRecGroup.load(datums);
        }

    }

    /**
     * Page i receives the CffFormPage from getNewCffPage(i), numbered i + 1, with its own datums
     * loaded. A null page clears _CFFLoaded, but the loop still goes on with the remaining pages.
     */
    protected void load(List<Node> pages) {
        for(int i = 0; i < pages.size(); ++i) {
            CffFormPage pPage = getNewCffPage(i);

            if(pPage != null) {
                Node xPage = pages.get(i);
                pPage.load(xPage);
                pPage.pageNumber = (i + 1);
                List<Node> datums = XmlUtil.getNodes(xPage, "datums", "datum");
                pPage.m_pDatumRecGroup.load(datums);
            } else {
                _CFFLoaded = false;
            }
        }
    }

	public void releaseDoc()
    {
		// The cast holds for pages made by enumPages, which only creates XLanPage instances.
		for(JLanPage page : _pageList)
			((XLanPage) page).releaseDoc();
    }

    @Override
    public String getBigEditMode() {
        // Without a container the mode is "none".
        if(_container != null)
            return _container._strBigEditMode;

        return "none";
    }

    @Override
    public boolean showWatermark() {
        if(_container != null) {
            String useWatermark = "true";
            String key = _container._strLibraryName + "Watermark";

            try {
                useWatermark = Resources.global.getString(key);
            } catch(Exception e) {}

            if(!"false".equals(useWatermark))
                return (_container._libFeatures & LIB_FEATURE_WATERMARK) == LIB_FEATURE_WATERMARK;
        }

        return false;
    }
}
