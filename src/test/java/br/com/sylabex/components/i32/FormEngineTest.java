package br.com.sylabex.components.i32;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.javaformsapplication.zipform.GlassFormPreview;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.Running;

// The jobs of the form engine from the running program, on the sample library of stubs/data, and its rules.
class FormEngineTest {

    static final String CDN = "stubs/data/cdn/5a3c0001-0000-4000-8000-00000000a001/1.0/";
    static ClsXmlDocument doc;
    static HashMap<String, ClsFormDetail> opened = new HashMap<String, ClsFormDetail>();

    interface Job { void run() throws Exception; }

    static void edt(Job job) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    // a library form added to a transaction (as its web service download does) and shown in the viewer
    static synchronized ClsFormDetail open(String number, int mode) throws Exception {
        MainPanel main = Running.program();
        ClsFormDetail form = opened.get(number);
        if (form == null) {
            if (doc == null)
                doc = new ClsXmlDocument(main);
            for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
                if (f._strNumber.equals(number))
                    form = f;
            assertTrue(doc.addTransactionForm(form), number);
            opened.put(number, form);
        }
        final ClsFormDetail shown = form;
        edt(() -> main._spyglassPanel.setActiveForm(shown, mode, true));
        return form;
    }

    static JLanPage page(ClsFormDetail form, int n) {
        return form.getLanForm().getPages().get(n - 1);
    }

    static FieldObject field(ClsFormDetail form, int page, String description) {
        for (FieldObject f : page(form, page).getFieldObjects())
            if (f.getDescription().equals(description))
                return f;
        throw new AssertionError(description);
    }

    // dark pixels of a page as the viewer draws it, in a logical area
    static int ink(JLanPage page, Rect area) throws Exception {
        UnitTransform t = page.getTransform();
        float zoom = ZFEditorKit.ZOOM_FACTOR;
        return ink(page, new Rectangle((int) (t.toDevice(area.left) * zoom), (int) (t.toDevice(area.top) * zoom),
                (int) (t.toDevice(area.getWidth()) * zoom), (int) (t.toDevice(area.getHeight()) * zoom)));
    }

    // drawn on the event thread, after what the edits before it posted there
    static int ink(JLanPage page, Rectangle pixels) throws Exception {
        Spyglass spyglass = page.get_Component();
        BufferedImage img = new BufferedImage(spyglass.getWidth(), spyglass.getHeight(), BufferedImage.TYPE_INT_RGB);
        edt(() -> {
            Graphics2D g = img.createGraphics();
            spyglass.paint(g);
            g.dispose();
        });
        int count = 0;
        for (int x = pixels.x; x < pixels.x + pixels.width; x++)
            for (int y = pixels.y; y < pixels.y + pixels.height; y++)
                if (new Color(img.getRGB(x, y)).getRed() < 100)
                    count++;
        return count;
    }

    @Test
    void opensAnXmlFormAndDrawsItsPagesWithTheFieldValues() throws Exception {
        ClsFormDetail form = open("SPA-1", 0);
        JLanForm lan = form.getLanForm();
        assertEquals(2, lan.getPages().size());
        JLanPage p1 = page(form, 1);
        assertEquals(8500, p1.getImageSize().width);
        assertEquals(14, p1.getFieldObjects().size());
        assertEquals(1, p1.getPics().size());
        assertEquals(12, p1.getObjects((short) 36).size());
        assertEquals(4, p1.getObjects((short) 2).size());
        assertEquals(2, p1.getObjects((short) 15).size());
        assertEquals(2, page(form, 2).getObjects((short) 28).size());
        FieldObject buyer = field(form, 1, "Buyer");
        assertEquals("BUYERS", buyer.getDatum().m_SubForm);
        Rect area = buyer.getTextBlock().getBlockarea();
        edt(() -> buyer.setValue(""));
        int blank = ink(p1, area);
        edt(() -> buyer.setValue("Alex Buyer"));
        assertTrue(ink(p1, area) > blank + 20, "the value is drawn in the field");
        assertTrue(ink(p1, ((GText) p1.getTexts().get(0)).textBlock.getBlockarea()) > 100, "the title is drawn");
    }

    @Test
    void opensABinFormWithItsOverlayAndSharesTheTransactionData() throws Exception {
        open("SPA-1", 0);
        edt(() -> field(opened.get("SPA-1"), 1, "Seller").setValue("Sam Seller"));
        ClsFormDetail form = open("SCA-3", 0);
        JLanPage p = page(form, 1);
        assertEquals("SCA-3", form._strNumber);
        assertEquals(8500, p.getImageSize().width, "2000 units per inch in the file");
        assertEquals(1, p.getPics().size(), "the logo of the overlay (CDD)");
        assertEquals(5, p.getFieldObjects().size());
        FieldObject seller = field(form, 1, "Seller");
        assertEquals(2300, seller.getTextBlock().getBlockarea().left);
        assertEquals("Sam Seller", seller.getValue());
        assertEquals(4, field(form, 1, "Counter Terms").getLinesMax());
        assertTrue(field(form, 1, "Respond By").getDatum().IsDate());
        assertTrue(ink(p, seller.getTextBlock().getBlockarea()) > 20);
    }

    @Test
    void zoomsFrom50To500PercentAndFitsThePage() throws Exception {
        open("SPA-1", 0);
        SpyglassPanel panel = MainPanel.getInstance()._spyglassPanel;
        int[] width = new int[2];
        edt(() -> {
            panel.SetZoomIndex(SpyglassPanel.ZOOM_INDEX_050);
            width[0] = panel.getSpyglassList().get(0).getWidth();
            panel.SetZoomIndex(SpyglassPanel.ZOOM_INDEX_500);
            width[1] = panel.getSpyglassList().get(0).getWidth();
        });
        assertEquals(10.0, (width[1] - 2) / (double) (width[0] - 2), 0.05);
        for (int fit : new int[] { SpyglassPanel.ZOOM_INDEX_WIDTH, SpyglassPanel.ZOOM_INDEX_HEIGHT, SpyglassPanel.ZOOM_INDEX_FIT })
            edt(() -> assertEquals(fit, panel.SetZoomIndex(fit)));
    }

    @Test
    void movesBetweenPagesWithTheButtonsAndKeys() throws Exception {
        open("SPA-1", 0);
        MainPanel main = MainPanel.getInstance();
        for (int i = 0; i < 50 && !main._spyglassPanel.isPageRendered(); i++)
            Thread.sleep(100);
        edt(() -> {
            main.goToFirstPage();
            main.goToNextPage();
            assertEquals(2, main.get_formCurrentPage());
            main.goToPreviousPage();
            assertEquals(1, main.get_formCurrentPage());
            main._spyglassPanel.keyPressed(new java.awt.event.KeyEvent(main._spyglassPanel, 0, 0, 0, java.awt.event.KeyEvent.VK_END, ' '));
            assertEquals(2, main.get_formCurrentPage());
            main._spyglassPanel.keyPressed(new java.awt.event.KeyEvent(main._spyglassPanel, 0, 0, 0, java.awt.event.KeyEvent.VK_HOME, ' '));
            assertEquals(1, main.get_formCurrentPage());
        });
    }

    @Test
    void jumpsBetweenFieldsInTabOrderAndAcrossPages() throws Exception {
        ClsFormDetail form = open("SPA-1", 0);
        ArrayList<String> order = new ArrayList<String>();
        for (FieldObject f : page(form, 1).getFieldObjects())
            order.add(f.getDescription());
        assertEquals("[Buyer, Seller, Property Address, Purchase Price, Deposit, Balance Due, Closing Date, Home Inspection, "
                + "Termite Inspection, Radon Inspection, Financing Cash, Financing Loan, Loan Amount, Additional Terms]", order.toString());
        SpyGlassFocusTraversalPolicy policy = new SpyGlassFocusTraversalPolicy();
        SpyglassPanel panel = MainPanel.getInstance()._spyglassPanel;
        edt(() -> {
            assertSame(field(form, 1, "Closing Date").getTarget(), policy.getComponentAfter(panel, field(form, 1, "Purchase Price").getTarget()),
                    "the calculated deposit takes no tab");
            assertSame(field(form, 2, "Seller Name").getTarget(), policy.getComponentAfter(panel, field(form, 1, "Additional Terms").getTarget()));
            assertSame(field(form, 1, "Additional Terms").getTarget(), policy.getComponentBefore(panel, field(form, 2, "Seller Name").getTarget()));
        });
    }

    @Test
    void opensASectionAndAFormJump() throws Exception {
        ClsFormDetail form = open("SPA-1", 0);
        ArrayList<SectionHeader> sections = new ArrayList<SectionHeader>();
        for (JLanPage p : form.getLanForm().getPages())
            p.getSectionHeaders(sections);
        assertEquals("[Financing, Signatures]", sections.toString());
        edt(() -> sections.get(1).actionPerformed(null));
        CffFormJump jump = form.getLanForm().getJumps().get(0);
        boolean found = false;
        for (ClsFormDetail f : MainPanel.getInstance().currentUser.libraries.get(0)._forms)
            found |= f.toString().equalsIgnoreCase(jump.m_FormTitle);
        assertTrue(found, jump.m_FormTitle);
    }

    @Test
    void quickFillShowsTheFieldsInADialogView() throws Exception {
        ClsFormDetail form = open("SLD-2", 1);
        Spyglass spyglass = page(form, 1).get_Component();
        assertTrue(spyglass.isDialogMode());
        edt(() -> field(form, 1, "Defects").setValue("A leaking roof"));
        assertEquals(8 * 2 + 1, spyglass.getComponentCount(), "a label and an editor a field, and the page layer");
        assertTrue(ink(page(form, 1), field(form, 1, "Defects").getTarget().getBounds()) > 20, "the value is drawn in its editor's place");
        open("SLD-2", 0);
    }

    @Test
    void loadsASubFormOverItsField() throws Exception {
        ClsFormDetail form = open("SPA-1", 0);
        FieldObject buyer = field(form, 1, "Buyer");
        edt(() -> {
            buyer.setValue("Alex Buyer");
            assertTrue(page(form, 1).get_Component().loadSubForm(null, buyer, form));
            SubForm sub = SubForm.getInstance();
            assertSame(sub, page(form, 1).get_Component().activeSubform);
            JLanPage subPage = doc.getSubFormsLan("BUYERS").getPages().get(0);
            assertEquals("Alex Buyer", subPage.getFieldObjects().get(0).getValue());
            sub.closeMode(3);
            assertNull(SubForm.getInstance());
        });
    }

    @Test
    void previewsALibraryFormBlank() throws Exception {
        MainPanel main = Running.program();
        ClsFormDetail form = new ClsFormDetail(null);
        for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
            if (f._strNumber.equals("SCA-3"))
                form = f;
        ClsFormDetail library = form;
        edt(() -> {
            GlassFormPreview preview = new GlassFormPreview(main, library);
            JLanPage p = library.getLanForm().getPages().get(0);
            assertTrue(p.getImageSize().height > 0 && p.getFieldObjects().size() == 5);
            preview.setVisible(false);
        });
    }

    // ---- the rules of the formats

    @Test
    void readsTheScrambleOfTheLanyardStreams() {
        JLanyard lan = new JLanyard();
        lan._localFileDescription.fileID = JLanyard.SEASIG;
        lan._localFileDescription.fileFlags = 1;
        byte[] stream = { (byte) (0x41 ^ 0x78), (byte) (0x42 ^ 1 ^ 0x78), (byte) (0x43 ^ 2 ^ 0x78) };
        ByteBuffer target = ByteBuffer.allocate(3);
        assertTrue(lan.RWScramble(false, target, 3, ByteBuffer.wrap(stream)));
        assertEquals("ABC", new String(target.array()));
        lan._localFileDescription.fileFlags = 0;
        assertEquals(5, lan.GetScramble((byte) 5, 80), "not scrambled");
    }

    @Test
    void readsTheBinaryFileIntoFormsPagesAndObjects() throws Exception {
        JLanyard lan = new JLanyard();
        lan.Open(new FileInputStream(CDN + "5a3c0001-0000-4000-8000-00000000f003_v_1_0.bin"), "I32", "I32");
        assertEquals(JLanyard.CompressionLevel.None, lan._CompressionFlag);
        assertEquals("SAMPLE", lan.loadLibraryInfoColl().get("SAMPLE").libAcronym);
        JLanForm form = lan._formList.get("SCA-3");
        assertEquals(1, form.getPages().size());
        form.loadPages(true);
        JLanPage p = form.getPages().get(0);
        assertEquals(2, p.imageLayers.size(), "page image and overlay");
        assertEquals(3, p.getObjects((short) 7).size());
        assertEquals(8, p.getTexts().size());
        assertEquals("Respond By", p.getFieldObjects().get(4).getDescription());
        assertEquals(1051, p.getFieldObjects().get(4).getDatum().m_sDataId);
        assertEquals("Counter terms", p.getFieldObjects().get(3).getProperties().m_sectionHeader);
        JLanyard subforms = new JLanyard();
        subforms.Open("stubs/data/cdn/subforms/1.0/subforms.bin", "i32", "i32");
        assertEquals(JLanyard.CompressionLevel.Medium, subforms._CompressionFlag);
        assertNotNull(subforms._formList.get("BUYERS"), "read through its zlib streams");
    }

    @Test
    void readsTheXmlObjectsAttributes() throws Exception {
        JLanPage p = page(open("SPA-1", 0), 1);
        GText title = (GText) p.getTexts().get(0);
        assertEquals("SAMPLE PURCHASE AGREEMENT", title.textBlock.text);
        assertEquals(16f, title.font.getPointSize());
        assertEquals(TextBlock.AL_POSCENTER, title.textBlock.getAlignment());
        TextBlock terms = field(open("SPA-1", 0), 1, "Additional Terms").getTextBlock();
        assertEquals(3, terms.getLinesMax());
        assertEquals(250, terms.getLineHeight());
        assertEquals(750 + 1850, terms.getArealeft(0));
        assertEquals(750, terms.getArealeft(1));
    }

    @Test
    void aLineEndsAtTheSpaceThatNoLongerFits() throws Exception {
        TextBlock terms = field(open("SPA-1", 0), 1, "Additional Terms").getTextBlock();
        double width = TextBlock.toPoints(terms.getArearight(0) - terms.getArealeft(0));
        String line = "Seller will";
        while (terms.width(line + " ") <= width)
            line += "i";
        terms.setText(line + " repair the roof");
        terms.updateLayout();
        assertEquals(line, terms.lines.get(0));
        assertEquals("repair the roof", terms.lines.get(1));
    }
}
