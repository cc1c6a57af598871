/*
 * Shows the active form as a vertical stack of Spyglass page components, sizes that stack for a
 * scroll pane according to a zoom choice, and renders the same pages into encrypted PDF files.
 * setActiveForm saves the old pages' sticker, strikeout, highlight, field-color and addendum
 * streams back into the form, clears the panel, loads the new form's pages and calls layoutPages,
 * which restores those streams page by page. Zoom lives in the shared static
 * ZFEditorKit.ZOOM_FACTOR: SetZoomIndex and setVisibleArea change it, and layoutZoom resizes the
 * existing pages. Each PDF export switches forms into display mode 2 one selection at a time, then
 * reloads the previous form and page; getExportedFiles joins the export thread to hand over the
 * results.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.SectionHeader;
import br.com.sylabex.components.i32.Size;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.components.i32.UnitTransform;
import br.com.sylabex.components.i32.sticker.AddendumManager;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.components.i32.strikout.StrikeoutTool;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.RibbonPopupMenu;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * SpyglassPanel represents a compilation of Spyglass, where each Spyglass is
 * the representation of a page in the Panel for this form calculate correctly
 * the size of this Panel and the size of each Spyglass based on a zoom control
 * 
 */
public class SpyglassPanel extends JPanel implements Scrollable, KeyListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Padding on every side of each page; layoutPages, layoutNewPage and layoutRemoved also add or
	 * subtract it once per page in the panel's preferred height.
	 */
	private static final int emptyBorderSize=10;
	
    /**
     * Indexes of the zoom choices read by SetZoomIndex. The first seven are fixed factors, while
     * WIDTH, HEIGHT and FIT are worked out from the viewport. Code tests "currentZoom >=
     * ZOOM_INDEX_WIDTH" to find the dynamic ones, so that ordering has to stay.
     */
    public static final int ZOOM_INDEX_500 = 0;
    public static final int ZOOM_INDEX_200 = 1;
    public static final int ZOOM_INDEX_150 = 2;
    public static final int ZOOM_INDEX_125 = 3;
    public static final int ZOOM_INDEX_100 = 4;
    public static final int ZOOM_INDEX_075 = 5;
    public static final int ZOOM_INDEX_050 = 6;
    public static final int ZOOM_INDEX_WIDTH = 7;
    public static final int ZOOM_INDEX_HEIGHT = 8;
    public static final int ZOOM_INDEX_FIT = 9;
	/**
	 * Static switch read by writePdfFile: only when it is true are each page's sticker notes drawn
	 * into the PDF.
	 */
	public static boolean _printWithStickerNotes = false;
	
	JRootPane _root;
	public ClsFormDetail _currentForm = null;
	private ActionListener _mainPanel;
	private Frame _FrameOwner;
	boolean scaleWidthToFit = true;
	/**
	 * One Spyglass per page of the active form, in page order; writePdfFile looks pages up here by
	 * the indexes held in a FormSelection.
	 */
	private ArrayList<Spyglass> spyglassList = new ArrayList<Spyglass>();
	/**
	 * Set false by setActiveForm when a library form starts loading, and back to true by the next
	 * paint.
	 */
	private boolean isPageRendered = true;
	/**
	 * Page to select once the next paint has finished; -1 means none is pending.
	 */
	private int pageIndexWaitingRender = -1;
	
	
	private int currentZoom = -1; // -1 means not initialized yet.
	/**
	 * Display mode of the current form. Modes 0 and 1 put editors into fields and get sections and
	 * jumps, PDF rendering uses 2, and 3 is the print path handled in callLoadPages.
	 */
	private int displayMode;

	/**
	 * Viewport size last passed to setVisibleArea; adjustDynamicZoom fits pages to it.
	 */
	private Dimension visibleArea = new Dimension();
	private StrikeoutTool strikeoutTool;
	private HighlightTool highlightTool;
	/**
	 * Files produced by the last export. It is null until an export sets it, and getExportedFiles
	 * resets it to null after handing it out.
	 */
	private ArrayList<File> exportedFiles;

	/**
	 * Worker thread started by exportToPDF; getExportedFiles joins it and then clears it.
	 */
	private Thread pdfExportThread;

	/**
	 * When true, overwriteFile returns 0 at once and never prompts about an existing file.
	 */
	private boolean useTempLocation;

	
	/**
	 * The field is always set from a MainPanel in the constructor, so this cast holds.
	 */
	public MainPanel getListener() {
		return (MainPanel) _mainPanel;
	}

	/**
	 * Stores the index only; nothing is resized until layoutPages or layoutZoom runs next.
	 */
	public void setCurrentZoom(int zoom) {
		this.currentZoom = zoom;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public int getCurrentZoom() {
		return currentZoom;
	}


	public boolean isPageRendered() {
		return isPageRendered;
	}

	public void setPageIndexWaitingRender(int page) {
		pageIndexWaitingRender = page;
	}

	/**
	 * Creates the page container for the given main panel.
	 * 
	 * @param owner
	 *            main panel
	 */
	public SpyglassPanel(MainPanel owner) {
		// The null layout is replaced right away by BorderLayout, whose CENTER slot takes the Box
		// of pages built in layoutPages.
		this._mainPanel = owner;
		this._FrameOwner = owner._FrameOwner;
		setLayout(null);
		setBackground(Color.gray);
		setLayout(new BorderLayout());
		
		// Listens to its own keys so the paging, undo/redo and spell-check shortcuts in keyPressed
		// work while the panel has focus.
		addKeyListener(this);
	}

	@Override
	public void paint(Graphics g) {
		// After the normal paint, any queued page request is cleared and then scheduled with
		// invokeLater. Clearing it first means it runs only once, and invokeLater makes the page
		// change happen after this paint has returned rather than inside it.
		super.paint(g);
		isPageRendered = true;
		if(pageIndexWaitingRender >-1) {
			final int page = pageIndexWaitingRender;
			pageIndexWaitingRender = -1;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MainPanel.getInstance().SetCurrentPage(page);	
				}
			});
			
		}
	}
	
	/**
	 * Appends a Spyglass for each page past the current list size; pages that already have one are
	 * left alone. layoutNewPage adds each new page to the existing Box, so layoutPages must have
	 * run before this.
	 */
	public void notifyNewPages() {
		// Create a spyglass for each page not represented already
		int spyCount = spyglassList.size();
		int pageCount= _currentForm.getLanForm()._pageList.size();
		for (int i=spyCount; i<pageCount; i++) {
			JLanPage page = _currentForm.getLanForm()._pageList.get(i);
			Spyglass spyPage = new Spyglass(this,_currentForm.getLanForm(), page, i, displayMode);
			spyglassList.add(spyPage);
			layoutNewPage(i);
		}
	}

	/**
	 * Removes the page from the list and then removes it, together with its spacer, from the Box;
	 * later pages move down one index.
	 */
	public void removeSpyglass(int spyIndex) {
		Spyglass spy = spyglassList.remove(spyIndex);
		layoutRemoved(spy);
		
	}
	/**
	 * Here active form is set Make sure that singleton pointer
	 * _currentForm of this object is accurate to call the paint pages
	 * 
	 * @param formNew
	 */
	public synchronized void setActiveForm(ClsFormDetail formNew, int displayMode) {
		setActiveForm(formNew, displayMode, false);
	}

	/**
	 * Two non-null forms count as the same when their toString values match; otherwise the test
	 * falls back to reference equality, so two nulls also count as the same. A reload happens only
	 * when forced, when the form differs or when the mode changes; the export and signing paths
	 * pass force=true to rebuild the same form.
	 */
	public synchronized void setActiveForm(ClsFormDetail formNew, int displayMode, boolean force) {
		boolean same = false;
		if (_currentForm != null && formNew != null) {
			same = _currentForm.toString().equals(formNew.toString());
		} else {
			same = _currentForm == formNew;
		}
		if (!force && same && displayMode == this.displayMode) {
			return;
		}

		// In browsing or editing a field is transformed into an editor, so we
		// need to carefully put it back, save its contents
		if (displayMode == 0
				|| displayMode == 1) {
			JBaseField.removeLastEditor();
			// Save edited fields in a cache, because when clear the field, it
			// will restore back
			ensureSavedStreams();

			// Undo and redo history belongs to the fields being torn down, so it is dropped
			// together with them.
			ClsXmlDocument doc = MainPanel.getInstance()._Document;
			if (doc != null) {
				doc.clearUndoList();
				doc.clearRedoList();
			}
		}
		// clear() also sets _currentForm to null for a moment, before the new form is assigned
		// just below.
		clear();

		this._currentForm = formNew;

		this.displayMode = displayMode;
		// clear strike out data
		detachStrikeOut();
		if (displayMode == 0
				&& displayMode == 1) {
			MainPanel.jSectionPopup = null;
			MainPanel.jJumpPopup = null;
		}

		// Only library forms get pages; for any other form the panel stays empty after clear().
		if (_currentForm != null && _currentForm.isInTheLibrary()) {
            this.isPageRendered = false;    		// new page needs to be rendered.
			if (this._FrameOwner == null)
				System.out.println("Frame Owner invalid in setActiveForm!");
			else {
				Cursor curWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
				this._FrameOwner.setCursor(curWait);
			}

			if(_currentForm._strMlsMeta != null && _currentForm._strMlsMeta.length() >0) {
				// The MLS meta string is split on '|' and its first piece is used as the tag, so
				// "TAG|more" gives "TAG".
				String mlsTag = _currentForm._strMlsMeta.split("\\|")[0];
				getMlsLookups(mlsTag);
			}
			// create pagesList
			if(this._currentForm.getLanForm() != null) {
				// callLoadPages fills _pageList, so it has to run before the page count is read.
				// Pages are numbered from 1 here.
				callLoadPages();
				int pageCount = _currentForm.getLanForm()._pageList.size();
				for(int p=0; p<pageCount; p++) {
					JLanPage page = this._currentForm.getLanForm()._pageList.get(p);
					Spyglass spyPage = new Spyglass(this,_currentForm.getLanForm(), page, p+1, displayMode);
					spyglassList.add(spyPage);
				}
				layoutPages();
				// Section and jump menus are built only for modes 0 and 1.
				if (displayMode < 2) setupSectionsAndJumps();
			}
			
			if (this._FrameOwner != null)
				this._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			if(_currentForm != null && _currentForm.getLanForm() != null
					&& displayMode != 3) {
				// Suppress imagery while recalculating, then enable it again.
				CffDataProperties datum = _currentForm.getLanForm().getDatum(60);
				if(datum != null)
					datum.setValue("false");
				_currentForm.getLanForm().recalcAll(1);
				if(datum != null)
					datum.setValue("true");
			
			}
			if(displayMode == 3) {
				// callLoadPages set this flag for mode 3; it is cleared again once loading and
				// layout are done.
				_currentForm.getLanForm()._fromPrintBlank = false;
			}
		}
	}

	/**
	 * Executes the webservice call to get the .dat files for pick lists
	 * @param mlsTag
	 */
	void getMlsLookups(String mlsTag){
		HashMap<String, String> mlsLookups = null;
		File datfile;
		PrintStream stream;
		
		try {
			mlsLookups = MainPanel.get_webService().getMlsLookups(mlsTag);
			File folderPath = new File(MainPanel._strDatPath);
			if(!folderPath.exists())
				folderPath.mkdir();

			for(String key:mlsLookups.keySet()) {
				datfile = new File(folderPath, key);
				if(!isInsideFolder(folderPath, datfile))
					continue;
				stream = null;
				try {
					stream = new PrintStream(datfile);
					String [] items = mlsLookups.get(key).split("\\|");
					for(String value: items)
						stream.println(value);
					stream.close();
				} catch (FileNotFoundException e) {
				} finally {
					if(stream != null) {
						stream.close();
					}
					stream = null;
				}
			}
		} catch (RemoteCallFailure e) {
			e.printStackTrace();
		}

	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The base gets a trailing
	 * separator so that "/dat" does not match "/data/x". Any IOException counts as outside the
	 * folder.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if(!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}



	/**
	 * Assist resizePageContainer method to lay out pages properly with Padding
	 * 10 pixes In here both resize Content Panel and then all _spyPage is
	 * collated according to zoom factor
	 */
	protected void layoutPages() {
		// Rebuilds the Box from spyglassList and sets the preferred size to the summed page
		// heights plus padding, by the widest page (at least 500) plus 20. For example, two pages
		// of 600 by 800 give 620 by 2*(10+800)=1620.
		if(this._currentForm != null){
			removeAll();

			if (currentZoom == -1) {
				// Start with 'Width' every time. Where zoom factor is
				// initialized with PIX_PER_POINT
				currentZoom = ZOOM_INDEX_WIDTH;
			}
			// For the fit modes the factor is worked out again from the viewport before the pages
			// are sized below.
			if (currentZoom >= ZOOM_INDEX_WIDTH) {
				// For these modes, ZOOM_FACTOR is allowed to drift.
				// Otherwise it is always reset to the standard in initialization.
				ZFEditorKit.ZOOM_FACTOR = adjustDynamicZoom(currentZoom);
			}
			ClsXmlDocument doc = this._currentForm.getDocument();
			if(doc != null){
			
				ClsLibraryDetail lib = doc.getLibraryDetail(this._currentForm);
				// A library entry whose status is "retired", in any letter case, also locks the
				// fields. Spyglass.fieldLocked is static, so it applies to every page.
				boolean isRetired = false;
				if(lib != null && lib._strStatus.equalsIgnoreCase("retired"))
					isRetired = true;
				
				Spyglass.fieldLocked = doc.oSystemDetail._isLocked || isRetired;
				
				Spyglass.fieldLocked = doc.oTransDetail._Locked || isRetired; 
			}

			if(this._currentForm != null && _currentForm.getLanForm() != null) {
				callLoadPages();
			
			
				Box box = Box.createVerticalBox();
				int sum_height = 0;
				int max_width = 500;
				
				for (Spyglass spyPage : spyglassList) {
						// Each page gets the same padding and spacer as in layoutNewPage;
						// layoutRemoved relies on the spacer coming right after its page.
						spyPage.setAlignmentX(Component.LEFT_ALIGNMENT);
						spyPage.setBorder(BorderFactory.createEmptyBorder(
								emptyBorderSize, emptyBorderSize, emptyBorderSize, emptyBorderSize));
						spyPage.adjustSize();
						spyPage.setVisible(true);
						box.add(spyPage);
						box.add(Box.createVerticalStrut(10));
						sum_height += emptyBorderSize + spyPage.getHeight();
						max_width = Math.max(max_width, spyPage.getWidth());
						// Stickers are restored only in mode 0; strikeout, highlight, field color
						// and addendum streams are restored in every mode.
						if(displayMode == 0) {
							byte [] stream = this._currentForm.getPageStickersStream(spyPage.pageNum);
							if(stream != null)
								spyPage.setPageStickersStream(stream);
						}
						byte [] stream = this._currentForm.getPageStrikeoutStream(spyPage.pageNum);
						if(stream != null)
							spyPage.setPageStrikeoutStream(stream);
						    stream = this._currentForm.getPageHighlightStream(spyPage.pageNum);
						    if(stream != null)
						    	spyPage.setPageHighlightStream(stream);
						    stream = this._currentForm.getPageFieldColorStream(spyPage.pageNum);
						    if(stream != null)
						    	spyPage.setPageFieldColorStream(stream);
						    stream = this._currentForm.getPageAddendumStream(spyPage.pageNum);
						    if(stream != null)
						    	spyPage.setPageAddendumStream(stream);
				}
				
				// Make all the spys the same size.  While normally the one
				// size will have nothing in it, if the font is resized it may overflow and
				// add extra content at the bottom, making it larger than the others.  
				// Rather than having them different sizes, make them all the largest size.
				int maxW = 0;
				// Only modes 1 and 3 are evened out, and only the width changes. For example,
				// widths 600 and 640 both become 640, and each page keeps its own preferred
				// height.
				if(displayMode == 1 || displayMode == 3){
					for (Spyglass spy : spyglassList)
						maxW = Math.max(maxW, spy.getWidth());
						for (Spyglass spy : spyglassList){
							Dimension size = spy.getPreferredSize();
							size.width = maxW;
							spy.setSize(size);
							spy.setMinimumSize(size);
							spy.setPreferredSize(size);
							spy.setMaximumSize(size);
						}
				}

				add(box, BorderLayout.CENTER);
				Dimension spy_dim = new Dimension(max_width + 20, sum_height);
				this.setPreferredSize(spy_dim);

				// Shows the total page count, such as " /3" for three pages.
				MainPanel.labelLastPage.setText(" /" + this._currentForm.getLanForm()._pageList.size());

			}

			revalidate();
		}
	}

	/**
	 * Assumes child 0 is the Box from layoutPages. If it is not, the method logs and returns,
	 * leaving the Spyglass in the list but not shown. The preferred height grows by the same
	 * padding-plus-height step that layoutPages uses.
	 */
	private void layoutNewPage(int index) {
		Component child = this.getComponent(0);
		if(!( child instanceof Box)) {
			System.out.println("Something changed so that first child of SpyglassPanel is not a Box");
			return;
		}
		Box box = (Box)child;
			
		Spyglass spyPage = spyglassList.get(index);			
		spyPage.setAlignmentX(Component.LEFT_ALIGNMENT);
		spyPage.setBorder(BorderFactory.createEmptyBorder(
				emptyBorderSize, emptyBorderSize, emptyBorderSize, emptyBorderSize));
		spyPage.adjustSize();
		spyPage.setVisible(true);
		box.add(spyPage);
		box.add(Box.createVerticalStrut(10));
		
		Dimension dim = this.getPreferredSize();
		dim.height += emptyBorderSize + spyPage.getHeight();
		this.setPreferredSize(dim);
		MainPanel.labelLastPage.setText(" /" + spyglassList.size());
	}

	/**
	 * The Spyglass must be in the Box. Its spacer is the next child, so once the page is removed
	 * the spacer moves into the same index, which is why the same index is removed twice.
	 */
	private void layoutRemoved(Spyglass spy) {
		Component child = this.getComponent(0);
		if(!( child instanceof Box)) {
			System.out.println("Something changed so that first child of SpyglassPanel is not a Box");
			return;
		}
		Box box = (Box)child;
		
		int index = Arrays.asList(box.getComponents()).indexOf(spy);
		box.remove(index); // The spy		
		box.remove(index); // Its padding
		box.validate();
		Dimension dim = this.getPreferredSize();
		dim.height -= emptyBorderSize + spy.getHeight();
		this.setPreferredSize(dim);
		MainPanel.labelLastPage.setText(" /" + spyglassList.size());
	}
	// Loads the form pages; in print mode a temporary document is attached
	// while loading when the form has none.
	private void callLoadPages(){
		this._currentForm.getLanForm()._FrameOwner = this._FrameOwner;
		if (displayMode == 3) {
			this._currentForm.getLanForm()._fromPrintBlank = true;
			// A temporary parent document is attached only for the length of loadPages and is
			// detached again, so the form ends up with no document as before.
			boolean hasTmpDoc = false;
			if (_currentForm.getDocument() == null) {
				ClsXmlDocument tmpDoc = new ClsXmlDocument(MainPanel
						.getInstance());
				tmpDoc.fillNotEditableFields();
				_currentForm.set_Parent(tmpDoc);
				hasTmpDoc = true;
			}
			this._currentForm.getLanForm().loadPages(true);
			if (hasTmpDoc) {
				_currentForm.set_Parent(null);
			}
		} else {
			this._currentForm.getLanForm().loadPages(true);
		}
	}

	protected void layoutZoom()
	{
		if(this._currentForm != null){
			JBaseField lField = JBaseField.getLastField();
			if(lField != null){
				// Assumes the parent of an edited field is a Spyglass.
				Spyglass sg = (Spyglass) lField.getParent();
				if(sg != null)
					sg.removeHelpButton();
			}
			if (currentZoom == -1) {
				// Start with 'Width' every time. Where zoom factor is
				// initialized with PIX_PER_POINT
				currentZoom = ZOOM_INDEX_WIDTH;
			}

			// A local copy of the padding that hides the class constant; both are 10.
			final int emptyBorderSize = 10;
			int sum_height = 10;
			int max_width = 500;
			if (currentZoom >= ZOOM_INDEX_WIDTH) {
				// For these modes, ZOOM_FACTOR and spyPage.getHeight()
				// are allowed to drift.
				// Otherwise, it is always reset in these initialization functions.
				ZFEditorKit.ZOOM_FACTOR = adjustDynamicZoom(currentZoom);
			}
			for(Spyglass oSpy : spyglassList)
			{
				oSpy.adjustSize();
				sum_height += emptyBorderSize + oSpy.getHeight();
				max_width = Math.max(max_width, oSpy.getWidth());
			}
			Dimension spy_dim = new Dimension(max_width + 20, sum_height);
			this.setPreferredSize(spy_dim);
			
			if(lField != null && lField.isEditing()){
				Spyglass sg = (Spyglass) lField.getParent();

				sg.createHelpButton(lField.getDataField());
				if (displayMode == 1) {
					lField.setEditorFont();
					lField.grabFocus();
				}
				JTextComponent edit = lField.getEditor();
				if(edit != null)
					edit.grabFocus();
			}
		}

		revalidate();
	}


	/**
	 * Builds the section and form-jump popup menus on a separate thread. Section headers are
	 * gathered from every page's active page, and each menu item hands its action to the header or
	 * jump object itself, which serves as the listener. A button is shown only when its list is
	 * not empty; when the form has no LanForm, the jump button is left unchanged.
	 */
	void setupSectionsAndJumps(){
		Thread thread = new Thread(){
			public void run(){
				JMenuItem menu;
				ArrayList<SectionHeader> list = new ArrayList<SectionHeader>();

				MainPanel.jSectionPopup = new RibbonPopupMenu(_mainPanel);
				for(Spyglass spy : spyglassList){
					spy.getActivePage().getSectionHeaders(list);
				}
				if (list.size() > 0) {
					for (SectionHeader sec : list) {
						menu = new JMenuItem(sec.toString());
						menu.addActionListener(sec);					
						MainPanel.jSectionPopup.add(menu);
					}
					MainPanel.showSectionButton(true);
				}else 
					MainPanel.showSectionButton(false);
				
				// setup Form Jumps here too....
				MainPanel.jJumpPopup = new RibbonPopupMenu(_mainPanel);

				JLanForm form = _currentForm.getLanForm();
				if(form != null){
					ArrayList<CffFormJump> jumps = form.getJumps();
					if (jumps.size() > 0) {
						for (CffFormJump jump : jumps) {
							menu = new JMenuItem(jump.m_FormTitle);
							menu.addActionListener(jump);					
							MainPanel.jJumpPopup.add(menu);
						}
						MainPanel.showJumpButton(true);
					}else
						 MainPanel.showJumpButton(false);
				}					
			}
		};
		
		thread.start();
	}
	
	/**
	 * Copies each page's five streams into the form, keyed by page number; a null stream leaves
	 * the form's stored value as it was. It runs before a form switch in modes 0 and 1 and before
	 * PDF export, so edits survive the Spyglasses being thrown away.
	 */
	public void ensureSavedStreams(){
		if(this._currentForm != null){
			for(Spyglass spyPage : spyglassList){
				ByteArrayOutputStream out = spyPage.getPageStickersStream();
				if(out != null && this._currentForm != null)
					this._currentForm.setPageStickersStream(spyPage.pageNum, out.toByteArray());
				
				out = spyPage.getPageStrikeoutStream();
				if(out != null && this._currentForm != null)
					this._currentForm.setPageStrikeoutStream(spyPage.pageNum, out.toByteArray());

				out = spyPage.getPageHighlightStream();
				if(out != null && this._currentForm != null)
					this._currentForm.setPageHighlightStream(spyPage.pageNum, out.toByteArray());
				
				out = spyPage.getPageFieldColorStream();
				if(out != null)
					this._currentForm.setPageFieldColorStream(spyPage.pageNum, out.toByteArray());
				
				out = spyPage.getPageAddendumStream();
				if(out != null)
					this._currentForm.setPageAddendumStream(spyPage.pageNum, out.toByteArray());
			}
		}
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
	}

	@Override
	public void computeVisibleRect( Rectangle arg0 )
	{
		super.computeVisibleRect( arg0 );
	}

	@Override
	public void update( Graphics arg0 )
	{
		super.update( arg0 );
	}

	public JLanForm get_currentForm()
	{
		if(this._currentForm != null)
			return this._currentForm.getLanForm();
		return null;
	}

	/**
	 * Returns null when no form is active or the index is not below the form's page count.
	 */
	public JLanPage getPage( int page )
	{
		if (this._currentForm != null) {
			if (page < this._currentForm.getPagesCount()) {
				return _currentForm.getPage(page);
			}
		}
		return null;
	}

	public ClsFormDetail getCurrentForm(){
		return this._currentForm;
	}
	public void clear(){
		clear(null);
	}
	/**
	 * Detaches the strikeout and highlight tools, sets the current form to frm (null when called
	 * through clear()), clears every page and removes all children. The wait cursor is shown only
	 * while the children are being removed.
	 */
	public void clear(ClsFormDetail frm){

		if(strikeoutTool != null)
			strikeoutTool.detach();

		if(highlightTool != null)
			highlightTool.detach();

		_currentForm  =  frm;
		MainPanel.labelLastPage.setText(" ");
		for(Spyglass spy : spyglassList){
			spy.clear();
		}
		spyglassList.clear();
		MainPanel.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		removeAll();

		MainPanel.getInstance().setCursor(Cursor.getDefaultCursor());

		this.repaint();
	}

	@Override
	public void removeAll() {
		removeChildren(this);
		super.removeAll();
	}
	
	/**
	 * Walks from the last child to the first, so removing one does not shift the indexes still to
	 * be visited.
	 */
	private void removeChildren(Container cont) {
        int i = cont.getComponentCount();
        while( i-- > 0 ) {
            final Component comp = cont.getComponent( i );
            // if the child itself is a Container, remove its children first
            if( comp instanceof Container ) removeChildren( (Container) comp );
            // now remove the child from the current parent container
            cont.remove( i );
        }
	}

	/**
	 * Shows a progress dialog whose limit is the total page count of all selections, then exports
	 * on a worker thread. Mode 0 writes one combined file and mode 1 writes one file per form; any
	 * other mode writes nothing. Afterwards the previous form is reloaded in display mode 0, on
	 * the page it was showing.
	 */
	public void exportToPDF(final File location, final ArrayList<FormSelection> Forms, final int mode,boolean useTemp){
		useTempLocation = useTemp;
		final FormProgress formProgress = new FormProgress(MainPanel.getInstance()._FrameOwner);
		formProgress.setProcessTitle(Resources.global.getString("EXPORTING_TO_PDF"));
		formProgress.setLocationRelativeTo(null);
		int totalPages = 0;
		for (FormSelection form: Forms)
		{
			totalPages += form.getPages().size();
		}
		formProgress.setProgressLimit(totalPages);
		formProgress.setProgressValue(0);
		formProgress.setVisible(true);
		
		// Assigned before start() so that getExportedFiles can find the thread and join it.
		pdfExportThread = new Thread(){
			public void run(){
				
					MainPanel.getInstance()._treeTransaction.setExpandsSelectedPaths(false);
					ClsFormDetail form = getCurrentForm();
					int currentPage = MainPanel.getInstance().get_formCurrentPage();
					setVisible(false);
				
					switch(mode){
						case 0:
						{
							exportPDFToFile(location, Forms,formProgress);
							break;
						}
						case 1: // separate files
						{
							exportPDFToSeparateFiles(location,Forms, formProgress);
							break;
						}
					}
					formProgress.setFinished();
					formProgress.setVisible(false);

					if(form != null){
						setActiveForm(form, 0);
						MainPanel.getInstance().SetCurrentPage(currentPage);
					}
					MainPanel.getInstance().setDialogMode(false);
					setVisible(true);
					repaint();
			
			}
		};
		pdfExportThread.start();
		
	}

	/**
	 * This function checks if file exist and asks the user is we will overwrite it
	 * @param file Suggested file to overwrite
	 * @param applyAll array whose first element is set to true when user checks
	 * 			the "apply for all" checkbox for this bulk of files
	 * @param response array whose first element holds the previous selection
	 * @return
	 * 		0 = file doesn't exist, temp location, or user chose yes
	 * 		1 = no
	 * 		2 = cancel or dialog closed
	 */
	private int overwriteFile(File file, boolean [] applyAll, int[]response) {
		if(useTempLocation) { // If it's a temp file we're writing, don't bother
			return 0;
		}
		String fileToSave = file.getAbsolutePath();
		// Adds the extension to the local copy only, e.g. "out" becomes "out.pdf"; the caller's
		// File is unchanged, which is why exportPDFToFile adds it again.
		if(!fileToSave.endsWith(".pdf")) {
			fileToSave+=".pdf";
			file = new File(fileToSave);
		}
		
		if(file.exists()){
			// Once apply-all has been ticked, the earlier answer is returned for every later
			// existing file without showing the dialog.
			if(applyAll!= null && applyAll[0] == true)
				return response[0];
			String msgString1 = MessageFormat.format(Resources.global.getString("FILE_EXISTS"), file);
			String msgString2 = Resources.global.getString("FILE_OVERWRITE");
			JCheckBox checkBox = null;
			if(applyAll != null){
				checkBox = new JCheckBox(Resources.global.getString("APPLY_ALL_FILES"));
				checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			}
			Object[] array = {msgString1, " ", msgString2," ",checkBox };				
			JOptionPane pane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, Resources.global.getString("FILE_EXISTS_TITLE"));
			dialog.setVisible(true);
			Object selectedValue = pane.getValue();
			if(selectedValue == null)
				return 2;
			// JOptionPane's YES, NO and CANCEL options are the integers 0, 1 and 2, so the button
			// choice comes back unchanged as this method's result code.
			if(selectedValue instanceof Integer) {
				Integer result = (Integer)selectedValue;
				if(applyAll != null){
					applyAll[0] = checkBox.isSelected();
					response[0] = result.intValue();
				}
				return result.intValue();
			}
			else
				return 2;
		}
		else
			return 0;
		
	}

	/**
	 * Writes every selection into one file, but only when the target does not exist or the user
	 * approves the overwrite. exportedFiles is replaced only in that case, and the file is listed
	 * only when writing did not fail.
	 */
	private void exportPDFToFile(File file, ArrayList<FormSelection> Forms, FormProgress formProgress)
	{
		if(overwriteFile(file, null, null) == 0)
		{
			if(!file.getAbsolutePath().endsWith(".pdf"))
				file = new File(file.getAbsolutePath() + ".pdf");
			exportedFiles = new ArrayList<File>();
			if(writePdfFile(file, Forms, formProgress, 0) != -1)
				exportedFiles.add(file);
		}
	}
	
	/**
	 * Writes one file per selection into the directory, named from the form's toFileString.
	 * pageCounter carries progress from file to file; a skipped or failed form advances it by its
	 * page count so the bar still reaches the total. For forms of 3 and 2 pages with the first
	 * skipped, the counter goes to 3 and then to 5.
	 */
	private void exportPDFToSeparateFiles(File directory, ArrayList<FormSelection> Forms, FormProgress formProgress){
		exportedFiles = new ArrayList<File>();
		int pageCounter = 0;
		boolean [] applyAll = new boolean[1];
		applyAll[0] = false;
		int [] response = new int[1];
		for (FormSelection frm : Forms){
			String fileToSave = directory.getAbsolutePath();
			fileToSave = fileToSave + File.separator + frm.getForm().toFileString();					
			fileToSave += ".pdf";
			ArrayList<FormSelection> tmpList = new ArrayList<FormSelection>();
			tmpList.add(frm);
			File file = new File(fileToSave);
			int result = overwriteFile(file,applyAll, response);
			if(result == 0)
			{
				int written = writePdfFile(file,tmpList, formProgress,pageCounter);
				if(written != -1)
				{
					pageCounter = written;
					exportedFiles.add(file);
				}
				else
				{
					pageCounter += frm.getPages().size();
				}
			}
			else
			{
				pageCounter  += frm.getPages().size();
				if (formProgress != null) {
					formProgress.setProgressValue(pageCounter);
				}
						
			}
			// Cancel stops the loop and empties the list; files already written stay on disk.
			if(result == 2) // cancel
			{
				exportedFiles.clear();
				break;
			}
		}
	}
	
	public ArrayList<Spyglass> getSpyglassList() {
		return spyglassList;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction )
	{
		// A block scroll moves by the whole visible width or height, and a unit scroll moves 20
		// pixels. Neither size tracks the viewport, so scroll bars appear when the pages are
		// larger.
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width;
		else
			return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
		return 20;
	}

	/**
	 * Indexes 0 to 6 set a fixed factor that is then multiplied by screen dpi/72; the fit modes
	 * come from adjustDynamicZoom and are not multiplied. At 96 dpi, index 4 gives 1.0*96/72 =
	 * 1.333. Index 10 passes the range check and falls to the default of 1.0. Any index outside 0
	 * to 10 resets the factor to dpi/72 and selects index 4, without relocating anything or
	 * running a new layout.
	 */
	public int SetZoomIndex(int selectedIndex) {
		int deviceResolution = Toolkit.getDefaultToolkit().getScreenResolution();
		float aspectRatio = (float) deviceResolution / 72.0f;
		if (selectedIndex > -1 && selectedIndex < 11) {
			float pvZoomFactor = ZFEditorKit.ZOOM_FACTOR;
			switch (selectedIndex) {
				case ZOOM_INDEX_500: 
					ZFEditorKit.ZOOM_FACTOR = 5.0f;
					break;
				case ZOOM_INDEX_200: 
					ZFEditorKit.ZOOM_FACTOR = 2.0f;
					break;
				case ZOOM_INDEX_150: 
					ZFEditorKit.ZOOM_FACTOR = 1.5f;
					break;
				case ZOOM_INDEX_125: 
					ZFEditorKit.ZOOM_FACTOR = 1.25f;
					break;
				case ZOOM_INDEX_100: 
					ZFEditorKit.ZOOM_FACTOR = 1.0f;
					break;
				case ZOOM_INDEX_075: 
					ZFEditorKit.ZOOM_FACTOR = 0.75f;
					break;
				case ZOOM_INDEX_050: 
					ZFEditorKit.ZOOM_FACTOR = 0.5f;
					break;
				case ZOOM_INDEX_WIDTH:
				case ZOOM_INDEX_HEIGHT:
				case ZOOM_INDEX_FIT:
					ZFEditorKit.ZOOM_FACTOR = adjustDynamicZoom(selectedIndex);
					break;
				default:
					ZFEditorKit.ZOOM_FACTOR = 1.0f;
			}
			if (selectedIndex < 7) {
				ZFEditorKit.ZOOM_FACTOR *= aspectRatio;
			}

			// Stickers and addenda are moved by the ratio of new to old factor; going from 1.333
			// to 2.667 moves them by 2.
			for(Spyglass oSpy : spyglassList) {
			    StickersManager mgr = oSpy.getStickersManager();
			    if(mgr != null)
				    mgr.relocateAll(ZFEditorKit.ZOOM_FACTOR / pvZoomFactor);
			    AddendumManager amgr = oSpy.getAddendumManager();
			    if(amgr != null)
			        amgr.relocateAll(ZFEditorKit.ZOOM_FACTOR / pvZoomFactor);
			}

			// When we set it, we need to force a layout whether it has changed or not.
			currentZoom = selectedIndex ;
			layoutZoom();

		}
		else {
			// Resets the zoom factor to the plain screen scale at 100%.
			ZFEditorKit.ZOOM_FACTOR = aspectRatio; // For PIX_PER_POINT
			currentZoom = 4;
		}
		return currentZoom;
	}

    /**
     * Starts from screen dpi/72. When pages exist, the fit modes divide the viewport size less 20
     * by the first page's size in device units; the 20 matches the margin added to the panel
     * width. A viewport 1020 wide and a page 1000 wide give 1.0, and FIT takes the smaller of the
     * width and height ratios.
     */
    protected float adjustDynamicZoom(int zoomIndex) {
    	float zoom;
    	int PIX_PER_POINT = Toolkit.getDefaultToolkit().getScreenResolution();
    	int PDF_RESOLUTION = 72; // pdf basis
		zoom = (float) PIX_PER_POINT / (float) PDF_RESOLUTION;

		if(spyglassList.size()>0) {
			JLanPage lanpage = spyglassList.get(0).getActivePage();
			switch (zoomIndex) {
				case ZOOM_INDEX_WIDTH: // 'fit to width'
					zoom = (float) (visibleArea.width - 20) /
							 lanpage.getTransform().logicalToDevice(lanpage.getImageSize().width);
					break;
				case ZOOM_INDEX_HEIGHT: // 'fit to height'
					zoom = (float) (visibleArea.height - 20) /
							 lanpage.getTransform().logicalToDevice(lanpage.getImageSize().height);
					break;
				case ZOOM_INDEX_FIT: // 'fit to page'
					zoom = Math.min((float) (visibleArea.width - 20) /
									 lanpage.getTransform().logicalToDevice(lanpage.getImageSize().width),
									(float) (visibleArea.height - 20) /
									 lanpage.getTransform().logicalToDevice(lanpage.getImageSize().height));
					break;
			}
		}

		return zoom;
	}

	/**
	 * Writes each selection to tmppdf as Form1.pdf, Form2.pdf and so on, rendering through the
	 * signature engine, and then sends the files with the subject prefix plus the transaction
	 * name. Files are keyed by form name in insertion order; a repeated name gets the counter
	 * added, so a second "Lease" at position 2 becomes "Lease (2)". A failed write returns false,
	 * and the finally block still runs.
	 */
	public boolean sendForSigning(String transactionName, final List<FormSelection> forms,final DocusignCredentials docusignCredentials, FormProgress progress, final List<ClsFormDetail> trans ) throws Exception
	{
		// First create all of the pdf files required and put them in the temp dir
		// Then get the Docusign engine, and send the files up
		
		String tmpPath = MainPanel._strZipForm + File.separator + "tmppdf";
		File tmpDir = new File(tmpPath);
		tmpDir.mkdir();
		boolean success = false;
		MainPanel.getInstance()._treeTransaction.setExpandsSelectedPaths(false);
		ClsFormDetail currentForm = getCurrentForm();
		int currentPage = MainPanel.getInstance().get_formCurrentPage();	
		float zoomFactor = ZFEditorKit.ZOOM_FACTOR;	
		setVisible(false);
		try
		{
			// The limit is one step per form plus one before sending and one after it.
			int limit = forms.size() + 2;
			progress.setProgressLimit(limit);
			ESignaturesEngine signatureEngine = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
			progress.setVisible(true); 
			Map<String,String> filesMap = new LinkedHashMap<String, String>();
			int c = 0;
			for(FormSelection form : forms)
			{
				++c;	
				String fileName = "Form" + c +".pdf";
				String filePath = tmpPath + File.separator + fileName;
				File tmpPdf = new File(filePath);
				ArrayList<FormSelection> tmpList = new ArrayList<FormSelection>();
				tmpList.add(form);
				if(writePdfFile(tmpPdf,tmpList, null,0, signatureEngine) == -1)
					return false;
				String formName = form.getForm()._strName;
				if (filesMap.containsKey(formName))
					formName += " (" + c + ")";
				filesMap.put(formName, filePath);
				progress.setProgressValue(c);
			}
			progress.setProgressValue(limit - 1);
			String subject = Resources.global.getString("DOCUSIGN_ENVELOPE_SUBJECT_PREFIX") + transactionName;
			success = signatureEngine.sendDocuments(docusignCredentials, subject, filesMap, forms);
			progress.setProgressValue(limit);
		}
		finally
		{
			// Deletes every file in the temp folder, then restores the zoom factor before the
			// forced reload so the pages are laid out at the zoom that was in use before signing.
			clearTmpPdf(tmpDir.listFiles());	
			if (currentForm != null)
			{
				ZFEditorKit.ZOOM_FACTOR = zoomFactor;
				setActiveForm(currentForm, 0, true);	
				MainPanel.getInstance().SetCurrentPage(currentPage);
			}
			progress.setVisible(false);	
			MainPanel.getInstance().setDialogMode(false);
			setVisible(true);
			repaint();
		}
		return success;
	}

	
	public void clearTmpPdf(File[] pdfs)
	{
		// listFiles returns null when the folder cannot be listed, and then nothing is deleted.
		if (pdfs != null)
		{
			for(File file : pdfs)
				file.delete();
		}

	}	
	
	
	/**
	 * This export all active _spyPage's to a file with .pdf extension
	 * in the temp directory
	 * 
	 */
	public File[] exportToPDFForEmail(ArrayList<FormSelection> Forms, FormProgress formProgress, String singleFileName)
	{
		// First export to the temp dir -- do not set the selection etc
		String tmpPath = MainPanel._strZipForm + File.separator + "tmppdf";
		File tmpDir = new File(tmpPath);
		tmpDir.mkdir();
		int i = 0;
		MainPanel.getInstance()._treeTransaction.setExpandsSelectedPaths(false);
		ClsFormDetail currentForm = getCurrentForm();
		int currentPage = MainPanel.getInstance().get_formCurrentPage();
		setVisible(false);	

		ArrayList<File> exportedFiles = new ArrayList<File>();
		if(singleFileName == null)
		{
			for (
					FormSelection form: Forms)
			{
				if(FormProgress.isCanceled)
				{
					i = -1;
					break;
				}
				String fileName = form.getForm().toFileString();
				String filePath = tmpPath + File.separator + fileName + ".pdf";
				File tmpPdf = new File(filePath);
				ArrayList<FormSelection> tmpList = new ArrayList<FormSelection>();
				tmpList.add(form);
				i = writePdfFile(tmpPdf,tmpList, formProgress,i);

				if(i == -1)
				{
					FormProgress.isCanceled = true;
					break;
				}
				exportedFiles.add(tmpPdf);
				System.out.println("Created file: " + tmpPdf.getName());
			}
		}
		else if(FormProgress.isCanceled)
		{
			i = -1;
		}
		else
		{
			String filePath = tmpPath + File.separator + singleFileName+ ".pdf";
			File tmpPdf = new File(filePath);

			i = writePdfFile(tmpPdf,Forms, formProgress, 0);

			if(i == -1)
			{
				FormProgress.isCanceled = true;
			}
			exportedFiles.add(tmpPdf);

		}
		File[] pdfs = new File[exportedFiles.size()];
		exportedFiles.toArray(pdfs);

		if (currentForm != null) 
		{
			setActiveForm(currentForm, 0);
			MainPanel.getInstance().SetCurrentPage(currentPage);
		}
		MainPanel.getInstance().setDialogMode(false);
		setVisible(true);
		repaint();

		if(i==-1)
			return null;
		return pdfs;
	}

	private int writePdfFile(File file, ArrayList<FormSelection> formSelList, FormProgress formProgress, int startCounter) {
		return writePdfFile(file, formSelList,formProgress, startCounter, null);
	}
	
	/**
	 * Returns the progress counter after the last page, or -1 on a DocumentException or
	 * IOException. The counter moves only when a progress dialog is given, so a call with null
	 * progress returns startCounter. Each selection loads its form in mode 2, which rebuilds
	 * spyglassList, so the page indexes in the selection refer to that form's own pages.
	 */
	private int writePdfFile(File file, ArrayList<FormSelection> formSelList, FormProgress formProgress, int startCounter, ESignaturesEngine sigs)
	{
		int currentPage = startCounter;
		Document document = null;
		Spyglass spyglass = null;		// Temp container for Spyglass Pages
		String fileToSave = file.getAbsolutePath();
		if(!fileToSave.endsWith(".pdf"))
		{
			fileToSave += ".pdf";
		}
		FileOutputStream os = null;
		PdfWriter writer = null;

		try {
				
				// Mode 2 loading does not save streams itself, so the current pages' edits are
				// stored in the form here before the first setActiveForm.
				ensureSavedStreams();
				for (int i = 0; i < formSelList.size(); i++) {
					FormSelection form = formSelList.get(i);
					setActiveForm(form.getForm(), 2);					
					// The document and writer are created for the first selection only, so one
					// file holds every selection. It is encrypted with 128-bit standard
					// encryption, no user password, an owner password taken from the selection's
					// detail bytes, and only printing and screen readers allowed.
					if (document == null) {						
						document = new Document();
						os = new FileOutputStream(fileToSave);
						writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
						writer.setPdfVersion(PdfWriter.VERSION_1_5);
						
						int encryptionType = PdfWriter.STANDARD_ENCRYPTION_128
								| PdfWriter.DO_NOT_ENCRYPT_METADATA;
				
						int permissions = PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_SCREENREADERS;
						writer.setEncryption(null, form.getDetail().getBytes(), permissions, encryptionType);
				    	addMetadata(document,writer, form.getForm());
					}

					// Filled by the pages while they draw; any overflow text collected here is
					// placed on addendum pages after the form's last page.
					List<List<String>> overflows = new ArrayList<List<String>>();
					for(int z=0;z<form.getPages().size();z++)
					{
						spyglass = spyglassList.get(form.getPages().get(z));

						spyglass.setOverflows( overflows ); 

						pdfDrawPage(document, writer, sigs, spyglass);
						
						if(_printWithStickerNotes){
							byte [] stream = _currentForm.getPageStickersStream(spyglass.pageNum);
							if(stream != null)
							{
								spyglass.setPageStickersStream(stream);
								StickersManager stickers = spyglass.getStickersManager();
								if(stickers != null)
								{
									stickers.writePDF(writer);
								}
							}
						}

						byte [] addStream = _currentForm.getPageAddendumStream(spyglass.pageNum);
						if(addStream != null)
						{
							spyglass.setPageAddendumStream(addStream);
							AddendumManager adds = spyglass.getAddendumManager();
							if(adds != null)
							{
								adds.sort();
								adds.writePdf(writer, overflows);
							}
						}

						if(formProgress != null)
						{
							++currentPage;
							formProgress.setProgressValue(currentPage);
						}

					}

					// Add addendum pages while overflow text remains
					int addCount = 0;
					// formatOverflows builds the first overflow text, and each addAddendum call
					// draws one addendum page and returns the text that still does not fit; the
					// loop ends on an empty string. addCount is raised before each call, so the
					// first addendum is numbered 1.
					for (String overflowstr = formatOverflows( overflows); overflowstr.length() > 0; 
							overflowstr = addAddendum(overflowstr, document, form, writer, sigs, addCount))
					{
						addCount++;
						}
					}
				} catch (DocumentException de) {
				System.err.println(de.getMessage());
				currentPage = -1;
			} catch (IOException ioe) {
				System.err.println(ioe.getMessage());
				currentPage = -1;
			} finally {
				// Closes the document, the writer and the stream whether or not writing failed.
				if (document != null && document.isOpen())
					document.close();
				if(writer != null)
					writer.close();
				if (os != null)
				{
					try
					{
						os.close();
					}
					catch ( IOException e )
					{
						e.printStackTrace();
					}
				}
			}
		return currentPage;
	}
	
	/**
	 * Writes the PDF metadata built from the current user's member id, the open transaction and
	 * the form.
	 */
	private void addMetadata(Document document,PdfWriter writer, ClsFormDetail form) {
		String strAgentId = MainPanel.getInstance().currentUser.userProfile._strMemberId;
		ClsXmlDocument txn= MainPanel.getInstance()._Document;
		PdfMetadata meta = new PdfMetadata(strAgentId, txn, form);
		meta.write(document,writer);
		
	}

	/**
	 * The page size is the page image size turned into device units by the page's transform. The
	 * first call opens the document and later calls start a new page. Drawing goes through a
	 * Graphics2D on a template of the same size, using the registered font mapper, and the
	 * template is then placed at the origin. Demo profiles get the sample marking.
	 */
	private void pdfDrawPage(Document document, PdfWriter writer, ESignaturesEngine sigs, Spyglass spyglass) {
		// Use the in-focus activeForm and activePage
		if(MainPanel.getInstance().currentUser.userProfile._attrDemo > 0)
			spyglass.setPrintSample(true);

		JLanPage activePage = spyglass.getActivePage();
		Size imageSize = activePage.getImageSize();
		
		int w = imageSize.width, h = imageSize.height;
		// Go from Forms coordinates to Device coordinates.
		UnitTransform transform = activePage.getTransform();
		w = transform.logicalToDevice(w);
		h = transform.logicalToDevice(h);

		com.lowagie.text.Rectangle pagesizenew = new com.lowagie.text.Rectangle(0, 0, w, h);
		document.setPageSize( pagesizenew );

		if ( document.isOpen() ) {
			document.newPage();         // create a new page on an open document
		} else {
			document.open();
		}

		PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp = cb.createTemplate( w, h ); // the template is our version of a "pen", giving the same coordinates system we are using.
		tp.setWidth(w);
		tp.setHeight(h); 

		DefaultFontMapper mapper = DrawContext.getRegisteredFontMapper();
		Graphics2D g2 = tp.createGraphics(w, h, mapper);
		spyglass.print(g2, document, tp, cb, false, sigs);
		g2.dispose();           // template still active for reuse
		g2=null;

		cb.addTemplate(tp, 0, 0); // this adds the page content to the pdf document page
	}

	/**
	 * Each entry holds a title at index 0 and a text at index 1, which are numbered from 1;
	 * [["Notes","abc"]] gives "1) Notes\nabc". The last newline is removed, and an empty list
	 * gives "".
	 */
	public static String formatOverflows( List<List<String>> overflows) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(List<String> overflow: overflows) {
			sb.append(MessageFormat.format("{0}) {1}\n", ++i, overflow.get(0)));
			sb.append(overflow.get(1) + "\n");
		}
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1); 
		return sb.toString();
	}


	/**
	 * Returns "" when the form has no addendum id, the form cannot be fetched, or the call fails,
	 * which ends the caller's loop. Otherwise it adds the next page index to the selection's page
	 * list (so the list must not be empty), loads the addendum form in mode 2 and draws its page
	 * 0. Text longer than the overflow datum's length is split: with length 100 and 250
	 * characters, 100 go into the field and the other 150 are added after whatever the addendum
	 * page itself overflowed.
	 */
	private String addAddendum(String overflow, Document document, 
								FormSelection formSel, PdfWriter writer, ESignaturesEngine sigs,
								int addCount) {
		ClsFormDetail form = formSel.getForm();
		if(form._addendum == null || form._addendum.length() ==0 )
			return "";

		// Need to add another page----------
		ArrayList<Integer> pages = formSel.getPages();
		pages.add(pages.get(pages.size()-1) + 1);

		ClsFormDetail addendum = new ClsFormDetail(form.getDocument());
		addendum._strLibraryId = form._strLibraryId;
		addendum._strGuId = "{" + form._addendum + "}";
		addendum._strVersion = form._strVersion;

		String newoverflow = "", datumoverflow ="";
		try {
			if(MainPanel.get_webService().GetFormZFX(addendum)) {
				// The forced load replaces spyglassList, so index 0 below is the addendum page.
				setActiveForm(addendum, 2, true);
				ClsData datum = addendum.getData(9999, 1);  // overflow text datum
				if(datum != null) {
					int maxlen = datum.getDatum().m_sDataLength;
					if(overflow.length() > maxlen) {
						datumoverflow = overflow.substring(maxlen);
						overflow = overflow.substring( 0 ,maxlen);
					}
					datum.setValue(overflow);
				}
				datum = addendum.getData(109044, 1); // addendum sequence number datum
				if (datum != null)
					datum.setValue(Integer.toString(addCount));

				if(spyglassList.size()>0) {
					Spyglass spyglass = spyglassList.get(0);
					if(sigs != null)
						sigs.createAddendumSignatures(addendum, form);
					spyglass.setIsAddendum();
					List<List<String>> overflows = new ArrayList<List<String>>();
					spyglass.setOverflows(overflows);
					pdfDrawPage(document, writer, sigs, spyglass);								
					if(overflows.size()>0) 
						newoverflow = overflows.get(0).get(1);
					newoverflow = newoverflow + datumoverflow;
				}
			}
		} catch (RemoteCallFailure e) {
			e.printStackTrace();
		}
		return newoverflow;

	}



	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// PageUp and PageDown, Home and End move through pages, and Ctrl+Z and Ctrl+Y undo and
		// redo when a document is open. Spell check runs on F6 when CheckOS returns false and on
		// F7 when it returns true, after any open SubForm is closed with mode 3.
		int keyCode = e.getKeyCode();
		boolean isWindows = MainPanel.CheckOS();

		MainPanel.getInstance()._scrPane.setEnabled(true);
		
		switch(keyCode){
			case KeyEvent.VK_PAGE_DOWN:             /* Next Page */
				MainPanel.getInstance().goToNextPage();            // Call the same methods as the GUI control buttons click
				break;

			case KeyEvent.VK_PAGE_UP:             /* Previous Page */
				MainPanel.getInstance().goToPreviousPage();
				break;        
				
			case KeyEvent.VK_Z:
				if(e.isControlDown() && MainPanel.getInstance()._Document != null){
					MainPanel.getInstance()._Document.executeUndo();
				}

				break;

			case KeyEvent.VK_Y:
				if(e.isControlDown() && MainPanel.getInstance()._Document != null){
					MainPanel.getInstance()._Document.executeRedo();
				}

				break;

			case KeyEvent.VK_HOME:

				MainPanel.getInstance().goToFirstPage();
				break;                

			case KeyEvent.VK_END:

				MainPanel.getInstance().goToLastPage();
				break;

			case KeyEvent.VK_F6:  // Call the spell checker Mac	

				if(!isWindows){
					if(SubForm.getInstance() != null)
						SubForm.getInstance().closeMode(3);

					if(MainPanel.getInstance()._Document != null)
						MainPanel.getInstance().onSpellCheck(false);
				}

				break;
			case KeyEvent.VK_F7:  // Call the spell checker windows
				if(isWindows){
					if(SubForm.getInstance() != null)
						SubForm.getInstance().closeMode(3);

					if(MainPanel.getInstance()._Document != null)
						MainPanel.getInstance().onSpellCheck(false);
				}
				break;
			default: break;
		}
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Acts only when the size actually changes. An unset zoom becomes WIDTH, and only the fit
	 * modes are worked out again, through SetZoomIndex; a fixed zoom keeps its factor.
	 */
	public void setVisibleArea(Dimension size) {
		// Call this function from MainPanel when the viewport size changes.
		if ((size.width != this.visibleArea.width) || (size.height != this.visibleArea.height)) {
			this.visibleArea = size; // Update to the new size.
			if(currentZoom<0)
				currentZoom = ZOOM_INDEX_WIDTH;
			if (currentZoom >= ZOOM_INDEX_WIDTH) {
				SetZoomIndex(currentZoom);
			}
		}
	}
	
	/**
	 * The first call creates the tool over the current pages and the second detaches and drops it.
	 * Nothing happens without an active form.
	 */
	public void toggleStrike() {
		if (this._currentForm != null) {
			if (strikeoutTool == null) {
				strikeoutTool = new StrikeoutTool(spyglassList);
			}
			else {
				detachStrikeOut();
			}
		}
	}

	/**
	 * Detach StrikeOut tool
	 */
	public void detachStrikeOut(){
		// Whichever branch runs, the field ends up null, so the next toggleStrike creates a fresh
		// tool.
		if(strikeoutTool != null){
			
			if(strikeoutTool.isDetached() == false){
				strikeoutTool.detach();
			}else{
				// already flagged as detached; reset the flag before dropping the tool
				strikeoutTool.setDetachStatus(false);
			
			}
			strikeoutTool = null;
		}
	}
	
	public boolean isStrikeoutTool() {
		return (this.strikeoutTool != null && !this.strikeoutTool.isDetached());
	}
	
	/**
	 * The color is applied only when the tool is created; a call that detaches the tool ignores
	 * rgb.
	 */
	public void toggleHighlight(int rgb) {
		if (this._currentForm != null) {
			if (highlightTool == null) {
				highlightTool = new HighlightTool(spyglassList);
				HighlightTool.setColor(rgb);
			}
			else {
				detachHighlight(); 
			}
		}
	}
	
	/**
	 * Detach highlight tool
	 */
	public void detachHighlight(){
		if(highlightTool != null){
			
			if(highlightTool.isDetached() == false){
				highlightTool.detach();
			}else{
				// already flagged as detached; reset the flag before dropping the tool
				highlightTool.setDetachStatus(false);
			}
			
			highlightTool = null;
		}
	}

	public boolean isHighlightTool() {
		return (this.highlightTool != null && !this.highlightTool.isDetached());
	}
	
	/**
	 * Polls every 100 ms until an export thread exists or files have been set, then joins the
	 * thread. The list is handed out once and reset to null, so a second call waits for the next
	 * export. When no file was written, because the user declined the overwrite, the result is
	 * null.
	 */
	public File[] getExportedFiles() {
		// Wait until an export has been started or has produced files
		while (pdfExportThread == null && exportedFiles == null)
		{
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		if (pdfExportThread != null)
		{
			try
			{
				pdfExportThread.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		pdfExportThread = null;	
		
		
		if (exportedFiles != null) 
		{
			File[] files = new File[exportedFiles.size()];
			files = exportedFiles.toArray(files);
			exportedFiles = null;
			return files;
		}
		return null;
	}
}
