/*
 * Shows a modal, undecorated, screen-filling dialog that previews the signature fields placed on
 * transaction forms. The left column holds confirm and cancel buttons, a colour legend of
 * recipient roles and instructions, and the centre shows the selected form's pages. The
 * constructor snapshots each signature field, its children and each recipient so that cancelling
 * can restore them. Showing the dialog loads the first form on a background thread and then
 * rebuilds the tab panels and legend on the event thread. Picking another form in the combo
 * repeats that load, and closing restores the main window's zoom.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own listener: component events start the first form load, and action events
 * come from the two buttons.
 */
public class SignatureFormPreview extends JDialog implements ComponentListener, ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so one filter is shared by every preview instance, and each TabPanel ever created
	 * registers on it.
	 */
	static RoleFilter roleFilter = new RoleFilter();

	protected List<TransactionFormsSelector.FormSelection> forms;
	protected List<SignField> signTabs;
	protected List<RecipientBase> recs;

	/**
	 * When true, cancelling first asks whether the changes should be kept.
	 */
	boolean isDirty;
	
	private Container containerMain = null; 
	protected Box boxLeft = null;
	private JPanel jPanelButtons = null;
	private JButton jButtonSave = null;
	private JButton jButtonCancel = null;
	protected JPanel jPanelService = null;
	protected JPanel jPanelHelp = null;
	private JScrollPane scroll = null;
	protected JComboBox formsCombo = null;
	protected JComponent boxLegend = null;
	private JLabel instructions = null;
	private Container containerForm = null;
	private JPanel jPanelFormSelector = null;
	private JScrollPane jScrollLegend = null;
	private ClsFormDetail localForm = null;
	private SpyglassPanel spyPanel = null;
	private JLayeredPane altPanel = null;
	/**
	 * Main window zoom captured at construction and put back by closePreview.
	 */
	private int oldZoom;
	/**
	 * Read through isConfirmed after the modal dialog has closed.
	 */
	private boolean confirmed = false;

	public SignatureFormPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> frms, List<SignField> signatureTabs, List<RecipientBase> recips) {
		super(parent, true); //modal
		forms = frms;
		signTabs = signatureTabs;
		recs = recips;
		isDirty = false;
		oldZoom = MainPanel.getInstance()._spyglassPanel.getCurrentZoom();
		// Takes the usable screen area, which excludes taskbars; with no title bar, the dialog is
		// closed through its buttons.
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		setUndecorated(true);
		// storing the present state so that if cancelled this state should be restored
		if(signTabs!=null){
			// Snapshots go one level deep: top-level fields and their direct children, matching
			// the restore done on cancel.
			for(SignField sf:signTabs) {
				sf.storeState();
				for (SignField child : sf.getChildren()) {
					child.storeState();
				}
			}
		}
		// The recipient list has no null check, unlike signTabs, so it must not be null.
		for(RecipientBase rb:recs) {
			rb.storeState();
		}
		// Building the content pane runs every lazy getter, so the forms combo is filled here from
		// the forms list.
		setContentPane(getContainerMain());
		// Registered last, so componentShown fires only once the layout is complete.
		addComponentListener(this);
	}

	/***********************************************************************
	 * CONTAINERS CREATION
	 **********************************************************************/
	private Container getContainerMain(){
		if (containerMain==null) {
			containerMain = new JPanel();
			containerMain.setLayout(new BorderLayout());
			containerMain.add(getBoxLeft(), BorderLayout.WEST);
			containerMain.add(getContainerForm(), BorderLayout.CENTER);
		}
		return containerMain;		
	}
	/***********************************************************************
	 * containerMainWest CREATION (boxes & options)
	 * top to bottom: buttons, service panel, scrollable roles legend,
	 * help panel, instructions
	 ***********************************************************************/
	private Box getBoxLeft() {
		if (boxLeft==null) {
			boxLeft = Box.createVerticalBox();
			boxLeft.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// The preferred width of 200 fixes the width of the WEST column under BorderLayout.
			boxLeft.setPreferredSize(new Dimension(200, 800));
			boxLeft.add(getJPanelButtons());
			boxLeft.add(getJPanelService());
			boxLeft.add(getJScrollLegend());
			// The glue pushes the help panel and instructions to the bottom of the column.
			boxLeft.add(Box.createVerticalGlue());
			boxLeft.add(getJPanelHelp());
			boxLeft.add(getJLabelInstructions());
		}
		return boxLeft;
	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons==null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
			jPanelButtons.setMaximumSize(new Dimension(Short.MAX_VALUE, 80));
			// One column with as many rows as needed, so both buttons get the same size with a 10
			// pixel gap.
			jPanelButtons.setLayout(new GridLayout(0, 1, 0, 10));
			jPanelButtons.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			jPanelButtons.add(getJButtonSave());
			jPanelButtons.add(getJButtonCancel());
		}
		return jPanelButtons;
	}

	private JButton getJButtonSave() {
		if (jButtonSave==null) {
			jButtonSave = new JButton();
			jButtonSave.setText(Resources.global.getString("IDCONFIRM"));
			jButtonSave.setIcon(Resources.getImageResource(this, "images/save16.png"));
			jButtonSave.addActionListener(this);
		}
		return jButtonSave;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel==null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setIcon(Resources.getImageResource(this, "images/cancel.png"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	private JPanel getJPanelService() {
		if (jPanelService==null) {
			jPanelService = new JPanel();
			jPanelService.setLayout(new GridLayout(0, 1, 0, 10));
			jPanelService.setAlignmentX(Component.LEFT_ALIGNMENT);
			// In the vertical box this panel takes no height as long as its maximum height stays
			// 0.
			jPanelService.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));  
		}
		return jPanelService;
	}

	private JScrollPane getJScrollLegend() {
		if (jScrollLegend == null) {
			jScrollLegend = new JScrollPane();
			jScrollLegend.setViewportView(getBoxLegend());
			jScrollLegend.setAlignmentX(LEFT_ALIGNMENT);
			jScrollLegend.setBorder(null);
		}
		return jScrollLegend;
	}

	private JComponent getBoxLegend() {
		if (boxLegend==null) {
			boxLegend = new LegendPanel();
		}
		return boxLegend;
	}

	private JPanel getJPanelHelp() {
		if (jPanelHelp==null) {
			jPanelHelp = new JPanel();
			jPanelHelp.setLayout(new BorderLayout());
			jPanelHelp.setAlignmentX(Component.LEFT_ALIGNMENT);
			jPanelHelp.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));
		}
		return jPanelHelp;
	}
	
	private JLabel getJLabelInstructions() {
		if (instructions == null) {
			instructions = new JLabel();
			instructions.setBorder(new TitledBorder(Resources.global.getString("ESIGNATURE_PREVIEW_INSTR_TITLE")));
			instructions.setText(Resources.global.getString("ESIGNATURE_PREVIEW_INSTR"));
			instructions.setOpaque(true);
		}
		return instructions;
	}

	/****************************************************************************
	 * CONTAINER  CENTER (forms pane)
	 * top to bottom: forms selector, document display (with forms spyglasses)
	 ***************************************************************************/
	private Container getContainerForm(){
		if (containerForm==null) {
			containerForm = Box.createVerticalBox();
			containerForm.add(getJPanelFormSelector());
			containerForm.add(Box.createVerticalStrut(5));
			containerForm.add(getScrollPane());
		}
		return containerForm;		
	}
	
	private JPanel getJPanelFormSelector() {
		if (jPanelFormSelector==null) {
			jPanelFormSelector = new JPanel();
			jPanelFormSelector.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			jPanelFormSelector.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
			jPanelFormSelector.setBackground(new Color(0x22395F));
			jPanelFormSelector.setOpaque(true);
			JLabel search = new JLabel();
			search.setIcon(Resources.getImageResource(this, "images/Document-Search.png"));
			jPanelFormSelector.add(search);
			jPanelFormSelector.add(getFormsCombo());
		}
		return jPanelFormSelector;
	}
	
	private JComboBox getFormsCombo() {
		if (formsCombo==null) {
			formsCombo = new JComboBox();
			formsCombo.setPreferredSize(new Dimension(300, 20));
			// The combo holds the forms themselves, and the selected item is later cast to
			// ClsFormDetail. The placeholder strings are never cast, because
			// formsComboActionPerformed returns early when forms is null.
			if (forms!=null) {
				for(TransactionFormsSelector.FormSelection fs : forms) {
					formsCombo.addItem(fs.getForm());
				}	
			} 
			// placeholder entries when no forms are given
			else {
				for (int i=0; i<5; i++) {
					formsCombo.addItem("Form " + i);
				}
			}
			// The listener is added after the items are filled in: adding the first item selects
			// it and fires an action event, which would otherwise start a load during
			// construction.
			formsCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					formsComboActionPerformed(e);
				}
			});
		}
		return formsCombo;
	}
	
	private JScrollPane getScrollPane() {
		if (scroll==null) {
			// Without a main panel, a blank white layered pane stands in, and getDrawPane returns
			// it for every page.
			if (MainPanel.getInstance() != null) {
				spyPanel = new SpyglassPanel(MainPanel.getInstance());
				scroll = new JScrollPane(spyPanel);
			} else { // no main panel: plain drawing pane
				altPanel = new JLayeredPane();
				altPanel.setBackground(Color.WHITE);
				altPanel.setOpaque(true);
				scroll = new JScrollPane(altPanel);
			}
		}
		return scroll;
	}

	private void setForm(final ClsFormDetail formPreview) {
		new Thread() {
			public void run() {
				// The form is fetched only when it has no LAN form data. On success it is kept in
				// localForm so it can be cleared later; a RemoteCallFailure leaves localForm null,
				// and the preview still goes on to draw.
				if ((formPreview != null) && (formPreview.getLanForm() == null)) {
					try {
						if(MainPanel.get_webService().GetFormZFX(formPreview)) {
							localForm = formPreview;	
						}
					} catch (RemoteCallFailure e) {
						localForm=null;
					}
				} else {
					clearLocalForm();
				}
				// the preview's components and the role colours are changed on the event thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (spyPanel != null) {
							spyPanel.setActiveForm(formPreview, 5); 
							// Scrolls back to the top-left so a newly chosen form starts at its
							// first page.
							spyPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
						}
						addSignatures();
					}
				});
			};
		}.start();
	}
	/**
	 * Adds a TabPanel for each live field of the selected form, then rebuilds the legend from
	 * scratch with one item per recipient and validates the column once.
	 */
	private void addSignatures() {
		if(forms!=null){
			ClsFormDetail form = (ClsFormDetail)formsCombo.getSelectedItem();
			List<SignField> _tabs = null;
			if (form != null) {
				_tabs = form.getSignFields();
			}
			if(_tabs!=null){
				for (SignField tab:_tabs) {
					if (tab.isLive()) {
						addTabPanel(tab);
					}
				}
			}
		}
		boxLegend.removeAll();
		for(RecipientBase rec:recs) {
			addRole(rec, false);
		}
		boxLeft.validate();
	}
	private void addTabPanel(SignField tab) {
		TabPanel panel = addTabPanel(tab, null, false);
		List<SignField> children = tab.getChildren();
		// Only live children are drawn, and they are linked to their parent's panel. A parent that
		// is not live is skipped by the caller together with all its children.
		for (SignField child: children) {
			if (child.isLive()) {
				addTabPanel(child, panel, false);
			}
		}
	}
	
	protected TabPanel addTabPanel(SignField tab, TabPanel parent, boolean init) {
		TabPanel panel = new TabPanel(this, tab);
		// Page numbers are one-based: a field on page 3 goes onto spyglass index 2. When there is
		// no such spyglass, the panel is placed on no page but is still registered and linked to
		// its parent.
		JLayeredPane draw = getDrawPane(tab.getPageNumber() - 1);
		if (draw != null)
			draw.add (panel); 
		roleFilter.addListener(panel);	
		if (parent != null) {
			parent.addChild(panel, init);
			panel.setParent(parent);
		}
		return panel;		
	}
	
	protected void addRole(RecipientBase rec, boolean update) {
		// Roles are lowercased before lookup, so colours do not depend on case. addSignatures
		// passes update false and validates only once, after the last item.
		Color curColor = RoleColorMap.get(rec.getRole().toLowerCase());
		boxLegend.add(createLegendItem(curColor, rec));
		if (update) {
			boxLeft.validate();
		}
	}
	
	protected LegendItem createLegendItem(Color curColor, RecipientBase rec) {
		LegendItem item = new LegendItem(curColor, rec);
		item.setDocusign(true);
		return item;
	}
	
	protected JLayeredPane getDrawPane(int index) {
		JLayeredPane result = null;
		if (spyPanel != null) {
			List<Spyglass> spies = spyPanel.getSpyglassList();
			// Returns null when the index is past the end of the spyglass list.
			if (spies != null && index < spies.size()) {
				result = spies.get(index);
			}
		} else {
			// Without a spyglass panel, every page shares this single pane.
			if (altPanel == null) {
				altPanel = new JLayeredPane();
			}
			result = altPanel;
		}
		return result;
	}

	/**
	 * Finds the page whose bottom lies below the viewport's vertical middle. Example: viewport
	 * height 600 gives a middle of 300, and scroll value 1000 gives a line at 1300; with pages
	 * ending at 800 and 1600, the first is counted and the second breaks the loop, giving index 1.
	 * A scroll value of 0 always gives page 0, and a line below every page gives the list size.
	 */
	protected int getCurrentPageIndex() {
		// using vertical middle of the vertical scroll bar 
		// to detect current displayed page
		int middleHeight = scroll.getHeight() / 2; 
		int pt, value, page = 0;   // zero-based
		value = scroll.getVerticalScrollBar ().getValue ();
		if (value > 0) {
			if (spyPanel == null) {
				return 0;
			}
			for (Spyglass spy : spyPanel.getSpyglassList ()) {
				pt = spy.getLocation ().y + spy.getHeight (); 
				if (middleHeight + value < pt) {
					break;
				}
				page++;
			}
		}
		return page;
	}
	
	private void formsComboActionPerformed(ActionEvent e) {
		if(forms==null){
			return;
		}
		// Lets any drawing in progress finish before the page view is replaced.
		endDrawing();
		setForm((ClsFormDetail)formsCombo.getSelectedItem());
	}

	Color getColor(String role) {
		int rgb = RoleColorMap.get(role.toLowerCase()).getRGB();
		// The mask keeps the RGB and cuts alpha down to its top two bits: an opaque colour (alpha
		// 0xff) becomes alpha 0xc0, which is 192, about 75% opaque.
		return new Color(rgb & 0xc0ffffff, true);
	}
	
	/**
	 * Hiding the modal dialog returns control to whoever showed it. The fetched form is released
	 * and the main window's zoom is restored.
	 */
	private void closePreview() {
		this.removeAll();
		this.setVisible(false);
		clearLocalForm();
		MainPanel.getInstance()._spyglassPanel.SetZoomIndex(oldZoom);
	}
	
	private void clearLocalForm() {
		if (localForm != null) {
			localForm.clear();
			localForm = null;
		}
	}
	
	/**
	 * Empty hook that subclasses can override, like endDrawing, removeField and cleanup below.
	 */
	protected void startDrawing(TabPanel _mapped) {
	}
	
	protected void endDrawing() {
	}
	
	protected PreviewPopupMenu getPopupMenu(ActionListener listener) {
		return new PreviewPopupMenu(listener);
	}
	
	protected void removeField(TabPanel _mapped) {
	}
	
    /*** COMPONENT LISTENER ***/
    
	public void componentHidden(ComponentEvent e) {
	} 

	public void componentMoved(ComponentEvent e) {
	}
	
	public void componentResized(ComponentEvent e)  {
	}

	/**
	 * Passes the scroll pane's real size, known only once the dialog is shown, and then loads the
	 * first form. With no forms, setForm gets null: it clears any local form and only rebuilds the
	 * legend.
	 */
	public void componentShown(ComponentEvent e) {
		Dimension dim = getScrollPane().getSize();
		if (spyPanel != null) {
			spyPanel.setVisibleArea(new Dimension(dim.width, dim.height));
		}
		ClsFormDetail form = null;
		if ((forms != null) && (forms.size() > 0)) {
			form = forms.get(0).getForm();
		}
		setForm(form);
	}
	
	/***ACTION LISTENER***/
	public void actionPerformed(ActionEvent e) {
		// Confirming keeps all current field and recipient changes; the snapshots are simply
		// dropped.
		if(e.getSource()==jButtonSave) {
			confirmed = true;
			cleanup(true);
			closePreview();
		} else if(e.getSource()==jButtonCancel) {
			if(isDirty) {
				int result = JOptionPane.showConfirmDialog(this, Resources.global.getString("DO_YOU_WANT_SAVE_CHANGES"));
				// Yes keeps the changes and closes without calling cleanup. Cancel leaves the
				// preview open. No, or closing the question dialog, falls through to the restore
				// below.
				switch (result){
				case JOptionPane.YES_OPTION:
					confirmed = true;
					closePreview();
					return;
				case JOptionPane.CANCEL_OPTION:
					return;
				default:
				}
			}
			//getting back to the stored state
			if(signTabs!=null){
				// Restores the same two levels that the constructor snapshotted.
				for (SignField tab:signTabs) {
					tab.restoreState();
					for (SignField child : tab.getChildren()) {
						child.restoreState();
					}
				}
			}
			for(RecipientBase rec:recs) {
				rec.restoreState();
			}
			confirmed = false;
			cleanup(false);
			closePreview();
		}		
	}	
	/**
	 * Receives true on confirm and false on cancel-with-restore.
	 */
	protected void cleanup(boolean ok) {
	}
	public boolean isConfirmed() {
		return confirmed;
	}
}
