/*
 * Displays one form page as a layered Swing pane and prints it. A transparent SpyglassLayer at
 * layer -1 paints the page image, and field editor panels sit above it on the default layer. The
 * mode given to the constructor decides the drawing path, which fields are added, whether sticker,
 * addendum and context-menu support exist, and whether fields keep page positions or are stacked
 * as a label/field dialog. Per-page stickers, strikeouts, field colours, highlights and addendums
 * are read from and written to byte streams through manager objects. Keyboard navigation walks
 * fields across sibling pages, and focus can be deferred until the first paint.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.Tarres;
import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;
import br.com.sylabex.components.i32.fieldcolor.FieldColorManager;
import br.com.sylabex.components.i32.sticker.AddendumManager;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.components.i32.strikout.HighlightManager;
import br.com.sylabex.components.i32.strikout.StrikeoutManager;
import br.com.sylabex.components.i32.strikout.StrikoutItem;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.RepaintManager;

/**
 * Printing can go through Swing, through the Printable callback, or through the six-argument print
 * that also carries PDF and signature objects. The page passed to the constructor must be
 * non-null, because it is used right away.
 */
@SuppressWarnings({"unchecked","serial"})
public class Spyglass extends JLayeredPane implements FocusListener, MouseListener, ActionListener,Printable
{
	// Draws the page graphics underneath the editor panels, since it is added at layer -1 below
	// DEFAULT_LAYER. It reads mode, page and managers from the owning Spyglass.
	public class SpyglassLayer extends JPanel
	{
		private Spyglass _spy;
		
		public SpyglassLayer(Spyglass spy)
		{
			_spy = spy;
			setOpaque(false);
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			Graphics2D render = g2d;
			
			Dimension dim = getSize();
			// Only edit-form mode outlines the page with a one-pixel border.
			if (_spy.spyglassMode == MODE_EDITFORM)
			{
				render.setColor(Color.black);
				render.drawRect(0,0,dim.width-1, dim.height - 1);
			}

			render.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			render.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			if (_spy.parentPage != null)
			{
				DrawContext context = new DrawContext( parentPage.getTransform(),render,_spy);

				OrientImage(context);
				Dimension size = getSize();
				// Turns the clip into a Rect whose right and bottom are edges, not sizes. For
				// example, clip (10,20,100,50) becomes left 10, top 20, right 110, bottom 70; with
				// no clip the whole component is used.
				Rectangle clip = g2d.getClipBounds();
				Rect rect;
				if (clip != null)
					rect = new Rect(clip.x,clip.y,clip.width + clip.x,clip.height + clip.y);
				else
					rect = new Rect(0,0,size.width,size.height);

				// Saved so the zoom scaling applied below is undone at the end and does not leak
				// into later painting with the same Graphics.
				AffineTransform tr = render.getTransform();
				double scale = 1.0 ;
				scale = ZFEditorKit.ZOOM_FACTOR ;
				render.scale(ZFEditorKit.ZOOM_FACTOR ,ZFEditorKit.ZOOM_FACTOR )  ;				

				// Dialog mode draws with the device rect unchanged, while the other modes first
				// map the rect into logical page units and divide out the zoom.
				if (_spy.spyglassMode == MODE_EDITDIALOG)
					_spy.parentPage.drawDialogFields(context, rect) ;
				else
				{
					// Example: if deviceToLogical(rect.left) gives 400 and the zoom is 2.0, left
					// becomes 200. This is the same conversion the mouse selection methods use.
					rect.left 	= (int) (parentPage.getTransform().deviceToLogical(rect.left)/scale);
					rect.top 	= (int) (parentPage.getTransform().deviceToLogical(rect.top)/scale) ;
					rect.right 	= (int) (parentPage.getTransform().deviceToLogical(rect.right)/scale);
					rect.bottom = (int) (parentPage.getTransform().deviceToLogical(rect.bottom)/scale) ;
					
                    // Preview draws the page blank, without field values.
                    if(_spy.spyglassMode == MODE_PREVIEW)
                        context.setPrintBlank(true);

                    _spy.DrawImage(context, rect);
				}
				render.setTransform(tr) ;
			}
			// Completes a focus request that setFirstFocus could not serve because no field had
			// been added yet. The flag is cleared first, so this runs once per request.
			if (isFirstFocusWaiting && firstTarget != null)
			{
				isFirstFocusWaiting = false;
				firstTarget.requestFocusInWindow();
			}
		}
	}
	// Drops the last field editor and, outside subforms, hands focus to the main spyglass panel.
	public void focusGained(FocusEvent e)
	{
		JBaseField.removeLastEditor();
		if(!isSubForm())
			MainPanel.getInstance()._spyglassPanel.grabFocus();
	}

	public void focusLost(FocusEvent e)
	{
	}

	// Marks the form modified on every data change. The date hook and full recalculation run only
	// when the current form's upper-cased name contains one of the two codes. It always acts on
	// page 0 of the panel, not on this spyglass's own page.
	public void dataChanged(ClsData oData)
	{
		this.parentForm.setModifiedFlag();
		
		ClsFormDetail form = MainPanel.getInstance()._spyglassPanel.getCurrentForm();
		String formName = form.toString().toUpperCase();
		if(formName.indexOf("TAR-1936") > -1 || formName.indexOf("TAR-1935") > -1) {
			JLanPage LanPage = MainPanel.getInstance()._spyglassPanel.getPage(0);
			Tarres.afterDateChanged(oData, LanPage);
			LanPage.recalcAll(1) ;
			repaint() ;
		}
	}
	
	// Only the Tarres click hook is limited to the two form codes. Recalculation of page 0 and the
	// repaint run for every form.
	public void dataChangedBoolean(ClsData oData)
	{
		this.parentForm.setModifiedFlag();
		ClsFormDetail form = MainPanel.getInstance()._spyglassPanel.getCurrentForm();
		JLanPage LanPage = MainPanel.getInstance()._spyglassPanel.getPage(0);
		String formName = form.toString().toUpperCase();		if (formName.indexOf("TAR-1936") > -1 || formName.indexOf("TAR-1935") > -1) {
		Tarres.afterClick(oData, LanPage);}	
		LanPage.recalcAll(1) ;
		repaint() ;
	}
	// Holds one of the MODE_ constants below. It is read during painting, sizing, field adding,
	// subform checks and navigation.
	protected int spyglassMode;
	// Set by addField. firstTarget is kept only while it is null, so a later removeAll and re-add
	// keeps the first panel ever added; lastTarget is always the most recent one.
	private JPanel firstTarget;
	private JPanel lastTarget;
	public static final int MODE_EDITFORM = 0;
	public static final int MODE_EDITDIALOG = 1;
	public static final int MODE_PRINTFORM = 2;
	public static final int MODE_PREVIEW = 3;
	public static final int MODE_EDITSUBFORM = 4;
	public static final int MODE_PREVIEW_SIGN = 5;
	public static final int MODE_DEMO = 6;
	
	// Where the popup was triggered, in this component's coordinates. actionPerformed reads it so
	// a new note or addendum lands where the user clicked.
	private Point contextLocation = new Point();
	
	public boolean isSubForm()
	{
		return spyglassMode == MODE_EDITSUBFORM;
	} 
	public boolean isDialogMode()
	{
		return spyglassMode == MODE_EDITDIALOG;
	} 	
	public static LocalUser localUser = null;

	public SubForm activeSubform;

	// Set by setFirstFocus when no field target exists yet, and consumed by
	// SpyglassLayer.paintComponent.
	boolean isFirstFocusWaiting;
	public static Boolean fieldLocked = false;

	protected SpyglassPanel spyglassPanelParent;
	protected SubForm subFormParent;
	public int pageNum;
	private boolean isPrintSample;
	private JLanForm parentForm;

	private JLanPage parentPage;
	private SpyglassLayer spyLayer;
	// The managers are null until created by the create methods or by the matching set...Stream
	// loader. The stream getters for strikeouts, field colours and highlights create them on
	// demand.
	StickersManager _stickersManager;
	StrikeoutManager _strikeoutManager;
	FieldColorManager _fieldcolorManager;
	HighlightManager _highlightManager;
	AddendumManager _addendumManager;
	private JPopupMenu contextMenu;
	
	private JButton helpBtn;
	
	private boolean printBlank = false;
	
	public int getPageNum()
	{
		return pageNum;
	}
	
	// The page is linked back to this component before anything else, so page code can reach it.
	// The parent is cast by mode: SubForm in subform mode, SpyglassPanel otherwise, so a
	// mismatched parent throws ClassCastException. Stickers, addendums and the context menu exist
	// only in edit-form mode, which leaves contextMenu null elsewhere. Size is settled before
	// fields are added.
	public Spyglass(Component parent,JLanForm form, JLanPage page, int pagenum,int spyMode)
	{
		parentForm = form;
		parentPage = page;
		parentPage.set_Component(this);
		pageNum = pagenum;
		setLayout(null);
		setBackground(Color.white);
		setOpaque(true);
		spyLayer = new SpyglassLayer(this);
		spyLayer.setVisible(true);
		spyglassMode = spyMode;
		if (parent != null)
		{
			if(spyglassMode==MODE_EDITSUBFORM)
				subFormParent = (SubForm)parent;
			else
				spyglassPanelParent = (SpyglassPanel) parent;
		}
		if (MODE_EDITFORM == spyglassMode)
		{
			createStickersManager();
			createAddendumsManager();
			createContextMenu();
		}
		addMouseListener(this);
		addFocusListener(this);
		adjustSize();
		// Both preview modes show only the system fields picked by checkIsFieldSystem.
		if (spyMode!=MODE_PREVIEW && spyMode!=MODE_PREVIEW_SIGN)
			addFields();
		else
			addOnlySystemFields() ;
	}
	// Each item carries an action command that actionPerformed dispatches on. The two addendum
	// commands appear only when the container allows right-click addendums, and the text-info
	// command only in designer mode.
	private void createContextMenu()
	{
		contextMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem(Resources.global.getString("POPUP_ITEM_NEW_NOTE"),
									   Resources.getImageResource(contextMenu, "images/newnote.png"));
		item.addActionListener(this);
		item.setActionCommand("newNote");
		contextMenu.add(item);

		item = new JMenuItem(Resources.global.getString("POPUP_ITEM_ADDENDUM"),
				Resources.getImageResource(contextMenu, "images/addendum16.png"));
		item.addActionListener(this);
		item.setActionCommand("addAddendum");
		
		item = new JMenuItem(Resources.global.getString("POPUP_ITEM_NEW_ADDENDUM"),
				   Resources.getImageResource(contextMenu, "images/addendum16.png"));
		item.addActionListener(this);
		item.setActionCommand("newAddendum");
		// Read once here, so a later change to the container setting does not alter an existing
		// menu.
		boolean allowRightClickAddendum = parentForm.get_container().getAllowRightClickAddendum();
		if(allowRightClickAddendum)	contextMenu.add(item);

		item = new JMenuItem(Resources.global.getString("POPUP_ITEM_DEL_ADDENDUMS"));
		item.addActionListener(this);
		item.setActionCommand("delAddendums");
		if(allowRightClickAddendum)	contextMenu.add(item);
		
		if(MainPanel.inDesignerMode) {
			item = new JMenuItem("Text info");
			item.addActionListener(this);
			item.setActionCommand("textInfo");
			contextMenu.add(item);
		}
	}
	    
     
	// Removes the button from whatever Spyglass holds it and repaints only the area it covered. If
	// the button was never placed in a container, helpBtn is left as it is.
	public void removeHelpButton(){
		Spyglass spyglass = null;
		if(helpBtn != null) 
		  spyglass = (Spyglass)helpBtn.getParent(); 
		if(spyglass != null) {
		   spyglass.remove(helpBtn);  spyglass.repaint(helpBtn.getBounds());
		   helpBtn = null;
		}
	}
	// Replaces any previous help button, and only adds a new one when the field has non-empty help
	// text. The button is a square of its minimum height, placed just left of the editor at the
	// same y on the palette layer above the fields. Its "help" command goes to the field's own
	// listener. Example: height 16 with the editor at (200,50) gives bounds (184,50,16,16).
	public void createHelpButton(FieldObject field) {
		removeHelpButton(); 
		if(field.getDatum().m_help!=null && field.getDatum().m_help.length()>0) {
			helpBtn = new JButton(Resources.getImageResource(this, "images/bulb.png"));
			helpBtn.setFocusable(false);
			helpBtn.setToolTipText(field.getDatum().m_help);
			helpBtn.setBorder(null);
			helpBtn.addActionListener(field.getActionListener());
			helpBtn.setActionCommand("help");
			Dimension dim = helpBtn.getMinimumSize();
			JPanel editor = field.getTarget();
			helpBtn.setBounds(editor.getX() - dim.height, editor.getY(), dim.height, dim.height);
			JLayeredPane layer = (JLayeredPane) editor.getParent();
			layer.add(helpBtn,JLayeredPane.PALETTE_LAYER);
		}
	}

	// Outside dialog mode, the size is the page image size times the zoom, converted to device
	// units, plus 2 pixels of padding. A subform grows its bottom padding to reach its lowest
	// content: a device height of 1000 with maxY 1200 gives vpadding 202. All four size hints get
	// the same value so layout managers cannot resize the page.
	public void adjustSize()
	{
		if(MODE_EDITDIALOG != spyglassMode) {
			int width = parentPage.getTransform().logicalToDevice((int)(parentPage.imageSize.width * ZFEditorKit.ZOOM_FACTOR)) ;
			int height = parentPage.getTransform().logicalToDevice((int)(parentPage.imageSize.height * ZFEditorKit.ZOOM_FACTOR)) ;
			int vpadding = 2;
			int hpadding = 2;
			if(isSubForm()){
				int maxY = parentPage.getTransform().logicalToDevice((int)(parentPage.getMaxY() * ZFEditorKit.ZOOM_FACTOR));
				if(maxY > height) vpadding += maxY - height; 
			}
			Dimension pageSize = new Dimension(width+hpadding, height+vpadding);
			setSize(pageSize); 
			setPreferredSize(pageSize);
			setMaximumSize(pageSize);
			setMinimumSize(pageSize);
			adjustFields();
		}else{
			makeDialogLayout();
		}
		// Runs after both branches so the painting layer always covers the whole final size.
		spyLayer.setBounds(0,0,getWidth(),getHeight());
	}
	// Takes every field out of dialog mode and revalidates its page-positioned panel. Nothing here
	// adds or removes panels.
	protected void adjustFields()
	{
		ArrayList<FieldObject> fieldObjs = parentPage.getFieldObjects();
		if (fieldObjs != null)
			for(FieldObject obj : fieldObjs)
			{
				obj.setDialogMode(false);
				JPanel panel = obj.getTargetAdjusted();
				if (panel != null) panel.revalidate();
			}
	}
	// removeAll also removes the painting layer and any help button, so the layer is re-added at
	// -1 and helpBtn is cleared.
	public void addFields()
	{
		removeAll();
		add(spyLayer, new Integer(-1));
		helpBtn = null;
		ArrayList<FieldObject> fieldObjs = parentPage.getFieldObjects();
		for(FieldObject obj : fieldObjs)
		{
			JPanel panel = obj.getTargetAdjusted();
			if (panel != null) addField(panel);
		}
	}
	public void addOnlySystemFields()
	{
		removeAll();
		add(spyLayer, new Integer(-1));
		helpBtn = null;
		ArrayList<FieldObject> fields = parentPage.getFieldObjects();
		for(FieldObject oField:fields)
			if(checkIsFieldSystem(oField))
			{
				JPanel baseField = oField.getTargetAdjusted();
				if(baseField != null) addField(baseField);
			}
	}
	public void removeFields()
	{
		removeAll();
	}

	public void addField(JPanel field)
	{
		if(firstTarget == null)
			firstTarget = field;
		lastTarget = field;
		add(field, DEFAULT_LAYER);
	}

	// A field counts as a system field only when it has a datum whose data id is one of the six
	// listed values. Fields without a datum are never system fields.
	private boolean checkIsFieldSystem(FieldObject data)
	{
		boolean isSystem = false ;
		if(data.getDatum()==null) return(isSystem) ;
		int testID = data.getDatum().m_sDataId;
		if(testID == 2 || testID == 10 || testID == 15 || 
		   testID == 16 || testID == 50 || testID == 55 )
		{
			isSystem = true;
		}
		return(isSystem) ;
	}
	
	
	// Returns true only when leaving the last added panel of a subform. In that case the subform
	// is closed with mode 2.
	public boolean closeIfLastFieldOfSubform(JPanel field)
	{
		if(isSubForm() && field.equals(lastTarget))
		{
			subFormParent.closeMode(2);
			return true;
		}
		return false;
	}


	// Works in two passes. The first pass creates a caption label and sizes the editor for each
	// field whose tab and display conditions are both true, tracking the widest label. The second
	// pass stacks the pairs in rows: label at the left margin, editor at leftMargin plus labelMax.
	// Example at zoom 1.0: gap 7, margins 36, labels 40 and 60 wide give labelMax 67, so editors
	// start at x 103. Each row advances by the taller of label and editor plus 7.
	protected void makeDialogLayout()
	{
		removeAll();
		add(spyLayer, new Integer(-1));
		helpBtn = null;
		float scale = ZFEditorKit.ZOOM_FACTOR ;
		setFont(new Font("Arial", Font.PLAIN, (int)(10 * scale)));
		ArrayList<FieldObject> fields = parentPage.getFieldObjects();
		class Pairs{ public JLabel label; public JPanel field;
		  public Pairs(JLabel la,JPanel fi){label = la;field = fi;}
		}
		ArrayList<Pairs> pairs = new ArrayList<Pairs>();
		UnitTransform transform = parentPage.getTransform();
		int labelMax = 0;
		for(FieldObject oField : fields)
		{
			// Every field is switched to dialog mode, including those skipped because they are
			// hidden or not tabbable.
			oField.setDialogMode(true);
			if (oField.getProperties() != null && oField.getProperties().GetTabCond() && 
					oField.getProperties().GetDisplayCond()) {

				JPanel target = oField.getTarget();
				if (target != null)
				{

					String caption;
					if (oField.getProperties() != null)
						caption = oField.getProperties().m_fieldDesc;
					else
						caption = oField.getDatum().m_Caption;

					caption += ":";
					JLabel label = new JLabel(caption);
					label.setFont(getFont());
					add(label);
					Dimension dim = label.getMinimumSize();

					labelMax = Math.max(labelMax, dim.width);
					// The editor is sized from the field's text block in logical units, scaled by
					// zoom and converted to device pixels.
					Rect bounds = oField.getTextBlock().blockarea;
					Dimension size = new Dimension(transform.logicalToDevice((int)(bounds.getWidth()*scale)),
							transform.logicalToDevice((int)(bounds.getHeight()*scale)));	

					target.setSize(size); target.setMaximumSize(size); target.setMinimumSize(size);
					add(target);
					pairs.add(new Pairs(label,target));
				}
			}
		}

		int lea = (int)(7 * scale) ;
		int topMargin = (int)(36 * scale) ;
		int leftMargin = (int)(36 * scale) ;
		labelMax += lea ;
		int maxX = 0;
		int y = topMargin;
		
		
		for(Pairs par : pairs)
		{
			int x = leftMargin;
			par.label.setLocation(x,y);
			par.label.setSize(par.label.getMinimumSize());
			x += labelMax;
			par.field.setLocation(x,y);
			y += Math.max(par.label.getHeight(),par.field.getHeight()) + lea;
			x += par.field.getWidth();
			maxX = Math.max(maxX,x);
		}
		
		// The dialog is never narrower than 576 times the zoom: for example, 864 pixels at zoom
		// 1.5.
		int minimum = (int)(ZFEditorKit.ZOOM_FACTOR * 8 * 72 );
		// y already includes the gap after the last row, and topMargin is added again as the
		// bottom margin.
		Dimension dim = new Dimension(maxX,y + topMargin);
		if (dim.width < minimum)
			dim.width = minimum;

		setSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
		revalidate();
	}
	public JToolTip createToolTip()
	{
		return super.createToolTip();
	}
	private void OrientImage(DrawContext context)
	{
	}
	
	// Addendums are drawn, and their overflow lists are registered, only when printing to a
	// non-PDF context. Screen painting and PDF output draw the page alone.
	private void DrawImage(DrawContext context,Rect rect)
	{
		assert (parentPage != null);
		parentPage.draw(context,rect);
 
 		if(context.isPrinting() && !context.isPdfContext()){
 		  AddendumManager adds = getAddendumManager();
 		  if(adds != null){
 		      adds.draw(context);
 		      adds.addOverflows(overflows);
 		  }	
 		}
	}
	  
	    // The watermark is drawn before the page, so page content paints over it. The sample
	    // watermark takes precedence over the association watermark. The PDF objects and signature
	    // engine may be null when called from print(Graphics). The rect covers the page in logical
	    // units with no zoom applied.
	    public void print(Graphics2D g2d, Document doc, PdfTemplate tp, 
				          PdfContentByte cb, boolean printBlank, 
				          ESignaturesEngine sigs)
	    {
			if (parentPage != null)
			{
				
				Size imageSize = this.getActivePage().getImageSize(); 
				int pageWidth = imageSize.width;
				int pageHeight = imageSize.height;
					
				if(isPrintSample) {
					Color c = new Color(166, 166, 166, 255);
					writeWatermark(g2d, pageWidth, pageHeight, "S A M P L E", c);
				}
				else if(parentForm.showWatermark()) {
					handleAssociationWatermark(g2d, pageWidth, pageHeight);
				}
				
				
				DrawContext context = new DrawContext(parentPage.getTransform(),g2d,this);
				context.setPrintingOrPreviewMode(true);
				context.setPrintBlank(printBlank);
				
				context.installPdfContext(doc,tp,cb);
				context.installSigsManager(sigs);
				if(isAddendum) context.setIsAddendum();
				context.setOverflows(overflows);
				context.setBigEditMode(parentForm.getBigEditMode());
				context.setContinuationType(parentForm.get_container()._strLibraryName);
				OrientImage(context);
 				Rect rect = new Rect(0,0,pageWidth,pageHeight) ;
 				DrawImage(context, rect);
			}
			
		}
	    
	    // Uses the first and last name from the Nrds profile fields. When both are empty, the
	    // joined " " trims to nothing, and the ordinary first and last name are used instead.
	    private void handleAssociationWatermark(Graphics2D g2d, int pageWidth, int pageHeight) {
	        UserProfile up = MainPanel.getUserProfile();
	        String content = up._strNrdsFirstName + " " + up._strNrdsLastName;
	        if(content.trim().length() == 0) {
	            content = up._strFirstName + " " + up._strLastName;
	        }
	        Color c = new Color(190, 190, 190, 255);
	        writeWatermark(g2d, pageWidth, pageHeight, content, c);
	    }
	    
	    // Rotates around the page centre by the angle of this component's diagonal. The font
	    // starts at bold 128 and shrinks by 4 until the text fits the diagonal of the page reduced
	    // by 72 on each side. Example: a 612x792 device page gives 540x720 and a diagonal of 900.
	    // The text is then centred horizontally with its baseline half its height below the
	    // centre. The saved transform is restored so later drawing is not rotated.
	    private void writeWatermark(Graphics2D g2d, int pageWidth, int pageHeight, String content, Color c) {
	        
	        final AffineTransform affine = g2d.getTransform();
	        UnitTransform transform = getActivePage().getTransform();
	        
	        pageWidth = transform.logicalToDevice(pageWidth);
	        pageHeight = transform.logicalToDevice(pageHeight);
	        
	        double angle = Math.atan2(this.getHeight(), this.getWidth());
	        g2d.rotate(-angle, pageWidth/2f, pageHeight/2f);
	        
	        final int contWidth = pageWidth-72;
	        final int contHeight = pageHeight-72;
	        final double pageDiag = Math.sqrt( contWidth*contWidth + contHeight*contHeight );
	        int fontSize = 128;
	        Font font = new Font("Arial", Font.BOLD, fontSize);
	        FontMetrics metrics = g2d.getFontMetrics(font);
	        int adv = metrics.stringWidth(content);
	        // shrink the font until the text fits along the page diagonal
	        while( adv > pageDiag )
	        {
	            fontSize -= 4;
	            font = font.deriveFont((float) fontSize);
	            metrics = g2d.getFontMetrics(font);
	            adv = metrics.stringWidth(content);
	        }
	        g2d.setFont(font);
	        FontRenderContext frc = g2d.getFontRenderContext();
	        
	        final TextLayout layout = new TextLayout(content, font, frc);
	        g2d.setColor(c);
	        Rectangle2D bounds = layout.getBounds();
	        float x = (float)(pageWidth - bounds.getWidth())/2f;
	        float y = (float)(pageHeight + bounds.getHeight())/2f;
	        layout.draw(g2d, x, y);
	        g2d.setTransform(affine);       
	    }
	    // Only ever set to true, and copied into each print DrawContext.
	    private boolean isAddendum = false;
	     public void setIsAddendum() {isAddendum = true;}
	    // Handed to each print DrawContext and to the addendum manager, which adds overflow
	    // entries to this same list object.
	    private List<List<String>> overflows;
	    public void setOverflows(List<List<String>> o){
	    	overflows = o;
	    }
 

		// Prints with no PDF objects or signature engine, using the printBlank field.
		public void print(Graphics g)
		{
			print((Graphics2D)g,null,null,null,printBlank,null);
		}
		
		public void setPrintBlank(boolean printBlank)
		{
		    this.printBlank = printBlank;
		}
		public void printAll(Graphics g)
		{
			super.printAll(g);
		}
		public JLanForm getActiveForm()
		{
			return parentForm;
		}
		public JLanPage getActivePage()
		{
			return parentPage;
		}

		// Replaces any existing sticker manager with one loaded from the bytes.
		public void setPageStickersStream(byte[] stream)
		{
			_stickersManager = new StickersManager(this,parentForm._FrameOwner);
			_stickersManager.load(stream);
		}

		// Returns null when no sticker manager exists, for example outside edit-form mode when no
		// stream was loaded.
		public ByteArrayOutputStream getPageStickersStream()
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (_stickersManager != null)
			{
				_stickersManager.save(out);
				return out;
			}
			return null;
		}	
		public void createStickersManager()
		{
			_stickersManager = new StickersManager(this,parentForm._FrameOwner);
		}
		public StickersManager getStickersManager()
		{
			return _stickersManager;
		}

	// Installing the manager on the page lets the page's text objects take their strikeouts from
	// it.
	public void setPageStrikeoutStream(byte[] stream)
	{
		_strikeoutManager = new StrikeoutManager();
		_strikeoutManager.load(stream);
		parentPage.installStrikeout(_strikeoutManager);
	}

	// Rebuilds the manager from the strikeouts currently held by the page's text objects, clearing
	// it first. What is saved therefore reflects the page, not the stream last loaded. It always
	// returns a stream, even an empty one. Each text object is cast to GText.
	public ByteArrayOutputStream getPageStrikeoutStream()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (_strikeoutManager == null)
		{
			_strikeoutManager = new StrikeoutManager();
		}
		ArrayList<RainierObject> texts = parentPage.getTexts();
		_strikeoutManager.clear();
		for(RainierObject text : texts)
		{
			GText oText = (GText)text;
			List<StrikoutItem> strikeouts = oText.getStrikeouts();
			if (strikeouts != null)
			{
				_strikeoutManager.add(strikeouts);
			}
		}
		_strikeoutManager.save(out);
		return out;
	}


	// The loaded colours are installed on the page so its fields pick them up.
	public void setPageFieldColorStream(byte[] stream)
	{
		_fieldcolorManager = new FieldColorManager();
		_fieldcolorManager.load(stream);
		parentPage.installColorChanges(_fieldcolorManager);
	}	

	// Walks the page objects of type 38 in order. The index counts every object, coloured or not,
	// so colours on the first and third objects are stored with indices 0 and 2. The result is
	// whatever the manager's save returns.
	public ByteArrayOutputStream getPageFieldColorStream()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (_fieldcolorManager == null)
		{
			_fieldcolorManager = new FieldColorManager();
		}
		ArrayList<RainierObject> fields = parentPage.getObjects((short) 38);
		_fieldcolorManager.clear();
		int index = 0;
		for(RainierObject field : fields)
		{
			GData oField = (GData)field;
			FieldColorItem fieldcolor = oField.getFieldColorItem();
			if (fieldcolor != null)
			{
				_fieldcolorManager.add(fieldcolor);
				fieldcolor.setIndex(index);
			}
			index++;
		}
		return _fieldcolorManager.save(out);
	}

	// Installing the manager on the page lets text objects take their highlights from it.
	public void setPageHighlightStream(byte[] stream)
	{
		_highlightManager = new HighlightManager();
		_highlightManager.load(stream);
		parentPage.installHighlight(_highlightManager);
	}

	// Rebuilt from the page's text objects on every call, in the same way as the strikeout stream.
	public ByteArrayOutputStream getPageHighlightStream()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (_highlightManager == null)
		{
			_highlightManager = new HighlightManager();
		}
		ArrayList<RainierObject> texts = parentPage.getTexts();
		_highlightManager.clear();
		for(RainierObject text : texts)
		{
			GText oText = (GText)text;
			List<StrikoutItem> Highlights = oText.getHighlights();
			if (Highlights != null)
			{
				_highlightManager.add(Highlights);
			}
		}
		_highlightManager.save(out);
		return out;
	}

	public void createAddendumsManager()
	{
		_addendumManager = new AddendumManager(this);
	}

	public AddendumManager getAddendumManager()
	{
		return _addendumManager;
	}


	// Replaces any existing addendum manager.
	public void setPageAddendumStream(byte[] stream)
	{
		_addendumManager = new AddendumManager(this);
		_addendumManager.load(stream);
	}

	// Returns null when there is no manager or it holds no addendums, unlike the strikeout, colour
	// and highlight getters.
	public ByteArrayOutputStream getPageAddendumStream()
	{
		if (_addendumManager != null && _addendumManager.hasAddendums()){
		   ByteArrayOutputStream out = new ByteArrayOutputStream();
		   _addendumManager.save(out);
		   return out;
		}
		return null;
	}

	// Always sets the container document's modified flag to true.
	public void setModified(boolean modified)
	{
		parentForm.get_container().getDocument().setModified(true);
	}
	public void setPrintSample(boolean isSample) 
	{
		isPrintSample = isSample;
	}
	// Left empty, so Swing's automatic scroll requests, such as those from focused children, do
	// nothing here. Scrolling happens only through ensureVisible and setSectionVisible, which
	// drive the viewport directly.
	@Override
	public void scrollRectToVisible(Rectangle rect)
	{
	}
	 
	// Looks first for a subform already held by the parent, then asks the document for it. A
	// RemoteCallFailure is swallowed and leaves the result null, so the method returns false. When
	// found, the subform is linked to the form detail, its pages are loaded and it is made active.
	// The 9999 data length is then copied from the parent's matching data id onto the fields of
	// the subform's first page.
	public boolean loadSubForm(FocusEvent e, FieldObject gdata, ClsFormDetail formDetail) 
	{

		CffDataProperties datum = gdata.getDatum();
		JLanForm lanSubForm = parentForm._parent.getSubForm(datum.m_SubForm);
		if(lanSubForm == null){
			try{
				lanSubForm = parentForm.get_container().getDocument().getSubFormsLan(datum.m_SubForm);
			}
			catch(RemoteCallFailure r){ }
		}
		if (lanSubForm != null) 
		{
			lanSubForm._subFormContainer = formDetail;
			lanSubForm.loadPages(true);
			SubForm.setActive(this, lanSubForm, gdata);
     		
     		ArrayList<FieldObject> subFields = ((JLanPage)lanSubForm.getPages().get(0)).getFieldObjects();
     		for(FieldObject field : subFields) {
     			CffDataProperties trSub = field.getDatum();
     			if(trSub==null) continue;
     			CffDataProperties trPar = parentForm.getData().getDatum(trSub.m_sDataId);
     			if (trPar!=null && trPar.m_sDataLength==9999) trSub.m_sDataLength = 9999;
     		}

			return true; 
		} 
		
		return false; 
	}
		
	// Walks up the ancestors until the class is exactly JViewport, so subclasses do not match.
	// Returns null when there is none.
	public Component getScrollPaneComponent() {
		Component parent = getParent();
		while (parent!=null && !parent.getClass().equals(JViewport.class) )
		 	parent = parent.getParent();
		return parent;
	}
 	// Gives the viewport's view position relative to this page, with negative values clamped to 0.
 	// Example: view y 300 and page y 100 give (0,200).
 	public Point getTopLeftVisibleArea() {
 		Component parent = getScrollPaneComponent();
 		if(parent!=null) {
 		  JViewport port = (JViewport)parent;
 		  Point topleft = port.getViewPosition();
 		  int x = topleft.x - getX(); if(x<0) x=0;
 		  int y = topleft.y - getY(); if(y<0) y=0;
 		  return new Point(x,y);
 		} else return new Point();
 	}
 	
	// Moves the caller's rectangle in place from page coordinates into the viewport's visible-area
	// coordinates, which JViewport.scrollRectToVisible expects.
	public void ensureVisible(Rectangle bounds) {
		Component parent = getScrollPaneComponent();
		if (parent != null) {
			JViewport port = (JViewport) parent;
			Point topleft = port.getViewPosition();
			bounds.translate(getX() - topleft.x, getY() - topleft.y);
			port.scrollRectToVisible(bounds);
		}
	}
 	
 	// Does the same as ensureVisible, with the viewport search written inline.
 	public void setSectionVisible(Rectangle bounds) {
 		Component parent = getParent();
 		while (parent!=null && !parent.getClass().equals(JViewport.class) )
 		 parent = parent.getParent();
 		
 		if (parent != null) {
 			JViewport port = (JViewport) parent;
 			Point topleft = port.getViewPosition();
 			bounds.translate(getX() - topleft.x, getY() - topleft.y);
 			port.scrollRectToVisible(bounds);
 		}
 	}

 	
 	// Turns off double buffering on the RepaintManager serving c. That manager is shared, so every
 	// component it serves is affected until enableDoubleBuffering is called.
 	public static void disableDoubleBuffering(Component c) {
 	    RepaintManager currentManager = RepaintManager.currentManager(c);
 	    currentManager.setDoubleBufferingEnabled(false);
 	}

 	
 	public static void enableDoubleBuffering(Component c) {
 	    RepaintManager currentManager = RepaintManager.currentManager(c);
 	    currentManager.setDoubleBufferingEnabled(true);
 	}
	// When no field has been added yet, the request is kept and served on the next paint of the
	// layer.
	public void setFirstFocus()
	{
		if (firstTarget != null)
		{
			firstTarget.requestFocusInWindow();
		}
		else
		{
			isFirstFocusWaiting = true;
		}
	}	
	// Converts the mouse point to unzoomed logical page units in the same way painting does. It
	// returns the first text that accepts the selection start, or null if none does.
	public GText startSelection(MouseEvent e)
	{
		UnitTransform transf = parentPage.getTransform() ;
		int dx = (int)(transf.deviceToLogical(e.getX()) / ZFEditorKit.ZOOM_FACTOR) ;
		int dy = (int)(transf.deviceToLogical(e.getY()) / ZFEditorKit.ZOOM_FACTOR) ;
		ArrayList<RainierObject> texts = parentPage.getTexts();
		for(RainierObject text : texts)
		{
			GText oText = (GText)text;
			if (oText.startSelection(dx,dy,transf))
				return oText;
		}
		return null;
	}
	// Repaints so the finished selection shows. moveSelection leaves repainting to the caller.
	public void endSelection(MouseEvent e,GText oText)
	{
		UnitTransform transf = parentPage.getTransform() ;
		int dx = (int)(transf.deviceToLogical(e.getX()) / ZFEditorKit.ZOOM_FACTOR) ;
		int dy = (int)(transf.deviceToLogical(e.getY()) / ZFEditorKit.ZOOM_FACTOR) ;
		oText.endSelection(dx,dy,transf);
		repaint();
	}
	public void moveSelection(MouseEvent e,GText oText)
	{
		UnitTransform transf = parentPage.getTransform() ;
		int dx = (int)(transf.deviceToLogical(e.getX()) / ZFEditorKit.ZOOM_FACTOR) ;
		int dy = (int)(transf.deviceToLogical(e.getY()) / ZFEditorKit.ZOOM_FACTOR) ;
		oText.moveSelection(dx,dy,transf);
	}
	// Acts only on the first text whose block contains the point.
	public void clearStrikeout(MouseEvent e)
	{
		UnitTransform transf = parentPage.getTransform() ;
		int dx = (int)(transf.deviceToLogical(e.getX()) / ZFEditorKit.ZOOM_FACTOR) ;	
		int dy = (int)(transf.deviceToLogical(e.getY()) / ZFEditorKit.ZOOM_FACTOR) ;
		ArrayList<RainierObject> texts = parentPage.getTexts();
		for(RainierObject text : texts)
		{
			GText oText = (GText)text;
			if (oText.textBlock.blockarea.contains(dx, dy))
			{
				oText.clearStrikeout(dx, dy,transf);
				break;
			}
		}
	}
	// Like clearStrikeout, acts only on the first text whose block contains the point.
	public void clearHighlight(MouseEvent e)
	{
		UnitTransform transf = parentPage.getTransform() ;
		int dx = (int)(transf.deviceToLogical(e.getX()) / ZFEditorKit.ZOOM_FACTOR) ;	
		int dy = (int)(transf.deviceToLogical(e.getY()) / ZFEditorKit.ZOOM_FACTOR) ;
		ArrayList<RainierObject> texts = parentPage.getTexts();
		for(RainierObject text : texts)
		{
			GText oText = (GText)text;
			if (oText.textBlock.blockarea.contains(dx, dy))
			{
				oText.clearHighlight(dx, dy,transf);
				break;
			}
		}
	}
	private boolean isFocusable(FieldObject nextField)
	{
		return (nextField.isEditable() && nextField.checkRole());
	}
	
	// Returns the next focusable field after the given one on this page. If there is none and this
	// is not a subform, the last page returns the currently active editor, so focus stays put.
	// Otherwise the following pages are scanned, skipping pages without fields. If a page's first
	// field is not focusable, the search is handed to that page's Spyglass. The result is null
	// when the pages run out. Example: on page 0 of three pages with page 1 empty, the first field
	// of page 2 is returned.
	public Component getNextField(FieldObject field)
	{
		ArrayList<FieldObject> fields = parentPage.getFieldObjects();
		FieldObject nextField = null;
		int index = fields.lastIndexOf(field);
		if (index > -1 && index < fields.size() - 1)
		{
			index++;
			nextField = fields.get(index);
			while(nextField != null && !isFocusable(nextField))
			{
				index++;
				if (index < fields.size())
					nextField = fields.get(index);
				else
					nextField = null;
			}
		}
		JPanel target = null;
		if (nextField != null)
		{
			target = nextField.getTarget();
		}
		if(!isSubForm()) {
		 if(nextField == null) {
		  int pageIndex = getActiveForm()._pageList.indexOf(parentPage);
		  if(pageIndex < getActiveForm()._pageList.size()){
			 if (pageIndex + 1 >= getActiveForm()._pageList.size())
				return JBaseField.getActiveEditor();

			 while(nextField == null){
			   JLanPage nextPage = getActiveForm()._pageList.get(pageIndex+1);
			   if(nextPage != null && nextPage.getFieldObjects().size() > 0){
				 nextField = nextPage.getFieldObjects().get(0);
				 if(!isFocusable(nextField)){
				   return nextPage.get_Component().getNextField(nextField);
				 }	 
		   		 return nextField.getTarget();
			   }
			   pageIndex++;
			   if(pageIndex + 1 >= getActiveForm()._pageList.size())
				 return null;
			 }		   
		  }
		 }	
		}
		return(target);
	}
	
	// Mirrors getNextField going backwards. In a subform with nothing earlier, the field's own
	// target is returned so focus stays. On the first page the result is null. Otherwise earlier
	// pages are scanned for their last field, delegating to that page's Spyglass when that field
	// is not focusable, and page 0 is the last page examined.
	public Component getPreviousField(FieldObject field)
	{
		ArrayList<FieldObject> fields = parentPage.getFieldObjects();
		FieldObject previousField = null;
		int index = fields.lastIndexOf(field);
		if (index > 0 && index < fields.size())
		{
			index--;
			previousField = fields.get(index);
			while(previousField != null && !isFocusable(previousField))
			{
				index--;
				if (index > -1)
					previousField = fields.get(index);
				else
					previousField = null;
			}
		}
		JPanel target = null;
		if (previousField != null)
		{
			target = previousField.getTarget();
		}
		else if(isSubForm()) {
			return(field.getTarget());
		}
		if(!isSubForm()) {
		 if(previousField == null) {
		  int pageIndex = getActiveForm()._pageList.indexOf(parentPage);
		  if(pageIndex > 0) {
			 if(pageIndex - 1 < 0){
				return field.getTarget();
			 }	 
			 while(previousField == null){
			   JLanPage previousPage = getActiveForm()._pageList.get(pageIndex-1);
			   if(previousPage != null && previousPage.getFieldObjects().size() > 0){
				 previousField = previousPage.getFieldObjects().get(previousPage.getFieldObjects().size()-1);
				 if(!isFocusable(previousField)){
				   return previousPage.get_Component().getPreviousField(previousField);
				 }
				 return previousField.getTarget();
			   }
			   pageIndex--;
			   if(pageIndex <= 0)
				 return null;
			 }		   
		  }
		 }	
		}
		return target;
	}
	// A click on a main page closes any open subform with mode 3, or takes focus when none is
	// open.
	public void checkForActiveSubform()
	{
		if(!isSubForm())
		{
			if(SubForm.getInstance() != null)
			{
				SubForm.getInstance().closeMode(3);
			}
			else grabFocus();
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
		checkForActiveSubform();
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	// In edit-form mode a popup trigger is consumed here: it records the location and shows the
	// menu, so listeners never see that event. Every other event, and popup triggers in other
	// modes, go through the normal dispatch that reaches mouseClicked.
	protected void processMouseEvent(MouseEvent e)
	{
		if (e.isPopupTrigger() && contextMenu != null)
		{
			checkForActiveSubform();
			contextLocation.setLocation(e.getX(),e.getY());
			contextMenu.show(e.getComponent(),e.getX(),e.getY());
		}
		else
			super.processMouseEvent(e);
	}
	// Clears every picture on the page and, on a main page, closes the active subform.
	public void clear()
	{
		ArrayList<RainierObject> pics = parentPage.getPics();
		if (pics != null)
		{
			for(RainierObject pic : pics)
			{
				GBitmap oPic = (GBitmap)pic;
				if (oPic != null)
					oPic.clear();
			}
		}
		if(!isSubForm() && activeSubform != null)
		{
			activeSubform.closeMode(3);
		}
	}
	
	// Renders this one page for whatever page index is passed, through print(Graphics) with the
	// current printBlank value.
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		
	    Graphics2D graphics2D = (Graphics2D) g;

	    setPrintBlank(printBlank);

	    print(graphics2D);

	    return (PAGE_EXISTS);
	}
	
	// Sizes the given PageFormat to the page in device units, with no margins. A page wider than
	// tall is set to landscape with the paper dimensions swapped, because Paper is described
	// upright. Example: 792x612 gives landscape on 612x792 paper.
	public void getPageFormat(PageFormat pageFormat) {
	    int pageWidth;
	    int pageHeight;
	    
	    pageWidth = parentPage.getImageSize().width;
	    pageHeight = parentPage.getImageSize().height;
	    
	    pageWidth = this.getActivePage().getTransform().logicalToDevice(pageWidth);
	    pageHeight = this.getActivePage().getTransform().logicalToDevice(pageHeight);
	    
	    Paper p =  pageFormat.getPaper();
	    if(pageWidth > pageHeight) {
	        pageFormat.setOrientation(PageFormat.LANDSCAPE);
	        p.setSize(pageHeight, pageWidth);
	    } else {
	        pageFormat.setOrientation(PageFormat.PORTRAIT);
	        p.setSize(pageWidth, pageHeight);
	    }
	    p.setImageableArea(0, 0, p.getWidth(), p.getHeight());

	    pageFormat.setPaper(p);
	}
 
	public void createSticker(int x, int y) {
	    createSticker(x, y, 0);
	}
	
	// Does nothing without a sticker manager, which only edit-form mode creates by default.
	// Otherwise it marks the document modified after adding the sticker. A referencedPage of 0 is
	// used by the two-argument form.
	public void createSticker(int x, int y, int referencedPage)
	{
		if (_stickersManager != null)
		{
			_stickersManager.newSticker(x,y,referencedPage);
			spyglassPanelParent.revalidate();
			spyglassPanelParent.getListener()._Document.setModified(true);
		}		
	}
	// The addAddendum command uses the number of spyglasses after the page was added as the
	// sticker's referenced page. newAddendum refers to this page's own pageNum. textInfo converts
	// the popup point like the selection methods and opens a debug dialog at the screen point for
	// the first text block under it.
	public void actionPerformed(ActionEvent e)
	{
		if ("newNote".equals(e.getActionCommand()))
		{
			createSticker(contextLocation.x,contextLocation.y);

		} else if ("addAddendum".equals(e.getActionCommand())) {
		    if(MainPanel.getInstance().addPageToSelectedForm()) {
		        int pageNum = spyglassPanelParent.getSpyglassList().size();
		        createSticker(contextLocation.x, contextLocation.y, pageNum);
		    }			
		}else if("newAddendum".equals(e.getActionCommand())){
			if(_addendumManager != null)
			  _addendumManager.newAddendum(contextLocation.x,contextLocation.y,pageNum); 
		}else if ("delAddendums".equals(e.getActionCommand())){
			if(_addendumManager != null)
				_addendumManager.removeAll(); 
		}else if ("textInfo".equals(e.getActionCommand())){
			UnitTransform transf = parentPage.getTransform() ;
			int dx = (int)(transf.deviceToLogical(contextLocation.x) / ZFEditorKit.ZOOM_FACTOR) ;
			int dy = (int)(transf.deviceToLogical(contextLocation.y) / ZFEditorKit.ZOOM_FACTOR) ;
			ArrayList<RainierObject> texts = parentPage.getTexts();
			for(RainierObject text : texts)
			{
				GText oText = (GText)text;
				if (oText.textBlock.getBlockarea().contains(dx, dy))
				{
					Point p = getLocationOnScreen();
					p.translate(contextLocation.x, contextLocation.y);
					DebugTextInfo info = new DebugTextInfo(MainPanel.getInstance()._FrameOwner,oText,p);
					info.setVisible(true);
					return;
				}
			}
		}
	}
	
	// Delegates to the page, which creates the signature in the given area with its parameter
	// string.
	public GSignature addSignature(Rectangle2D area, String params)     
	{
		return parentPage.addSignature(area, params);
	}
	public void removeSignature(SignField field)
	{
		parentPage.removeSignature(field);
	}
	
}
