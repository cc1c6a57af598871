package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.JScrollPaneChangeListener;
import br.com.sylabex.components.JTreeTransferHandler;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.norralix.docmanager.DocManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class MainPanel extends JPanel implements ActionListener, KeyListener,
		ClipboardOwner {
	public SpyglassPanel _spyglassPanel;
	public JScrollPane _scrPane;
	public JScrollPane _scrollPaneTransactionForm;
	public JScrollPaneChangeListener _scrPaneChangeListener;
	public BoundedRangeModel _scrPaneModel;
	public JScrollBar _scrPaneScrollBar;
	public JPanel _panelTransactionForm;
	public JPanel _panelLibraryForm;
	public JTree _treeTransaction;

	DefaultTreeCellRenderer renderer;

	public JSplitPane _splitPaneLeft;
	public JSplitPane _splitPaneCenter;

	protected JButton _btnRemoveSelectedForm;
	protected JButton _btnMoveFormUp;
	protected JButton _btnMoveFormDown;

	protected RibbonTabbedPane formsAndDocs;

	public ClsXmlDocument _Document;

	public static RibbonPopupMenu jTransactionPopup;
	public static RibbonPopupMenu jTransactionFormsPopup;
	JMenuItem jTransactionFormsPopupPrintBlank = null;
	JMenuItem jFormsPopupRemoveForm = null;
	JMenuItem jFormsPopupRemovePage = null;

	protected int _formCurrentPage = 1;
	public static boolean isOpenlibraryFile = false;

	protected void CreateSplitPane() {

		CreatePanelTransactionForm();
		CreatePanelLibraryForm();

		_splitPaneLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				_panelTransactionForm, _panelLibraryForm);
		_splitPaneLeft.setMinimumSize(new Dimension(365, 662));
		_splitPaneLeft.setPreferredSize(new Dimension(365, 662));
		_splitPaneLeft.setDividerLocation(260);
		_splitPaneLeft.setOneTouchExpandable(true);

		_scrPaneChangeListener = new JScrollPaneChangeListener();
		_scrPaneChangeListener._mainPanel = this;
		_spyglassPanel = new SpyglassPanel(this);
		_scrPane = new JScrollPane(_spyglassPanel);
		_scrPane.getViewport().setBackground(_spyglassPanel.getBackground());
		_scrPaneScrollBar = _scrPane.getVerticalScrollBar();
		_scrPaneModel = _scrPaneScrollBar.getModel();
		_scrPaneModel.addChangeListener(_scrPaneChangeListener);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(_scrPane, BorderLayout.CENTER);
		
		Component splitLeft = null;
		DocManager docMan = null;
		if ((docMan = getDocManager()) == null) {
			splitLeft = _splitPaneLeft;
		} else {
			formsAndDocs = new RibbonTabbedPane(false);
			formsAndDocs.setUI(new PlasticTabbedPaneUI());
			formsAndDocs.addGlobal("FORMS_AND_LIBRARIES", _splitPaneLeft);
			Component docTree = docMan.getDocumentComponent();
			formsAndDocs.addGlobal("OTHER_DOCUMENTS", docTree);
			TabSynchronizer sync = TabSynchronizer.getInstance("DocStorage");
			sync.addEntry(formsAndDocs, docTree);
			formsAndDocs.addChangeListener(sync);
			splitLeft = formsAndDocs;
		}

		_splitPaneCenter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				splitLeft, rightPanel);
		_splitPaneCenter.setOneTouchExpandable(true);

		_splitPaneCenter.addPropertyChangeListener(new PropertyChangeListener() {
			Dimension oldVisibleArea = new Dimension();

			public void propertyChange(PropertyChangeEvent e) {
				if (FormsApplet.getInstance() != null
						&& !FormsApplet.getInstance().isInitialized())
					return;
				if (e.getPropertyName().equals("lastDividerLocation")) {
					Dimension visibleArea = _splitPaneCenter
							.getRightComponent().getSize();
					if (oldVisibleArea.equals(visibleArea)) {
						return;
					}
					oldVisibleArea = visibleArea;
					if (SubForm.getInstance() != null) {
						SubForm.getInstance()
								.closeMode(3);
					}
					final int currentPage = _formCurrentPage;

					_spyglassPanel.setVisibleArea(visibleArea);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JBaseField f = JBaseField.getLastField();
							if (f != null && f.isEditing()) {
								Spyglass spy = (Spyglass) f.getParent();
								spy.ensureVisible(f.getBounds());
							} else {
								SetCurrentPage(currentPage);
							}
						}
					});
				}
			}
		});

		add(createToolbarNavigation(), BorderLayout.NORTH);
		add(_splitPaneCenter, BorderLayout.CENTER);
		requestFocusInWindow();
	}

	protected void CreatePanelTransactionForm() {
		jTransactionFormsPopup = new RibbonPopupMenu(this);
		jFormsPopupRemoveForm = jTransactionFormsPopup.AddGlobal(
				"POPUP_ITEM_REMOVE_FROM_TRANSACTION", "removeform", true);
		JMenu print = jTransactionFormsPopup.AddMenuGlobal("POPUP_ITEM_PRINT");
		jTransactionFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SELECTED_FORM",
				"printCurrent", "print16", print, false);
		jTransactionFormsPopupPrintBlank = jTransactionFormsPopup.AddGlobal(
				"POPUP_ITEM_PRINT_BLANK_FORM", "printBlank", "print16", print,
				false);
		jTransactionFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM",
				"printSample", "print16", print, false);

		jTransactionPopup = new RibbonPopupMenu(this);
		jTransactionPopup.AddGlobal("POPUP_ITEM_CLOSE", "closeTransaction",
				true);
		JMenu save = jTransactionPopup.AddMenuGlobal("POPUP_ITEM_SAVE");
		save.setIcon(Resources.getImageResource(this, "images/save16.png"));
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE", "save16", save, false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE_AS", "saveAs16", save,
				false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE",
				"saveAsTemplate", save, false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_PDF", "exportToPdf", true);
		jTransactionPopup
				.AddGlobal("POPUP_ITEM_PRINT_ALL_FORMS", "printAll", true);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SEND_MAIL", "mail", true);
		jTransactionPopup.AddGlobal("POPUP_ITEM_LOCK_UNLOCK", "lock", true);
		jTransactionPopup
				.AddGlobal("POPUP_ITEM_EDIT_TRANSACTION_HEADER",
						"editTransactionHeader", true);

		_panelTransactionForm = new JPanel(new BorderLayout(2, 2));
		_panelTransactionForm.setBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4));
		_panelTransactionForm.setMinimumSize(new Dimension(320, 200));
		_panelTransactionForm.setPreferredSize(new Dimension(320, 300));

		JLabel _lblTransaction = Resources
				.addLabelGlobal("MY_TRANSACTION_FORMS");
		_panelTransactionForm.add(_lblTransaction, BorderLayout.PAGE_START);

		_treeTransaction = new JTree(new DefaultMutableTreeNode(null));
		DefaultTreeModel model = new DefaultTreeModel(null);
		_treeTransaction.setModel(model);
		_treeTransaction.setTransferHandler(new JTreeTransferHandler());
		_treeTransaction.setDragEnabled(true);

		renderer.setClosedIcon(Resources.getImageResource(this,
				"images/treeExpand.png"));
		renderer.setOpenIcon(Resources.getImageResource(this,
				"images/treeCollapse.png"));
		_treeTransaction.setCellRenderer(renderer);
		_treeTransaction.setToggleClickCount(1);
		_treeTransaction.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getButton() == 3)) {
					TreePath selPath = _treeTransaction.getPathForLocation(
							e.getX(), e.getY());
					_treeTransaction.setSelectionPath(selPath);
					valueChanged();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeTransaction
							.getLastSelectedPathComponent();
					if (node != null
							&& (node.getUserObject().getClass() == ClsFormDetail.class || (node
									.getUserObject().getClass() == ClsPageTreeItem.class))) {
						if (jFormsPopupRemovePage != null
								&& node.getUserObject().getClass() == ClsPageTreeItem.class)
							jFormsPopupRemovePage
									.setVisible(((ClsPageTreeItem) node
											.getUserObject()).getAddendum());
						jTransactionFormsPopup.show(e.getComponent(), e.getX(),
								e.getY() + 10);
					} else if (node != null
							&& (node.getUserObject().getClass() == ClsXmlDocument.class && _Document != null))
						jTransactionPopup.show(e.getComponent(), e.getX(),
								e.getY() + 10);
				} else {
					TreePath selPath = _treeTransaction
							.getClosestPathForLocation(e.getX(), e.getY());
					if (selPath != null) {
						_treeTransaction.setSelectionPath(selPath);
						
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
						boolean changeSelection = true;
						if(!node.isLeaf())
						{
							changeSelection = _treeTransaction.isExpanded(selPath);
						}
						
						if (changeSelection) {
							valueChanged();
						}
					}					
				}
			}
		});
		_treeTransaction.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

			}

			public void focusGained(FocusEvent e) {
				JBaseField
						.removeLastEditor();

			}
		});
		_scrollPaneTransactionForm = new JScrollPane(_treeTransaction);
		_scrollPaneTransactionForm
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		_panelTransactionForm.add(_scrollPaneTransactionForm,
				BorderLayout.CENTER);
		_panelTransactionForm.add(getJPanelUpDown(), BorderLayout.LINE_END);

		_btnRemoveSelectedForm = Resources.addButtonGlobal(
				"IDREMOVESELECTEDFORMS", "images/delete.png");
		_btnRemoveSelectedForm.setActionCommand("removeform");
		_btnRemoveSelectedForm.addActionListener(this);
		_btnRemoveSelectedForm.setPreferredSize(new Dimension(195, 26));
		_btnRemoveSelectedForm.setEnabled(false);
		JPanel south = new JPanel();
		south.add(_btnRemoveSelectedForm, Component.CENTER_ALIGNMENT);
		_panelTransactionForm.add(south, BorderLayout.PAGE_END);
	}

	private JPanel getJPanelUpDown() {

		JPanel panelUpDown = new JPanel();
		panelUpDown.setLayout(new BoxLayout(panelUpDown, BoxLayout.PAGE_AXIS));
		Box inner = Box.createVerticalBox();
		panelUpDown.add(Box.createVerticalGlue());
		panelUpDown.add(inner);
		panelUpDown.add(Box.createVerticalGlue());

		_btnMoveFormUp = new JButton();
		_btnMoveFormUp.setIcon(new ImageIcon(getClass().getResource(
				"/images/up.png")));
		_btnMoveFormUp.setMargin(new Insets(0, 0, 0, 0));
		_btnMoveFormUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveFormNode(-1);
			}
		});
		_btnMoveFormUp.setEnabled(false);

		inner.add(_btnMoveFormUp);
		// Make the divider between components.
		inner.add(Box.createRigidArea(new Dimension(0, 10)));

		_btnMoveFormDown = new JButton();
		_btnMoveFormDown.setIcon(new ImageIcon(getClass().getResource(
				"/images/down.png")));
		_btnMoveFormDown.setMargin(new Insets(0, 0, 0, 0));
		_btnMoveFormDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveFormNode(+1);
			}
		});
		_btnMoveFormDown.setEnabled(false);

		inner.add(_btnMoveFormDown);
		return panelUpDown;
	}

	private void moveFormNode(int direction) {

		TreePath path = _treeTransaction.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (selected.isRoot())
				return;
			if (selected.isLeaf() && ((Object) (selected.getUserObject()) instanceof ClsPageTreeItem)) // Select parent if page is selected
				selected = (DefaultMutableTreeNode) selected.getParent();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected
					.getParent();
			int oldIndex = parent.getIndex(selected);
			int newIndex = direction < 0 ? oldIndex - 1 : oldIndex + 1;
			if (-1 < newIndex && newIndex < parent.getChildCount()) {
				DefaultTreeModel model = (DefaultTreeModel) _treeTransaction
						.getModel();
				model.removeNodeFromParent(selected);
				model.insertNodeInto(selected, parent, newIndex);
				// Update document tree
				Collections.swap(_Document.data_forms, newIndex, oldIndex);
				_treeTransaction.setSelectionPath(new TreePath(selected
						.getPath()));
				_Document.setModified(true);
			}
		}
	}

	private void checkIfFormIsSelected() {
		TreePath[] paths = _treeTransaction.getSelectionPaths();
		boolean activeButton = false;
		if (paths != null && paths.length > 0) {
			for (TreePath path : paths) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				Object obj = selectedNode.getUserObject();
				if (obj != null
						&& (obj.getClass() == ClsFormDetail.class || (obj
								.getClass() == ClsPageTreeItem.class))) {
					activeButton = true;
					break;
				}
			}
		}

		if (_Document != null && _Document.oTransDetail != null
				&& !_Document.oTransDetail._Locked) {

			_btnRemoveSelectedForm.setEnabled(activeButton && !isOpenlibraryFile);
			_btnMoveFormUp.setEnabled(activeButton && !isOpenlibraryFile);
			_btnMoveFormDown.setEnabled(activeButton && !isOpenlibraryFile);
		}

	}

	public void restoreForm() {

		TreePath[] paths = _treeTransaction.getSelectionPaths();
		if (paths != null && paths.length > 0) {
			for (TreePath path : paths) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				DefaultMutableTreeNode nodeRoot = (DefaultMutableTreeNode) selectedNode
						.getParent();
				if (nodeRoot != null) {
					Object obj = nodeRoot.getUserObject();
					ClsFormDetail currentForm = _spyglassPanel._currentForm;
					if (obj != null && obj.getClass() == ClsFormDetail.class) {
						ClsFormDetail formPath = (ClsFormDetail) obj;
						if (formPath.toString().equalsIgnoreCase(
								currentForm.toString())) {
							_treeTransaction.setSelectionPath(path);
							_treeTransaction.scrollPathToVisible(path);
							valueChanged();
							return;
						}
					}
				}
			}
		}
	}

	private void SelectOnRightClick(JList _workingList, MouseEvent e) {
		int index = _workingList.locationToIndex(e.getPoint());
		if (index >= 0) {
			Object o = _workingList.getModel().getElementAt(index);
			boolean inMultipleSelection = false;
			if (_workingList.getSelectedValues().length > 1)
				for (Object tmpO : _workingList.getSelectedValues())
					if (tmpO.toString().equalsIgnoreCase(o.toString())) {
						inMultipleSelection = true;
						break;
					}
			if (!inMultipleSelection) {
				_workingList.setSelectedIndex(index);
				_workingList.setSelectedValue(o, false);
			}
		}
	}

}
