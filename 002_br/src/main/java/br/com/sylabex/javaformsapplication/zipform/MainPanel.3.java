package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ListFormRendererItem;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

	public JPanel _panelLibraryForm;
	public JPanel searchTabbedpanel;
	public JTree _treeCategorized;

	public JList _listAlphabetic;
	public JList _listNumeric;
	public JList _listSearch;

	public DefaultListModel _alphabeticModel;
	public DefaultListModel _numericModel;
	public DefaultListModel _searchModel;

	public JScrollPane _scrollPaneListTab;
	public JScrollPane _scrollPaneNumericTab;
	public JScrollPane _scrollPaneSearchTab;
	public JScrollPane _scrollPaneTreeTab;

	protected JButton _btnAdd;
	protected JButton _btnClearTabbedPane;
	protected JButton _btnSearchTabbedPane;

	public RibbonTabbedPane _tabbedPane;

	protected JComboBox _comboLibrary;
	public JTextField _searchTextFieldTabbedPane;

	public ClsXmlDocument _Document;
	public static RibbonPopupMenu jFormsPopup;
	JMenuItem jFormsPopupPrintBlank = null;
	JMenuItem jFormsPopupAddForm = null;

	protected ListFormRendererItem _listAlphabeticCellRenderer = new ListFormRendererItem();
	protected ListFormRendererItem _listNumericCellRenderer = new ListFormRendererItem();
	protected ListFormRendererItem _listSearchCellRenderer = new ListFormRendererItem();
	public static boolean isOpenlibraryFile = false;

	protected void CreatePanelLibraryForm() {

		// -/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/
		// Panel de la biblioteca
		// -/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/
		_panelLibraryForm = new JPanel(new BorderLayout());
		_panelLibraryForm.setMinimumSize(new Dimension(320, 100));
		_panelLibraryForm.setFocusCycleRoot(true);

		// Etiqueta y botón de agregar formularios
		JPanel _panelNorth = new JPanel(new BorderLayout());
		_panelNorth.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JLabel _lblLibrary = Resources.addLabelGlobal("LIBRARY_FORMS");

		JPanel _panelAddForm = new JPanel(new BorderLayout());
		_panelAddForm.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		_btnAdd = Resources.addButtonGlobal("IDADDSELECTEDFORMS", "IDADDSELECTEDFORMSTOOLTIP", "images/add.png");
		_btnAdd.setActionCommand("addform");
		_btnAdd.addActionListener(this);
		_btnAdd.setPreferredSize(new Dimension(170, 20));
		_btnAdd.setEnabled(false);

		_panelAddForm.add(_btnAdd, BorderLayout.EAST);
		_panelAddForm.add(_lblLibrary, BorderLayout.WEST);

		_panelNorth.add(_panelAddForm, BorderLayout.NORTH);

		// Combo de selecciones de biblioteca
		_comboLibrary = new JComboBox();
		_comboLibrary.addActionListener(this);
		_comboLibrary.setModel(new DefaultComboBoxModel());

		_panelNorth.add(_comboLibrary, BorderLayout.CENTER);

		// Add to main Panel.
		_panelLibraryForm.add(_panelNorth, BorderLayout.PAGE_START);

		// PopUp menu
		jFormsPopup = new RibbonPopupMenu(this);
		jFormsPopupAddForm = jFormsPopup.AddGlobal("POPUP_ITEM_ADD_TO_TRANSACTION", "addform", "add", true);
		jFormsPopupPrintBlank = jFormsPopup.AddGlobal("POPUP_ITEM_PRINT_BLANK_FORM", "printBlankFromLibrary", "print16", true);

		jFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM", "printSampleFromLibrary", "print16", true);
		jFormsPopup.AddGlobal("POPUP_ITEM_FORM_PREVIEW", "formPreview", "preview16", true);
		jFormsPopup.AddGlobal("POPUP_ITEM_CLOSE", "", "exit", true);

		Font fontTabs = new Font("Arial", Font.BOLD, 12);

		// Lista de la biblioteca
		_alphabeticModel = new DefaultListModel();
		_listAlphabetic = new JList(_alphabeticModel);
		_listAlphabetic.setDragEnabled(true);
		_listAlphabetic.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listAlphabetic.setCellRenderer(_listAlphabeticCellRenderer);
		_listAlphabetic.setFont(fontTabs);
		_listAlphabetic.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listAlphabetic.getSelectedValues().length > 0) {
						ClsAlphaFormItem frm = (ClsAlphaFormItem) _listAlphabetic.getSelectedValue();
						if (frm != null && !isOpenlibraryFile) {
							addTransactionForm(frm.getFormDetail(), true);
						}
					}
				}

				if (e.getClickCount() == 1) {
					if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
						_btnAdd.setEnabled(false);
					} else {
						_btnAdd.setEnabled(!isOpenlibraryFile);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)  {

					SelectOnRightClick(_listAlphabetic, e);

					if (_listAlphabetic.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_tabbedPane = new RibbonTabbedPane(false);
		_tabbedPane.setUI(new PlasticTabbedPaneUI());

		_scrollPaneListTab = new JScrollPane(_listAlphabetic);
		_scrollPaneListTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_ALPHABETIC", _scrollPaneListTab);

		// Numeric list.
		_numericModel = new DefaultListModel();
		_listNumeric = new JList(_numericModel);
		_listNumeric.setDragEnabled(true);
		_listNumeric.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listNumeric.setFont(fontTabs);
		_listNumeric.setCellRenderer(_listNumericCellRenderer);
		_listNumeric.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listNumeric.getSelectedValues().length > 0) {
						ClsAlphaFormItem frm = (ClsAlphaFormItem) _listNumeric.getSelectedValue();
						if (frm != null && !isOpenlibraryFile) {
							addTransactionForm(frm.getFormDetail(), true);
						}
					}

				}

				if (e.getClickCount() == 1) {
					if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
						_btnAdd.setEnabled(false);
					} else {
						_btnAdd.setEnabled(!isOpenlibraryFile);
					}
				}

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

					SelectOnRightClick(_listNumeric, e);

					if (_listNumeric.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_scrollPaneNumericTab = new JScrollPane(_listNumeric);
		_scrollPaneNumericTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_NUMERIC", _scrollPaneNumericTab);

		// Árbol de categorías
		_treeCategorized = new JTree();
		_treeCategorized.setFont(fontTabs);

		DefaultTreeModel catmodel = new DefaultTreeModel(new DefaultMutableTreeNode(Resources.addGlobal("TREE_CATEGORY")));

		_treeCategorized.setModel(catmodel);
		_treeCategorized.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_treeCategorized.setDragEnabled(true);
		_treeCategorized.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				TreePath selPath = _treeCategorized.getPathForLocation(e.getX(), e.getY());
				TreePath paths[] = _treeCategorized.getSelectionPaths();

				if (e.getClickCount() == 2) {
					_treeCategorized.setSelectionPath(selPath);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							ClsAlphaFormItem frm = (ClsAlphaFormItem) node.getUserObject();
							if (frm != null && !isOpenlibraryFile) {
								addTransactionForm(frm.getFormDetail(), true);
							}
						}
					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					boolean foundPath = false;
					if (paths != null && paths.length > 0) {
						for (TreePath path : paths) {
							if (path.equals(selPath)) {
								foundPath = true;
								break;
							}
						}
					}

					if (!foundPath) {
						_treeCategorized.setSelectionPath(selPath);
					}

					//  show popup.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
						}
					}
				}

				if (e.getClickCount() == 1) {
					_treeCategorized.setSelectionPath(selPath);

					boolean foundPath = false;
					if (paths != null && paths.length > 0) {
						for (TreePath path : paths) {
							if (path.equals(selPath)) {
								foundPath = true;
								_treeCategorized.setSelectionPaths(paths);
								break;
							}
						}
					}

					if (!foundPath) {
						_treeCategorized.setSelectionPath(selPath);
					}

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
								_btnAdd.setEnabled(false);
							} else {
								_btnAdd.setEnabled((!isOpenlibraryFile));
							}
						}
					}
				}
			}
		});

		// Árbol de categorías
		_scrollPaneTreeTab = new JScrollPane(_treeCategorized);
		_scrollPaneTreeTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_CATEGORIZED", _scrollPaneTreeTab);

		// Panel de busquedas
		JPanel searchHeadPanel = new JPanel(new BorderLayout());
		_searchTextFieldTabbedPane = new JTextField();
		_searchTextFieldTabbedPane.addActionListener(this);

		_btnClearTabbedPane = new JButton(Resources.getImageResource(this, "images/clearAll.png"));
		_btnClearTabbedPane.setActionCommand("clearForm");
		_btnClearTabbedPane.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if ("clearForm".equals(e.getActionCommand())) {
					_searchTextFieldTabbedPane.setText("");
					_searchTextFieldTabbedPane.requestFocus();
					_searchModel.removeAllElements();
					_listSearch.repaint();
				}
			}
		});

		_btnSearchTabbedPane = new JButton(Resources.getImageResource(this, "images/find.png"));
		_btnSearchTabbedPane.setActionCommand("searchForm");
		_btnSearchTabbedPane.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if ("searchForm".equals(e.getActionCommand())) {
					fillListSearch();
				}

			}
		});

		JPanel _rightHeadPanel = new JPanel(new BorderLayout());
		_rightHeadPanel.add(_btnSearchTabbedPane, BorderLayout.WEST);
		_rightHeadPanel.add(_btnClearTabbedPane, BorderLayout.EAST);

		searchHeadPanel.add(_searchTextFieldTabbedPane, BorderLayout.CENTER);;
		searchHeadPanel.add(_rightHeadPanel, BorderLayout.EAST);
		searchHeadPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		_searchModel = new DefaultListModel();
		_listSearch = new JList(_searchModel);
		_listSearch.setDragEnabled(true);
		_listSearch.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listSearch.setCellRenderer(_listSearchCellRenderer);
		_listSearch.setFont(fontTabs);

		_listSearch.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listSearch.getSelectedValues().length > 0) {
						ClsFormDetail form = ((ClsAlphaFormItem) _listSearch.getSelectedValue()).getFormDetail();
						if (form != null && !isOpenlibraryFile) {
							addTransactionForm(form, true);
						}
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

					SelectOnRightClick(_listSearch, e);

					if (_listSearch.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_scrollPaneSearchTab = new JScrollPane(_listSearch);
		_scrollPaneSearchTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Agrega al panel
		searchTabbedpanel = new JPanel(new BorderLayout());
		searchTabbedpanel.add(searchHeadPanel, BorderLayout.PAGE_START);
		searchTabbedpanel.add(_scrollPaneSearchTab, BorderLayout.CENTER);

		// Pestaña de búsqueda
		_tabbedPane.addGlobal("TAB_SEARCH", searchTabbedpanel);
		_tabbedPane.setSelectedIndex(0);

		_panelLibraryForm.add(_tabbedPane, BorderLayout.CENTER);
	}

	protected void fillListSearch() {
		_searchModel.removeAllElements();
		String search = _searchTextFieldTabbedPane.getText().toLowerCase();

		ClsLibraryDetail library = (ClsLibraryDetail) _comboLibrary.getSelectedItem();

		if (library != null) {

			ListModel model = _listAlphabetic.getModel();
			for (int pos = 0; pos < model.getSize(); pos++) {

				ClsAlphaFormItem alpha = (ClsAlphaFormItem) model.getElementAt(pos);
				String formName = alpha.toString().toLowerCase();
				if (formName.contains(search)) {
					ClsAlphaFormItem form = new ClsAlphaFormItem(alpha.getFormDetail());
					form.setAllLibrariesMode(true);
					form.setDisplayMode(1);
					_searchModel.addElement(form);
				}
			}
			_listSearch.setModel(_searchModel);
			_listSearch.repaint();
		}
	}

	public void onTabbedPaneClick() {
		_tabbedPane.revalidate();
		_tabbedPane.repaint();
	}
}
