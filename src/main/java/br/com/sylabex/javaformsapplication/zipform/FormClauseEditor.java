/*
 * Modal dialog for browsing stored clauses through three chained combo boxes (level, category,
 * title), and for using, creating, editing, deleting, importing or exporting them. loadClauses
 * pulls the levels from a ClsClausesManager, orders them, flattens their categories and fills the
 * level combo. Selecting a level fills the category combo; selecting a category fills the title
 * combo and sets which buttons the user's role may press; selecting a title shows its text. New,
 * edit and delete change the in-memory ClsLevel objects, pass the whole level to the manager's
 * saveNew, then reload and restore the previous selection by index. The manager is created in a
 * task that each constructor queues on the event thread, so it is null until that task runs.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.FormWait;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The dialog listens to its own combos and buttons, so actionPerformed is the single entry point
 * for every user action.
 */
public class FormClauseEditor extends JDialog implements ActionListener{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the current user's profile (role, locations, member id, primary location id) and
	 * the owner frame for child dialogs.
	 */
	private MainPanel _mainPanel;
	/**
	 * Ordered ClsLevel list behind the level combo: the level named by the ALL resource first when
	 * the manager returns one, then member, location, global and library levels. loadClauses
	 * replaces it, and Use and Close clear it.
	 */
	public ArrayList<Reportable>  _levels = new ArrayList<Reportable>();
	/**
	 * Every category of every level in _levels, rebuilt by each loadClauses call; it is what the
	 * category combo shows when the ALL level is selected.
	 */
	private ArrayList<ClsCategories>  _AllCategories = new ArrayList<ClsCategories>();
	/**
	 * Clause statuses offered to FormNewClause. loadClauses filters them by role and prepends a
	 * prompt entry when more than one remains.
	 */
	public ArrayList<Reportable>  _ClausesStatusList = new ArrayList<Reportable>();

    /**
     * One renderer instance is shared by the level and category combos, so its flag affects both
     * of them.
     */
    myComboFormRendererItem comboCategoryRenderer = new myComboFormRendererItem() ;
	
    /**
     * Stays null until the constructor's queued task runs; every handler that loads or saves goes
     * through it.
     */
    public ClsClausesManager cm;
    /**
     * Set to true only by the Use Clause button, which also hides the dialog; the caller checks it
     * together with getClause.
     */
    public boolean _isOK = false;
	/**
	 * Role text from the user profile; the role checks treat an empty string as a normal user.
	 */
	private String strRole = "";
	/**
	 * getJButtonUseClause reads this flag when it builds the button, so a constructor must set it
	 * before initialize runs.
	 */
	private boolean _AllowUse = true;
	/**
	 * When set, loadClauses moves the three combos onto the level, category and title that match
	 * this clause.
	 */
	private ClsClausesDetail _tmpClause = null;
	
	private JPanel jContentPane = null;
	private JComboBox jComboBoxCategory = null;
	private JComboBox jComboBoxTitle = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextAreaDescription = null;
	private JComboBox jComboBoxLevel = null;
	private JPanel jPanelLegend = null;
	private JButton jButtonUseClause = null;
	private JButton jButtonNewClause = null;
	private JButton jButtonEditClause = null;
	private JButton jButtonDeleteClause = null;
	private JPanel jPanelTop;
	private JPanel jPanelSelect;
	private JPanel jPanelCenter;
	private JPanel jPanelButtons;
	private JPanel jPanelInput;
	private JButton jButtonClose = null;
	private JButton jButtonImportClauses = null;
	private JButton jButtonExportClauses = null;
	
	/**
	 * Loads the clauses on the event thread, before the dialog takes input, while a wait form is shown.
	 */
	public FormClauseEditor(java.awt.Frame owner, MainPanel mainPanel) {
		// initialize runs before _mainPanel is assigned, which is why it asks
		// MainPanel.getInstance() whether a document is open.
		super(owner);
		initialize();
		// Enter presses Close, because no other button is made default.
		getRootPane().setDefaultButton(jButtonClose);
		_mainPanel = mainPanel;
		strRole = _mainPanel.currentUser.userProfile._strRole;
		// Final copy of the owner, so the anonymous task can hand it to the wait form.
		final Frame frameWait = owner;
 		Runnable t = new Runnable()
 		{
 			public void run()
 			{
 				FormWait fwait = new FormWait(frameWait);
 				fwait.setVisible( true );
    			fwait._progressPanel.start();
 				
 				// This runs after the constructor has returned, on the event dispatch thread.
 				// Until it does, cm and the combo models are empty, and the wait form stays
 				// visible while the clauses load.
 				cm = new ClsClausesManager(_mainPanel);
 				// true is passed on to getZFOClauses; the edit, export and import paths reload
 				// with false.
 				loadClauses(true);
 				if (_levels != null && _levels.size() > 0)
 				{
 					// setSelectedIndex always fires a comboBoxChanged action, so this call also
 					// runs the level handler, which fills the category combo and, through it, the
 					// title combo and text area.
 					jComboBoxLevel.setSelectedIndex(0);
 				}
 				// The wait form is stopped and hidden only after loading finishes, so it covers
 				// the whole load.
 				fwait._progressPanel.stop();
 				fwait.setVisible(false);
 				fwait = null;
 			}
 		};
 		// Queued rather than run directly, so the load happens on the event thread after
 		// construction.
 		SwingUtilities.invokeLater(t);

	}
	/**
	 * Opens the editor positioned on the given clause; using the clause is not allowed.
	 */
	public FormClauseEditor(java.awt.Frame owner, MainPanel mainPanel, ClsClausesDetail tmpClause) {
		super(owner);
		// Both fields are set before initialize, because building the Use Clause button reads
		// _AllowUse.
		_tmpClause = tmpClause;
		_AllowUse = false;
		// A false _AllowUse leaves Use Clause disabled in this mode, whatever document state
		// initialize finds.
		initialize();
		getRootPane().setDefaultButton(jButtonClose);
		_mainPanel = mainPanel;
		strRole = _mainPanel.currentUser.userProfile._strRole;
 		Runnable t = new Runnable()
 		{
 			public void run()
 			{
 				// Same load as the other constructor, without a wait form. Because _tmpClause is
 				// set, loadClauses then selects the matching level, category and title itself.
 				cm = new ClsClausesManager(_mainPanel);
 				loadClauses(true);
 				if (_levels != null && _levels.size() > 0)
 				{
 				}
 			}
 		};
 		SwingUtilities.invokeLater(t);
	}
	
	/**
	 * Combo events carry the "comboBoxChanged" command and are told apart by source; button clicks
	 * fall through to the else-if chain, again matched by source. Combo handlers call one another
	 * synchronously: setting the category selection inside the level handler runs the category
	 * handler before the level handler continues.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Buttons send their own text as the command, so only combo events enter this branch.
		if (e.getActionCommand().compareTo("comboBoxChanged") == 0)
     		{
     		     /* ClsLevel seleciono */
				if (e.getSource() == jComboBoxLevel)
				{
					// Edit and Delete start disabled, so only the role rules below (and in the
					// nested category event) can turn them back on.
					jButtonEditClause.setEnabled(false);
					jButtonDeleteClause.setEnabled(false);
					// Without levels there is nothing to show; the buttons stay disabled.
					if (_levels == null || _levels.size() <= 0) return;
					ClsLevel level = (ClsLevel)jComboBoxLevel.getSelectedItem();
					ArrayList<ClsCategories>  categories = new ArrayList<ClsCategories>();
					if (level == null) return;
					// The comparisons below ignore case anyway; lowering case only affects the
					// stored copy.
					String item = level._strStatusName.toLowerCase();
   			
					/* Selecionou a opcao all: todas as categorias. */
					if (item.equalsIgnoreCase(Resources.global.getString("ALL")))
					{
						if (_AllCategories != null && _AllCategories.size() > 0)
						{
							ClsCategories category = null;
			    			for ( int i = 0; i < _AllCategories.size(); i++ )
			    			{
			    				category = (ClsCategories)_AllCategories.get( i );     					
			    				categories.add( category );
			    			}
			    			// With the flag on, each category cell gets the icon of its own level,
			    			// so categories from different levels can be told apart in the mixed
			    			// list.
			    			comboCategoryRenderer.selectedAllInFormClauses = true;
			    			// A fresh model each time. The following setSelectedIndex fires the
			    			// category handler, which fills the titles and applies the category's
			    			// role rules before control returns here.
			    			jComboBoxCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
			    			if (categories.size() > 0)
				    			jComboBoxCategory.setSelectedIndex(0);
						}
				  }
				 else
				 {
		         	// Any other level shows only its own categories, and category icons are
		         	// switched off.
		         	for ( int i = 0; i < level.Categories.size(); i++ )
		         	{
		         		ClsCategories category = (ClsCategories)level.Categories.get( i );     				         		
		         		categories.add( category ); 		
		         	}
		        	comboCategoryRenderer.selectedAllInFormClauses = false;
		        	jComboBoxCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
					jComboBoxCategory.setSelectedIndex(0);
				}
			
				// These rules run after the nested category event, so they can only add to what
				// that event enabled. Example: a PowerUSER on the ALL level whose first category
				// belongs to "globalclause" gets nothing from either rule set, and Edit and Delete
				// stay disabled.
				if (strRole.equalsIgnoreCase("REFN_MASTER")) //MASTER
				{
					jButtonEditClause.setEnabled(true);
					jButtonDeleteClause.setEnabled(true);
				}
				// LOCATIONADMIN may edit global, location and member levels; PowerUSER only
				// location and member; a user with an empty role only member, and only that case
				// re-enables New here.
				if (strRole.equalsIgnoreCase("LOCATIONADMIN")) // Admin
				{
					if (item.equalsIgnoreCase("globalclause") || 
						item.equalsIgnoreCase("locationclause")	|| 
						item.equalsIgnoreCase("memberclause"))
					{
						jButtonEditClause.setEnabled(true);
						jButtonDeleteClause.setEnabled(true);
					}
				}
				if (strRole.equalsIgnoreCase("PowerUSER"))
				{
					if (item.equalsIgnoreCase("locationclause") || 
						item.equalsIgnoreCase("memberclause"))
					{
						jButtonEditClause.setEnabled(true);
						jButtonDeleteClause.setEnabled(true);
					}
				}
				if (strRole.equalsIgnoreCase("")) // normal user
				{
					if (item.equalsIgnoreCase("memberclause"))
					{
						jButtonEditClause.setEnabled(true);
						jButtonDeleteClause.setEnabled(true);
						jButtonNewClause.setEnabled(true);
					}
				}
			}
				
	    	/* Category */
	     	else if (e.getSource() == jComboBoxCategory)
				{
					// Same reset-then-grant pattern as the level handler, but it is keyed on the
					// category's own level name and it also enables New.
					jButtonEditClause.setEnabled(false);
					jButtonDeleteClause.setEnabled(false);
					if (_levels == null || _levels.size() <= 0) return;
					ClsCategories category = (ClsCategories)jComboBoxCategory.getSelectedItem();
					// With no category the key is empty, so only REFN_MASTER, which has no
					// condition, gets the buttons back.
					String item = category != null ? category._strLevel : "";
					if (strRole.equalsIgnoreCase("REFN_MASTER"))
					{
						jButtonEditClause.setEnabled(true);
						jButtonDeleteClause.setEnabled(true);
						jButtonNewClause.setEnabled(true);
					}
					if (strRole.equalsIgnoreCase("LOCATIONADMIN"))
					{
						if (item.equalsIgnoreCase("globalclause") || 
								item.equalsIgnoreCase("locationclause")	|| 
								item.equalsIgnoreCase("memberclause"))
						{
							jButtonEditClause.setEnabled(true);
							jButtonDeleteClause.setEnabled(true);
							jButtonNewClause.setEnabled(true);
						}
					}
					if (strRole.equalsIgnoreCase("PowerUSER"))
					{
						if (item.equalsIgnoreCase("locationclause") || 
							item.equalsIgnoreCase("memberclause"))
						{
							jButtonEditClause.setEnabled(true);
							jButtonDeleteClause.setEnabled(true);
							jButtonNewClause.setEnabled(true);
						}
					}
					if (strRole.equalsIgnoreCase("")) // normal user
					{
						if (item.equalsIgnoreCase("memberclause"))
						{
							jButtonEditClause.setEnabled(true);
							jButtonDeleteClause.setEnabled(true);
							jButtonNewClause.setEnabled(true);
						}
					}

					// Copies the category's titles into a new title model; selecting index 0 fires
					// the title handler, which fills the text area.
					if (category != null)
					{
						ClsTitle title = null;
						ArrayList<ClsTitle>  titles = new ArrayList<ClsTitle>();

 		        		for ( int i = 0; i < category.Titles.size(); i++ )
	        			{
	        				title = (ClsTitle)category.Titles.get( i );     				         		
	        				titles.add( title ); 		
	        			}
	        			// When the category has no titles, the title combo keeps its previous
	        			// model.
	        			if (titles.size() > 0)
	        			{
	        				jComboBoxTitle.setModel(new DefaultComboBoxModel(titles.toArray()));
							jComboBoxTitle.setSelectedIndex(0);
	        			}
					}
					else
						jComboBoxTitle.setSelectedIndex(-1);
			  }
     	  /* Title */
     	else if ( e.getSource() == jComboBoxTitle )
     		{
				// Shows the selected title's clause text; a null selection leaves the previous
				// text in place.
				if (_levels == null || _levels.size() <= 0) return;
				ClsTitle title = (ClsTitle)jComboBoxTitle.getSelectedItem();
				if (title != null) jTextAreaDescription.setText(title._strText);
     		}
     		}
     	    /* Use Clause */
     	     else if ( e.getSource() == jButtonUseClause )
     		{
     			// The chosen text stays in the text area for getClause after the dialog is hidden;
     			// only the cached lists are cleared.
     			_isOK = true;
				if (_levels != null)
					_levels.clear();
				if (_AllCategories != null)
					_AllCategories.clear();
   				setVisible(false);
     		}         
     	    /* New Clause */
     	     else if ( e.getSource() == jButtonNewClause )
     		{
     			// Opens FormNewClause modally with the role-filtered statuses, current levels and
     			// the user's locations, then reads its level, category and _isOK fields once it
     			// closes.
     			ArrayList<clsLocations> oLoc = this._mainPanel.currentUser.userProfile.Locations;
           	    FormNewClause form = new FormNewClause(_mainPanel._FrameOwner, true, _ClausesStatusList, _levels, oLoc);
    		    form.setLocationRelativeTo( null );
   			    form.setModal( true );
    			form.setVisible( true );
			
				ClsLevel level = form.level;
				ClsLevel lv = null;
     			if (form._isOK)
     			{
    				// A global level created without a location takes the user's primary location,
    				// and any level still without one takes the fixed all-zero id.
    				if (level._strStatusName.equalsIgnoreCase("globalclause") && level._strLocationId.trim().length() == 0)
            	    {
            	    	level._strLocationId = _mainPanel.currentUser.userProfile._strPrimaryLocationId;
            	    }
            	    if (level._strLocationId.trim().length() == 0)
            	    {
            	    	level._strLocationId =  "00000000-0000-0000-0000-000000000000";
            	    }
            	    
					// Merges into an existing level with the same status whose location id
					// matches, or whose location is blank when the new one got the fixed id.
					// Categories match by name, ignoring case. Example: an existing category
					// "Terms" with titles A and B, merged with form category "terms" holding b and
					// C, gains only C.
					boolean found = false;
					for (Reportable reportable : _levels)
					{
						lv = (ClsLevel)reportable;
						if (lv._strStatusName.equalsIgnoreCase(level._strStatusName) && 
							(lv._strLocationId.equalsIgnoreCase(level._strLocationId) ||
							(lv._strLocationId.trim().length() == 0 && 
							 level._strLocationId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))))
						{
							found = true;
							boolean foundCat = false;
	    					boolean foundTitle = false;
	    					
	    					// Only the first category with that name is merged into; a category
	    					// that matches no existing name is added whole.
	    					for (ClsCategories c : lv.Categories)
							{
	    						if (c._strCategory.equalsIgnoreCase(form.category._strCategory))
	    						{
	    							foundCat = true;
	    					    	for (ClsTitle t : form.category.Titles)
	    							{
	    						    	foundTitle = false;
	    						    	for (ClsTitle t1 : c.Titles)
	    							    {
	    						     		if (t1._strTitle.equalsIgnoreCase(t._strTitle))
	    						     		 {
	    									 	foundTitle = true;
	    								      	break;
	    							     	 }
	    							    }
	    							  if (!foundTitle)
	    								  c.Titles.add(t);
	    							}
	    					    	break;
	    						}
							}
	    					if  (!foundCat)
	    					{
    							lv.Categories.add(form.category);
	    					}
							break;
						}
					 }
					 // A new level gets owner ids before it is appended: member levels take the
					 // user's member id, location and global levels take the primary location if
					 // still blank and an empty member id.
					 if (!found)
					 {
 					    if (level._strStatusName.equalsIgnoreCase("memberclause"))
		            	    level._strMemberId = _mainPanel.currentUser.userProfile._strMemberId;
 					    if (level._strStatusName.equalsIgnoreCase("locationclause") || 
 					    	level._strStatusName.equalsIgnoreCase("globalclause"))
		            	{
		            	    if (level._strLocationId.trim().length() == 0)
		            	    	level._strLocationId = _mainPanel.currentUser.userProfile._strPrimaryLocationId;
		            	    level._strMemberId = "";
		            	}
 						_levels.add(level);
 						lv = level;
					  }
	    			  // lv is the merged existing level or the appended new one, and the whole
	    			  // level is saved, not just the new clause.
	    			  if (lv != null)
	    				  cm.saveNew(lv, true);
	    			  // Reloads from the manager and selects the first level, which fires the
	    			  // level handler and refills the lower combos.
	    			  loadClauses(true);
	    			  jComboBoxLevel.setSelectedIndex(0);
     			}
     		}
     	     else if ( e.getSource() == jButtonEditClause )
     	      	{
     			
     			// Indexes are kept so the same positions can be reselected after the reload.
     			ClsCategories cat = (ClsCategories)jComboBoxCategory.getSelectedItem();
     			ClsTitle title = (ClsTitle)jComboBoxTitle.getSelectedItem();
     			int catIndex = jComboBoxCategory.getSelectedIndex();
     			int titleIndex = jComboBoxTitle.getSelectedIndex();

     			// The category's own level name, not the level combo's, decides which level is
     			// edited; this matters when ALL is selected.
     			String item = (String) cat._strLevel;
     			String catTitle = (String) cat._strCategory;
    			ArrayList<clsLocations> oLoc = this._mainPanel.currentUser.userProfile.Locations;
    			clsLocations titleLoc = null;
    			// Strips a " [location name" suffix that loadClauses appends, so the form shows
    			// the bare name. Example: "Terms [Main]" with a location named Main becomes
    			// "Terms".
    			for (int i = 0; i < oLoc.size(); i++ )
    			{
    				titleLoc = oLoc.get(i); 
    				if (catTitle.indexOf(" [" + titleLoc._name) > -1)
    					catTitle = catTitle.substring(0, catTitle.indexOf(" [" + titleLoc._name));
    			}
  
         		// Opens FormNewClause in edit mode, prefilled with the level, bare category, title
         		// and current text.
         		FormNewClause form = new FormNewClause(_mainPanel._FrameOwner, item, catTitle, title._strTitle, jTextAreaDescription.getText(), true, true, _ClausesStatusList, _levels);
        		form.setLocationRelativeTo( null );
    		    form.setVisible( true );	

         		if (form._isOK)
         		{
         			// The level is found by status name and by the location id that loadClauses
         			// stamped on the category. The category is found by its displayed name, so a
         			// decorated name must match exactly.
         			for (Reportable reportable : _levels)
        			{
        				ClsLevel lv = (ClsLevel)reportable;
 	         			if (lv._strStatusName.equalsIgnoreCase(item) && lv._strLocationId.equalsIgnoreCase(cat._strLocationId))
	    				{
 	         				for (ClsCategories c : lv.Categories)
    						{
    						    if (c._strCategory.equalsIgnoreCase(cat._strCategory))
    						    {
    						    	// Renames the category to the form's name and overwrites
    						    	// category, text and title of the first title whose name
    						    	// matches, then saves the whole level.
    						    	c._strCategory = form.category._strCategory;
   	        					for (ClsTitle t : c.Titles)
						    	{
     						    	if (t._strTitle.equalsIgnoreCase(title._strTitle))
     					    		 {
     					     			t._strCategory = form.oTitle._strCategory;
     					    			t._strText = form.oTitle._strText;
     					     			t._strTitle = form.oTitle._strTitle;
    						    	   	break;
     					    	 	}						    		
						    	}
	    						break;
    						}
					 	}       				
    		 			// Reassigns the level's status name to the category's level name before
    		 			// saving.
    		 			lv._strStatusName = item;
 		        		this.cm.saveNew(lv, true);
		        		break;
    				}
        		}
        		// Passing false to the manager, as the export and import paths also do.
        		loadClauses(false);
         	}
 			
 			// Restores the previous positions; the category selection fires the title handler
 			// before the title index is set.
 			jComboBoxCategory.setSelectedIndex(catIndex);
 			jComboBoxTitle.setSelectedIndex(titleIndex);
    		repaint();
	     	}
        else if ( e.getSource() == jButtonDeleteClause )
 		{
 			// Reads the current level, category and title, and the displayed text used to pick the
 			// exact title among same-named ones.
 			ClsLevel level = (ClsLevel)jComboBoxLevel.getSelectedItem();
 			ClsCategories cat = (ClsCategories)jComboBoxCategory.getSelectedItem();
 			ClsTitle title = (ClsTitle)jComboBoxTitle.getSelectedItem();
			
			String strTextForDelete = jTextAreaDescription.getText().trim();
			
 			int lvIndex = jComboBoxLevel.getSelectedIndex();
			int catIndex = jComboBoxCategory.getSelectedIndex();
 			// The confirmation shows the title name; answering No skips the deletion, but the
 			// combos are still rebuilt below.
 			if (JOptionPane.showConfirmDialog(
							MainPanel.getInstance()._FrameOwner,
							Resources.global.getString("SURE_TO_DELETE_CLAUSE") + " '" + title._strTitle + "' ?",
							Resources.global.getString("DELETE_CLAUSE_TITLE"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
 		    {
				String strLocationId = level._strLocationId;
				String tmpLevel = level._strStatusName;
				
			    // Under ALL, the level and location to delete from come from the category itself.
			    if (tmpLevel.equalsIgnoreCase(Resources.global.getString("ALL"))) // ALL
			    {
			    	tmpLevel = cat._strLevel;
					strLocationId = cat._strLocationId;
			    }

 				// Search for the level to be deleted .
  				for (int i = 1; i < _levels.size(); i++) 
				{
 					// The scan starts at index 1, which skips index 0, where loadClauses puts the
 					// ALL level when the manager returns one.
 					ClsLevel lv = (ClsLevel) _levels.get(i);
 					if (lv._strStatusName.equalsIgnoreCase(tmpLevel) && lv._strLocationId.equalsIgnoreCase(strLocationId) )
					{ 						
						// Three cases. The only title of the only category removes the whole level
						// from _levels and moves the saved level index back by one. The only title
						// of a category removes that category. Otherwise only the first title
						// matching category, title and trimmed text is removed.
						for (int j = 0; j < lv.Categories.size(); j++)
						{
							ClsCategories c = (ClsCategories)lv.Categories.get(j);
							if (c._strCategory.equalsIgnoreCase(cat._strCategory))
							{
								// Remove level
								if (lv.Categories.size() == 1 && c.Titles.size() == 1)
								{
									// The removed level's lists are emptied, and the same object
									// is still passed to saveNew below.
									_levels.remove(i);
									if (lvIndex != 0)
									  	lvIndex--;
									 c.Titles.clear();
									 lv.Categories.clear();
								}
								// Remove Category
								else if (c.Titles.size() == 1)
								{
									lv.Categories.remove(c);
									// Keeps the category index pointing at a neighbour once one
									// category is gone.
									if (catIndex != 0)
										catIndex--;
								}
								else
								{
 									for (int k = 0; k < c.Titles.size(); k++)
									{
 										ClsTitle t = (ClsTitle)c.Titles.get(k);
 										// Text is compared trimmed and ignoring case against the
 										// trimmed text area, so whitespace differences still
 										// match.
 										if (t._strCategory.equalsIgnoreCase(title._strCategory) && 
											t._strTitle.equalsIgnoreCase(title._strTitle) && 
											t._strText.trim().equalsIgnoreCase(strTextForDelete))
 										{
 								   			c.Titles.remove(k);
 								   			break;
										}
									}
								}
							}
						}
						// Each matching level is saved after its change.
						lv._strStatusName = tmpLevel;
  						cm.saveNew(lv, true);
					}	
				}
			}
  			
  			// Resets the level combo to the edited _levels before loadClauses rebuilds it again
  			// from the manager.
  			if (_levels.size() > 0) 
  			{
  				DefaultComboBoxModel model = new DefaultComboBoxModel(_levels.toArray());
 				comboCategoryRenderer.selectedAllInFormClauses = true;
				jComboBoxLevel.setRenderer(comboCategoryRenderer);
				jComboBoxLevel.setModel(model);
  		    	for (int i = 0; i < _levels.size(); i++)
  				{
			           level = (ClsLevel) _levels.get(i);
			           String nLevel = (String) level._strStatusName;
			           if (nLevel.equalsIgnoreCase("memberclaude"))
			           {
			           }
			       }
  			}

  		    // Reloads with true, as the constructors do.
  		    loadClauses(true);
           	// When a single level remains, the text, title and category views are emptied.
           	if (_levels.size() == 1)
           	{
           		jTextAreaDescription.setText("");
           		DefaultComboBoxModel theModel = (DefaultComboBoxModel)jComboBoxTitle.getModel();
           		theModel.removeAllElements();
           		theModel = (DefaultComboBoxModel)jComboBoxCategory.getModel();
           		theModel.removeAllElements();
           	}
           	// Reselects the saved level index and falls back to 0 when it was -1.
           	if (lvIndex <= _levels.size() && lvIndex != -1)
  				jComboBoxLevel.setSelectedIndex(lvIndex);
  		    else
 			    jComboBoxLevel.setSelectedIndex(0);

  		    // Reselects the category only if the index still exists after the reload; otherwise
  		    // the first one, or none when the combo is empty.
  		    int CatSize = jComboBoxCategory.getItemCount();
           	if (catIndex < CatSize && catIndex != -1 )
           		jComboBoxCategory.setSelectedIndex(catIndex);
           	else
           		jComboBoxCategory.setSelectedIndex(CatSize > 0 ? 0 : -1);
  		    
 		}
	     	/* Export the clauses of the selected level (every clause under All) to .cls files of a folder */
	     	else if ( e.getSource() == jButtonExportClauses )
	     	{
	     		// Nothing is exported unless a level is selected and a folder is approved in the
	     		// chooser.
	     		ClsLevel level = (ClsLevel)jComboBoxLevel.getSelectedItem();
	     		int lvIndex = jComboBoxLevel.getSelectedIndex();
	     		JFileChooser chooser = new JFileChooser();
	     		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	     		if (level != null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
	     		{
	     			ArrayList<ClsClausesDetail> selected = new ArrayList<ClsClausesDetail>();
	     			// Refreshes the manager's flat clause list first. Under ALL every clause is
	     			// exported; otherwise a clause must match the level's status and library name,
	     			// and the location is not compared.
	     			cm.loadClauses();
	     			for (Reportable reportable : cm.getClausesList())
	     			{
	     				ClsClausesDetail clause = (ClsClausesDetail)reportable;
	     				if (level._strStatusName.equalsIgnoreCase(Resources.global.getString("ALL")) ||
	     					(clause._strStatusName.equalsIgnoreCase(level._strStatusName) && clause._strLibraryName.equalsIgnoreCase(level._strLibraryName)))
	     					selected.add(clause);
	     			}
	     			// Writes the chosen clauses into the selected folder.
	     			cm.ExportClauses(selected, chooser.getSelectedFile().getAbsolutePath());
	     			// Reloads and puts the level combo back on the same index.
	     			loadClauses(false);
	     			jComboBoxLevel.setSelectedIndex(lvIndex);
	     		}
	     	}
	     	/* Import .cls files into the levels that the role allows */
	     	else if ( e.getSource() == jButtonImportClauses )
	     	{
	     		// Several .cls files can be picked at once; the filter only narrows what the
	     		// chooser lists.
	     		JFileChooser chooser = new JFileChooser();
	     		chooser.setMultiSelectionEnabled(true);
	     		chooser.setFileFilter(new FileNameExtensionFilter("*.cls", "cls"));
	     		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
	     		{
	     			// Passes the selected files as a list with false, then reloads and selects the
	     			// first level.
	     			cm.ImportClauses(new ArrayList<File>(Arrays.asList(chooser.getSelectedFiles())), false);
	     			loadClauses(false);
	     			jComboBoxLevel.setSelectedIndex(0);
	     		}
	     	}
	     	/* Close */
	     	else if ( e.getSource() == jButtonClose )
	     	{
				// Close clears the caches and hides the dialog, leaving _isOK unchanged.
				if (_levels != null)
					_levels.clear();
				if (_AllCategories != null)
					_AllCategories.clear();
	     		setVisible(false);
	         }
	}
	
	public String getClause()
	{
  		// Returns whatever the read-only text area shows, normally the selected title's text, or
  		// an empty string.
  		String description = jTextAreaDescription.getText();
		if (description != null)
			return description;
  		return "";
	}

	/**
	 * Load the clauses.
	 */
	private void loadClauses(boolean UploadClauses)
	{
	    // Rebuilds everything from the manager in order: ordered levels, role-filtered statuses,
	    // the level combo model, and the flattened, decorated categories. Then, when _tmpClause is
	    // set, it selects the matching entries.
	    ArrayList<clsLocations> oLoc = this._mainPanel.currentUser.userProfile.Locations;
		// The flag is passed on to getZFOClauses; a null result keeps the previous _levels.
		ArrayList<Reportable> zfoLevels =  cm.getZFOClauses(UploadClauses);
		if (zfoLevels != null)
		{
			ClsLevel zfoLevel;
			ArrayList<Reportable>  tmpLevels = new ArrayList<Reportable>();
 			String strTemp =  "";
			// Only the first ALL level is kept, and it always goes to the front of the list.
			for (int i = 0; i < zfoLevels.size(); i++)
			{
				zfoLevel = (ClsLevel)zfoLevels.get(i);
		   		if (zfoLevel._strStatusName.trim().equalsIgnoreCase(Resources.global.getString("ALL")))
		   		{
		   			tmpLevels.add(zfoLevel);
		   			break;
		   		}
			}
 			// Fixed display order: member, location, global, library. Levels with any other status
 			// name are dropped, and several levels of one status, such as one per location, keep
 			// the manager's order.
 			for (int j = 0; j < 4; j++)
			{
				if (j == 0) strTemp = "memberclause";
				else if (j == 2) strTemp = "globalclause";
				else if (j == 1) strTemp = "locationclause";
				else if (j == 3) strTemp = "libraryclause";
				for (int i = 0; i < zfoLevels.size(); i++)
				{
					zfoLevel = (ClsLevel)zfoLevels.get(i);
					if (zfoLevel._strStatusName.trim().equalsIgnoreCase(strTemp))
					{
						if (zfoLevel._strStatusName.equalsIgnoreCase("locationclause"))
						{
							// the location name is only shown when there are several non-primary locations
						   	int countLoc = 0;
						   	// A location name is appended only when more than one location is not
						   	// primary. Example: primary, A and B give a count of 2, so a level for
						   	// A gets " [A]"; primary and A give 1, so no suffix.
						   	if (oLoc != null && oLoc.size() > 1)
						   	for (int jj = 0; jj < oLoc.size(); jj++)
						    {
						    	clsLocations loc = (clsLocations)oLoc.get(jj);
						    	if (!(loc._statusName.equalsIgnoreCase("primary")))
						    	    countLoc++;
						    }
						    if (countLoc > 1)
						    {
     						    for (int ii = 0; ii < oLoc.size(); ii++ )
     						    {
     						    	clsLocations loc = (clsLocations)oLoc.get(ii); 
     						    	if (loc._locationId.equalsIgnoreCase(zfoLevel._strLocationId))
     						    	{
     						    		zfoLevel._strLocationName = " [" + loc._name + "]";
     						    		break;
     						    	}
     						    }
						    }
						}
		  				tmpLevels.add(zfoLevel);
					}
				}
			}
			// _levels is replaced, not merged, so every list built earlier is discarded.
			_levels = tmpLevels;
		}
		
		// Clauses Status
		zfoLevels =  cm.getClausesStatusList();
		String nLevel = "";
		// Emptied on every load so statuses do not pile up over reloads.
		_ClausesStatusList.clear();
		if (zfoLevels != null)
		{
			clsClauseStatus status;
			for (int i = 0; i < zfoLevels.size(); i++)
			{
				status = (clsClauseStatus)zfoLevels.get(i);
				nLevel = (String) status._strName;
            	// Role filtering applies only when running from the applet: REFN_MASTER and
            	// LOCATIONADMIN get global, location and member; PowerUSER gets location and
            	// member; an empty role gets member. Otherwise only member statuses are offered.
            	if (MainPanel._FromApplet)
            	{
            	  	if (strRole.equalsIgnoreCase("LOCATIONADMIN")) // Admin
    				{
    					if (nLevel.equalsIgnoreCase("globalclause") || 
    							nLevel.equalsIgnoreCase("locationclause")	|| 
    							nLevel.equalsIgnoreCase("memberclause"))
    					{
    						_ClausesStatusList.add(status);
    					}
    				}
    				if (strRole.equalsIgnoreCase("PowerUSER"))
    				{
    					if (nLevel.equalsIgnoreCase("locationclause") || 
        						nLevel.equalsIgnoreCase("memberclause"))
    					{
    						_ClausesStatusList.add(status);
    					}
    				}
    				if (strRole.equalsIgnoreCase("")) // normal user
    				{
    					if (nLevel.equalsIgnoreCase("memberclause"))
    					{
    						_ClausesStatusList.add(status);
    					}
    				}
    				if (strRole.equalsIgnoreCase("REFN_MASTER")) // Master
    				{
    					if (nLevel.equalsIgnoreCase("globalclause") || 
    							nLevel.equalsIgnoreCase("locationclause")	|| 
    							nLevel.equalsIgnoreCase("memberclause"))
    					{
    						_ClausesStatusList.add(status);
    					}
    				}	
            	}
            	else if (nLevel.equalsIgnoreCase("memberclause")) 
            	{
            		_ClausesStatusList.add(status);
            	}
			}
			// The SELECT_LEVEL prompt entry is inserted at the front only when more than one
			// status remains, so a single allowed status is offered on its own.
			clsClauseStatus selectStatus = new clsClauseStatus();
			selectStatus._strName = Resources.global.getString("SELECT_LEVEL");
			if (_ClausesStatusList.size() > 1)
				_ClausesStatusList.add(0, selectStatus);
		}    

		nLevel = "";
		if (_levels != null && _levels.size() > 0) 
	    {
			// A model built from an array selects its first element, so the level combo shows the
			// first level without firing the level handler.
			DefaultComboBoxModel model = new DefaultComboBoxModel(_levels.toArray());
			comboCategoryRenderer.selectedAllInFormClauses = true;
			jComboBoxLevel.setRenderer(comboCategoryRenderer);
			jComboBoxLevel.setModel(model);
			// Rebuilt alongside the level model, so the ALL view always matches the levels just
			// loaded.
			_AllCategories.clear();
	    	for (int i = 0; i < _levels.size(); i++)
	        {
	    		ClsLevel levelItem = (ClsLevel)_levels.get(i);
	    		nLevel = (String) levelItem._strStatusName;
		        if (nLevel.equalsIgnoreCase("memberclause")) 
		        	{}
			
		        for (int j = 0; j < levelItem.Categories.size(); j++ )
		        {
		    		ClsCategories category = (ClsCategories)levelItem.Categories.get(j);  
		    		// Each category takes its level's location id, which edit and delete later use
		    		// to find the level again. For library levels with a name, " [ name  ( label)
		    		// ]" is appended once, guarded by the " [ " check.
		    		category._strLocationId = levelItem._strLocationId;
		    		/* Load library name to Category  */
		    		if (levelItem._strStatusName.trim().equalsIgnoreCase("libraryclause") &&
		    				levelItem._strLibraryName.trim().length() > 0 && category._strCategory.indexOf(" [ ") == -1)
		    			category._strCategory = category._strCategory + " [ " + levelItem._strLibraryName + "  " + "( " + Resources.global.getString("LIBRARY_CLAUSE") + ") ]";
		    		/* Load location name to Category  */
		    		if (levelItem._strStatusName.trim().equalsIgnoreCase("locationclause"))
		    		{
		    			// The " [name]" part of the level's location name is appended to each of
		    			// its categories unless already present, so a category object decorated
		    			// earlier is not decorated twice.
		    			String ss = "";
		    			if (levelItem._strLocationName.indexOf(" [") > -1)
		    			{
 		    				ss = levelItem._strLocationName.substring(levelItem._strLocationName.indexOf(" ["));
 		    				if (category._strCategory.indexOf(ss) == -1)
		     				   category._strCategory = category._strCategory + ss;
		    			}
		    		}	
 		    		// The ALL level's own categories are included too, so a category may be listed
 		    		// once per level that holds it.
 		    		_AllCategories.add(category);
		    	}
	         }
	      }
    
		// Match rules: a level needs the same status, location id and library id; a category needs
		// an equal name or, when decorated with "[", a name containing the clause's category; a
		// title needs an equal name. Indexes default to 0 when nothing matches.
		if (_tmpClause != null)
		{
	  	    int selLevel = 0;
	  	    int selCat = 0;
	  	    int selTitle = 0;
	  	    String strLeb = "";
	  	    String strCat = "";
	  	    String strTitle = "";
  		    
	  	    String strLeb1 = _tmpClause._strStatusName.trim();
	  	    String strCat1 = _tmpClause._strCategory.trim();
	  	    String strTitle1 = _tmpClause._strTitle.trim();
	
  		    if (_levels != null && _levels.size() > 0) 
  		    {
    				boolean isFound = false;
    	  		    for (int i = 0; i < _levels.size(); i++)
    	  		    {
    	  		    	ClsLevel levelItem = (ClsLevel)_levels.get(i);
    	  		    	strLeb = (String) levelItem._strStatusName.trim();
    	  		    	if (strLeb.equalsIgnoreCase(strLeb1) && 
    	  		    	    _tmpClause._strLocationId.equalsIgnoreCase(levelItem._strLocationId) && 
    	  		    	    _tmpClause._strLibraryId.equalsIgnoreCase(levelItem._strLibraryId))
    	  		    	{
        	  		    	selLevel = i;
           	  		    	for (int j = 0; j < levelItem.Categories.size(); j++ )
        	   		        {
        	  		    		ClsCategories tmpCat = (ClsCategories)levelItem.Categories.get(j);
        	  		    		if (tmpCat != null)
        	  		    		{
            	  		    		strCat = (String) tmpCat._strCategory.trim();
            	   		    		// Example: clause category "Terms" matches the decorated
            	   		    		// "Terms [Main]" through the containment test.
            	   		    		if (strCat.equalsIgnoreCase(strCat1) || (strCat.indexOf("[") > -1 && strCat.indexOf(strCat1) > -1))  
            	   		    		{
            	  		    			selCat = j;
                	  		    		for (int k = 0; k < tmpCat.Titles.size(); k++)
            	  		    			{
            	  		    				ClsTitle tmpTitle = (ClsTitle)tmpCat.Titles.get(k);
            	  		    				if (tmpTitle != null)
            	  		    				{ 
            	  		    					strTitle = (String) tmpTitle._strTitle.trim();
            	  		    					if (strTitle.equalsIgnoreCase(strTitle1))
            	  		    					{
            	  		    						selTitle = k;
            	  		    						isFound = true;
            		 		    					 	break;
            	  		    					}
            	  		    				}	
             	  		    			}
                	  		    		// Stops after the first full match. A level or category
                	  		    		// that matched without its title still leaves its index in
                	  		    		// place.
                	  		    		if (isFound) break;
            	  		    		}
        	  		    		}
        	   		        }
        	  		    	if (isFound) break;
    	  		    	}
    	  		    }
  		    }
  		    // Order matters: the level selection refills categories, the category selection
  		    // refills titles, then the title selection shows the text. selCat and selTitle are
  		    // indexes inside the matched level and category.
  		    jComboBoxLevel.setSelectedIndex(selLevel);
  		    jComboBoxCategory.setSelectedIndex(selCat);
  		    jComboBoxTitle.setSelectedIndex(selTitle);
  		    repaint();
		}
		
	}
	
	 /**
	 * Default JComboBox Renderer
	 * 
	 */	
	public static class myComboFormRendererItem extends JLabel
            implements ListCellRenderer
	{
		      /**
		       * Renderer for levels, statuses, categories, form details and locations; it picks a
		       * localized label and an icon by status name.
		       */
		      private static final long serialVersionUID = 1L;
		      /**
		       * Created lazily and only used by setUhOhText.
		       */
		      private Font uhOhFont;
		      /**
		       * When true, category cells carry their level's icon; the dialog sets it for the
		       * level combo and the ALL view, and clears it for a single level.
		       */
		      public Boolean selectedAllInFormClauses = false;
      
		      public myComboFormRendererItem() {
		          // Opaque, so the selection and list background colors set below are actually
		          // painted.
		          setOpaque(true);
		      }

		      /*
		       * This method finds the image and text corresponding
		       * to the selected value and returns the label, set up
		       * to display the text and image.
		       */
		      public Component getListCellRendererComponent(
		                                         JList list,
		                                         Object value,
		                                         int index,
		                                         boolean isSelected,
		                                         boolean cellHasFocus) {
		    	 
		    	  // A null value gives a blank cell, with the colors left as the last cell set
		    	  // them.
		    	  if (value == null || list == null) {
		        	 setIcon( null );
				     setText( "" );
				  }
		          else {
			          	if (isSelected) {
			          		setBackground(list.getSelectionBackground());
			        		setForeground(list.getSelectionForeground());
			          	} else {
			        		setBackground(list.getBackground());
			        		setForeground(list.getForeground());
				 		}
			          	
			    	    Object item = "";
			    	    ImageIcon icon = null;
			    	    ImageIcon iconComboCategory = null;
			    	    String pet = "";
		        	 	// Exact class checks, so subclasses of these types get none of the labels
		        	 	// below.
		        	 	if (value != null && (value.getClass() == ClsLevel.class || value.getClass() == clsClauseStatus.class) )
		               {
		           		ClsLevel oItem = null;
		           		clsClauseStatus oItem1 = null;   
		           		if (value.getClass() == ClsLevel.class) 
						{
		           			item = (ClsLevel) value;
				      		oItem = (ClsLevel) value;
						}
		           		else 
						{
		           			item = (clsClauseStatus) value;
		           			oItem1 = (clsClauseStatus) value;
						}
		           		
		        		// Defaults: the offline form icon and the library label. Statuses matching
		        		// none of the names below, such as the prompt entry, keep them.
		        		icon = Resources.getImageResource( this, "images/offlineform.png" ); 
		                pet = Resources.global.getString("LIBRARY_CLAUSE");
		           		if (oItem != null)
		           		{
		           			// A library name is prefixed to the library label.
		           			if (oItem._strLibraryName.trim().length() > 0)
		           				pet = oItem._strLibraryName + " (" + Resources.global.getString("LIBRARY_CLAUSE") + ")"; 
		           				
		            		// Levels are matched through their toString value, while statuses are
		            		// matched through _strName.
		            		if (item.toString().equalsIgnoreCase("globalclause"))
		            		{
		            			pet = Resources.global.getString("BROKER_CLAUSE");
				    	        icon = new ImageIcon(getClass().getResource("/images/broker_cl.png"));
		            		}
		            		else if (item.toString().equalsIgnoreCase("memberclause"))
		            		{
		            			pet = Resources.global.getString("AGENT_CLAUSE");
				    	        icon = new ImageIcon(getClass().getResource("/images/agent_cl.png"));
		            		}
		      				else if (item.toString().equalsIgnoreCase("locationclause"))
		         			{
		      					// A location level adds its " [name]" suffix to the office label;
		      					// the status list has no location, so its label has none.
		      					pet = Resources.global.getString("OFFICE_CLAUSE") + oItem._strLocationName; 
				    			icon = new ImageIcon(getClass().getResource("/images/office_cl.png"));
		         			}
		         			else if (item.toString().equalsIgnoreCase("all"))	
		                    {
		         				pet = Resources.global.getString("ALL");
		         			}
		           		}
		           		else 
		           		{   
		            		if (oItem1._strName.equalsIgnoreCase("globalclause"))
		            		{
		            			pet = Resources.global.getString("BROKER_CLAUSE");
				    	        icon = new ImageIcon(getClass().getResource("/images/broker_cl.png"));
		            		}
		            		else if (oItem1._strName.equalsIgnoreCase("memberclause"))		
		            		{
		            			pet = Resources.global.getString("AGENT_CLAUSE");
				    	        icon = new ImageIcon(getClass().getResource("/images/agent_cl.png"));
		            		}
		            		else if (oItem1._strName.equalsIgnoreCase("locationclause"))	
		            		{
		            			pet = Resources.global.getString("OFFICE_CLAUSE");
				    	        icon = new ImageIcon(getClass().getResource("/images/office_cl.png"));
		            		}
		            		else if (oItem1._strName.equalsIgnoreCase("all"))	
		            		{
		            			pet = Resources.global.getString("ALL");
		            		}
		           		}   
		           	} 
		           	else if (value != null && value.getClass() == ClsCategories.class )
		           	{
		        	    	// Categories show their toString text and get an icon only when the
		        	    	// shared flag is on.
		        	    	item = (ClsCategories) value;
		        		pet = item.toString();
		        		if (selectedAllInFormClauses) 
		        	   {
		        			String level = ((ClsCategories) value)._strLevel;
		        			if ( level.equalsIgnoreCase("globalclause"))
		        				iconComboCategory = Resources.getImageResource( this, "images/broker_cl.png" );
		        			else if ( level.equalsIgnoreCase("memberclause"))
		        				iconComboCategory = Resources.getImageResource( this, "images/agent_cl.png" );
		        			else if ( level.equalsIgnoreCase("locationclause"))
		        				iconComboCategory = Resources.getImageResource( this, "images/office_cl.png" );
		        			else
		        				iconComboCategory = Resources.getImageResource( this, "images/offlineform.png" );
		        	   }
		           	}
		           	else if (value != null && value.getClass() == ClsFormDetail.class )
		           	{
		        	    	// Sets the tooltip of the whole list, not of a single cell.
		        	    	item = (ClsFormDetail) value;
		        	    	pet = item.toString();
		        	    	list.setToolTipText(item.toString());
		           	}
		           	else if (value != null && value.getClass() == clsLocations.class )
		           	{
		        	    	item = (clsLocations) value;
		        	    	clsLocations tmpLoc = (clsLocations) value;
		        	    	pet = tmpLoc._name; 
  		        	    	// The location tooltip joins name, address, city and state separated
  		        	    	// by two spaces.
  		        	    	list.setToolTipText(tmpLoc._name + "  " + tmpLoc._address + "  " + tmpLoc._city + "  " + tmpLoc._state);
 		           	}
		        
		        	// The category icon, when present, takes precedence over the level icon.
		        	if (iconComboCategory != null) 
				    { 	
				          setIcon( iconComboCategory );
				      }
		        	else { 	
				      setIcon( icon );
				    }
					 if (icon != null) {
							  setText( pet );
					          setFont( list.getFont() );
					  }
					 else {
							  setText( pet );
					          setFont( list.getFont() );
					  }
		        	 
		        	if (iconComboCategory != null) 
				    { 	
				          setIcon( iconComboCategory );
				      }
		        	else { 	
				      setIcon( icon );
				    }
					 if (icon != null) {
							  setText( pet );
					          setFont( list.getFont() );
					  }
					 else {
							  setText( pet );
					          setFont( list.getFont() );
					  }

				  }
		          // The same label is returned for every cell and set up afresh each call.
		          return this;
		      }

      /**
 	   * Lazily create a font to use when something goes wrong.
 	   */
      protected void setUhOhText(String uhOhText, Font normalFont) {
      	     // The italic font is derived from the first font passed in and reused after that.
      	     if (uhOhFont == null) {
      	         uhOhFont = normalFont.deriveFont(Font.ITALIC);
      	     }
      	     setFont(uhOhFont);
      	     setText(uhOhText);
      }
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The dialog is modal, so setVisible(true) blocks the caller until Use or Close hides it.
		this.setMinimumSize(new java.awt.Dimension(673, 404));
		this.setResizable(true);
		this.setModal(true);
		this.setTitle(Resources.global.getString("CLAUSE_EDITOR"));
		// Building the content pane creates every button through the lazy getters, so the buttons
		// exist before the states below are set.
		this.setContentPane(getJContentPane());
		// Edit and Delete start disabled until a combo event grants them by role.
		jButtonEditClause.setEnabled(false);
		jButtonDeleteClause.setEnabled(false);
        jButtonNewClause.setEnabled(true);
        // Use Clause is disabled when no document is open, even if _AllowUse is true.
        if (MainPanel.getInstance()._Document == null) jButtonUseClause.setEnabled(false);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getter creates its component once and returns the same one afterwards.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
			jContentPane.setLayout(new BorderLayout(0, 10));
			// The top row holds the level selector and the legend; the centre holds the inputs and
			// the button column.
			jContentPane.add(getJPanelTop(), BorderLayout.NORTH);
			jContentPane.add(getJPanelCenter(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BorderLayout(10, 0));
			jPanelTop.add(getJPanelSelect(), BorderLayout.CENTER);
			jPanelTop.add(getJPanelLegend(), BorderLayout.EAST);
		}
		return jPanelTop;
	}

	private JPanel getJPanelSelect() {
		if (jPanelSelect == null) {
			jPanelSelect = new JPanel();
			// A vertical box, so the label sits above the level combo.
			jPanelSelect.setLayout(new BoxLayout(jPanelSelect, BoxLayout.Y_AXIS));

			JLabel jLabelSelect = new JLabel();
			jLabelSelect.setText(Resources.global.getString("SELECT"));
			jPanelSelect.add(jLabelSelect);
			
			jPanelSelect.add(getJComboBoxLevel());
		}
		return jPanelSelect;
	}
	
	/**
	 * This method initializes jComboBoxLevel	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxLevel() {
		if (jComboBoxLevel == null) {
			jComboBoxLevel = new JComboBox();
			jComboBoxLevel.setAlignmentX(Component.LEFT_ALIGNMENT);
			// The listener is added at creation, so model changes made later reach
			// actionPerformed.
			jComboBoxLevel.addActionListener( this );
			comboCategoryRenderer.selectedAllInFormClauses = true;
			jComboBoxLevel.setRenderer(comboCategoryRenderer);
			java.awt.Dimension size = jComboBoxLevel.getPreferredSize();
			// An unbounded maximum width lets BoxLayout stretch the combo across the panel while
			// it keeps its preferred height.
			size.width = Integer.MAX_VALUE;
			jComboBoxLevel.setMaximumSize( size );
		}
		return jComboBoxLevel;
	}

	private JPanel getJPanelLegend() {
		if (jPanelLegend == null) {
			JLabel jLabelAgent = new JLabel();
			jLabelAgent.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/agent_cl.png")));
			jLabelAgent.setText(Resources.global.getString("LEGEND_AGENT_CLAUSE"));
			
			JLabel jLabelOffice = new JLabel();
			jLabelOffice.setIcon(new ImageIcon(getClass().getResource("/images/office_cl.png")));
			jLabelOffice.setText(Resources.global.getString("LEGEND_OFFICE_CLAUSE"));
			
			JLabel jLabelBroker = new JLabel();
			jLabelBroker.setIcon(new ImageIcon(getClass().getResource("/images/broker_cl.png")));
			jLabelBroker.setText(Resources.global.getString("LEGEND_BROKER_CLAUSE"));
			
			jPanelLegend = new JPanel();
			// Titled border with a fixed bold Dialog font and a dark grey color, so the legend
			// reads the same under any look and feel.
			jPanelLegend.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("LEGENDS"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog",
							java.awt.Font.BOLD, 12),
					new java.awt.Color(51, 51, 51)));
			jPanelLegend.setLayout(new FlowLayout(FlowLayout.CENTER, 27, 5));
			jPanelLegend.add(jLabelAgent);
			jPanelLegend.add(jLabelOffice);
			jPanelLegend.add(jLabelBroker);
		}
		return jPanelLegend;
	}

	private JPanel getJPanelCenter() {
		if (jPanelCenter == null) {
			jPanelCenter = new JPanel();
			jPanelCenter.setLayout(new BorderLayout(10, 0));
			jPanelCenter.add(getJPanelInput(), BorderLayout.CENTER);
			jPanelCenter.add(getJPanelButtons(), BorderLayout.EAST);
		}
		return jPanelCenter;
	}

	private JPanel getJPanelInput() {
		if (jPanelInput == null) {
			jPanelInput = new JPanel();
			jPanelInput.setLayout(new BoxLayout(jPanelInput, BoxLayout.Y_AXIS));

			JLabel jLabelCategory = new JLabel();
			jLabelCategory.setText(Resources.global.getString("CATEGORY"));
			jPanelInput.add(jLabelCategory);

			jPanelInput.add(getJComboBoxCategory());
			// Vertical glue takes up extra height between the label-and-combo groups.
			jPanelInput.add(Box.createVerticalGlue());

			JLabel jLabelTitle = new JLabel();
			jLabelTitle.setText(Resources.global.getString("TITLE"));
			jPanelInput.add(jLabelTitle);

			jPanelInput.add(getJComboBoxTitle());
			jPanelInput.add(Box.createVerticalGlue());
			
			JLabel jLabelClause = new JLabel();
			jLabelClause.setText(Resources.global.getString("CLAUSE"));
			jPanelInput.add(jLabelClause);

			jPanelInput.add(getJScrollPane());
		}
		return jPanelInput;
	}

	/**
	 * This method initializes jComboBoxCategory	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxCategory() {
		if (jComboBoxCategory == null) {
			jComboBoxCategory = new JComboBox();
			jComboBoxCategory.setAlignmentX(Component.LEFT_ALIGNMENT);
			jComboBoxCategory.addActionListener( this );
			// Shares the renderer with the level combo, so its flag also decides the category
			// icons.
			jComboBoxCategory.setRenderer(comboCategoryRenderer);
			java.awt.Dimension size = jComboBoxCategory.getPreferredSize();
			size.width = Integer.MAX_VALUE;
			jComboBoxCategory.setMaximumSize( size );
		}
		return jComboBoxCategory;
	}

	/**
	 * This method initializes jComboBoxTitle	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxTitle() {
		if (jComboBoxTitle == null) {
			jComboBoxTitle = new JComboBox();
			jComboBoxTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
			// No custom renderer, so titles are shown through their toString.
			jComboBoxTitle.addActionListener( this );
			java.awt.Dimension size = jComboBoxTitle.getPreferredSize();
			size.width = Integer.MAX_VALUE;
			jComboBoxTitle.setMaximumSize( size );
		}
		return jComboBoxTitle;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			// The text area scrolls inside this pane, which stretches like the combos.
			jScrollPane.setViewportView(getJTextAreaDescription());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextAreaDescription	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextAreaDescription() {
		if (jTextAreaDescription == null) {
			jTextAreaDescription = new JTextArea();
			jTextAreaDescription.setRows(8);
 			jTextAreaDescription.setLineWrap(true);
			// Read-only: clause text changes only through FormNewClause.
			jTextAreaDescription.setEditable(false);
		}
		return jTextAreaDescription;
	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			// A single column of equal-height buttons with a 10-pixel gap and extra space at the
			// bottom.
			jPanelButtons.setBorder(new EmptyBorder(15, 0, 80, 0));
			jPanelButtons.setLayout(new GridLayout(0, 1, 0, 10));
			jPanelButtons.add(getJButtonUseClause());
			jPanelButtons.add(getJButtonNewClause());
			jPanelButtons.add(getJButtonEditClause());
			jPanelButtons.add(getJButtonDeleteClause());
			// Import and Export are built directly here instead of through lazy getters.
			jButtonImportClauses = new JButton(Resources.global.getString("IDIMPORT"));
			jButtonImportClauses.addActionListener(this);
			jPanelButtons.add(jButtonImportClauses);
			jButtonExportClauses = new JButton(Resources.global.getString("IDEXPORT"));
			jButtonExportClauses.addActionListener(this);
			jPanelButtons.add(jButtonExportClauses);
			jPanelButtons.add(getJButtonClose());
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonUseClause	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonUseClause() {
		if (jButtonUseClause == null) {
			jButtonUseClause = new JButton();
			jButtonUseClause.setText(Resources.global.getString("IDUSE_CLAUSE"));
			jButtonUseClause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/useClause.png")));
			jButtonUseClause.addActionListener(this);
			// Takes _AllowUse at creation, so the second constructor's false value applies only
			// because it is set before initialize.
			jButtonUseClause.setEnabled(_AllowUse);
		}
		return jButtonUseClause;
	}

	/**
	 * This method initializes jButtonNewClause	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonNewClause() {
		if (jButtonNewClause == null) {
			jButtonNewClause = new JButton();
			jButtonNewClause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/newclauses16.png")));
			jButtonNewClause.setText(Resources.global.getString("IDNEW_CLAUSE"));
			jButtonNewClause.addActionListener(this);
		}
		return jButtonNewClause;
	}

	/**
	 * This method initializes jButtonEditClause	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonEditClause() {
		if (jButtonEditClause == null) {
			jButtonEditClause = new JButton();
			jButtonEditClause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/editclauses16.png")));
			jButtonEditClause.setText(Resources.global.getString("IDEDIT_CLAUSE"));
			jButtonEditClause.addActionListener(this);
		}
		return jButtonEditClause;
	}

	/**
	 * This method initializes jButtonDeleteClause	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonDeleteClause() {
		if (jButtonDeleteClause == null) {
			jButtonDeleteClause = new JButton();
			jButtonDeleteClause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/deleteclauses16.png")));
			// Sets no keyboard mnemonic on the Delete button.
			jButtonDeleteClause.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
			jButtonDeleteClause.setText(Resources.global.getString("IDDELETE_CLAUSE"));
			jButtonDeleteClause.addActionListener(this);
		}
		return jButtonDeleteClause;
	}

	 /**
   	 * Close the Form.
  	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/exit.png")));
			jButtonClose.setText(Resources.global.getString("IDCLOSE"));
			// This is the button the constructors make the root pane's default.
			jButtonClose.addActionListener( this );
		}
		return jButtonClose;
	}
}
