/*
 * Provides a date input field: a text editor plus a button that opens a calendar popup, with the
 * value stored in the datum as a yyyyMMdd string and shown for editing as MM/dd/yyyy. Typed text
 * is completed by checkQuickInputDate, parsed by parseDate and converted back to yyyyMMdd when the
 * editor's value is read. Choices made in the calendar reach the field through propertyChange,
 * executePropertyDay and setDate. The popup stays open until dateSelected is set or the popup is
 * cancelled. Datums that accept free text switch to free text mode when their stored value is not
 * a strict yyyyMMdd date.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.calendar.JCalendar;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerDateModel;

public class JDateField extends JBaseField implements PropertyChangeListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	private JButton calendarButton = null;
	
    protected JCalendar jcalendar;
    protected SpinnerDateModel model;

    /**
     * Gate for hiding the popup: the overridden setVisible ignores hide requests while this is
     * false, unless the popup was cancelled.
     */
    boolean dateSelected = false;
    /**
     * Shared by every JDateField. The strict checks in detectOverrideOnInit and isValidDate switch
     * it to non-lenient and then back to lenient.
     */
    public static DateFormat zipDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    
    /**
     * Tried in order by parseDate after quick-input completion. The first one that parses wins.
     */
    private SimpleDateFormat[] acceptedFormats;
    JPopupMenu popup;
    
    public int countChangeDate = 0;
    Boolean changeOldValue = false; 
    
    public Boolean isCalendarOpen() {
    	return (popup != null && popup.isVisible());
    }
    
    /**
     * Editing uses MM/dd/yyyy. A free-text datum is checked once here so that a stored value that
     * is not a date opens in free text mode.
     */
    public JDateField(FieldObject data) {
    	super(data);
    	_format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    	acceptedFormats = new SimpleDateFormat[]{
				new SimpleDateFormat("MM/dd/yy", Locale.US),
				new SimpleDateFormat("MM-dd-yy", Locale.US)
				};
    	
    	if (data.getDatum().AcceptFreeText()) {
    		detectOverrideOnInit();
    	}
    }

    @Override
	public void baseFieldfocusGained(FocusEvent e) {
    	// While the calendar is open, focus only re-shows the popup at the button, and the base
    	// focus handling is skipped.
    	if (isCalendarOpen()) {
    		adjustPopupLocation();
    	}
    	else {
    		super.baseFieldfocusGained(e);
    	}
	}

	@Override
    public boolean createFieldEditor() {
    	if (super.createFieldEditor()) {
	    	_editor.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e) {
					String value = null;
	
					// a double click on an empty field fills in today's date
					if(e.getClickCount() == 2) {
						// Reads the stored datum value, not the editor text, and fills the editor
						// through JBaseField's static _editor.
						value = dataField.getDatum().getValue().trim();
						if (value.length() == 0) {
							Date date = new Date();
							value = _format.format(date);
							JBaseField._editor.setText(value);
						}
					}
				}
	
				public void mouseEntered(MouseEvent e) {
				}
	
				public void mouseExited(MouseEvent e) {
				}
	
				public void mousePressed(MouseEvent e) {
				}
	
				public void mouseReleased(MouseEvent e) {
				}
				
			});
	    	
		    // Builds a new calendar, button and popup each time the base editor is created. The
		    // button starts hidden and is shown only outside free text mode.
		    createComponents(); 
		    
		    if (!dataField.getDatum().getFreeTextMode()) {
		    	calendarButton.setVisible(true);
		    }
		    	
	    	return true;
    	}
    	return false;
    }

    private void createComponents() {

            jcalendar = new JCalendar(Locale.US, false);
        	jcalendar.setWeekOfYearVisible(false);
        	// All three choosers report to propertyChange. Firing the day property always lets a
        	// click on the current day still close the popup.
        	jcalendar.getDayChooser().addPropertyChangeListener(this);
        	jcalendar.getMonthChooser().addPropertyChangeListener(this);
        	jcalendar.getYearChooser().addPropertyChangeListener(this);
        	jcalendar.getDayChooser().setAlwaysFireDayProperty(true);
        	
        	calendarButton = getJButton(); 
        	
			add(calendarButton, BorderLayout.EAST);
    
        model = new SpinnerDateModel();

	    	popup = new JPopupMenu() {
				private static final long serialVersionUID = 1L;

				// the popup only closes once a date was selected or the popup was cancelled
				public void setVisible(boolean b) {
	    		Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");
	
	    		// Showing is always allowed. Hiding needs either a selected date or a true cancel
	    		// client property, so month or year changes inside the calendar do not dismiss it.
	    		if (b || (b == false && dateSelected) || (isCanceled != null && (b == false && isCanceled.booleanValue()))) {
	                super.setVisible(b);
	            }
	    	}
	    	};
	    	popup.add(jcalendar);

    }

    public void removeEditor() {
    	if (calendarButton != null) {
	    	remove(calendarButton);
	    	calendarButton = null;
    	}

    	jcalendar = null;
    	if (popup != null) {
    		// Sets dateSelected first because the overridden setVisible would otherwise refuse the
    		// hide.
    		dateSelected = true;
    		popup.setVisible(false);
    	}
        popup = null;
        
        if(_editor != null )
        _editor.removeMouseListener(this);
   
        super.removeEditor();
    }

    @Override
    protected void setDocument(ZipPlainDocument datumDoc) {
    	// Ignores the datum document and shows the stored value converted by getStringToEdit.
    	_editor.setText(getStringToEdit());
    }
  
    @Override
	protected String getStringFromEditorToI32() {
		String value = "";
		if (_editor != null) {
			CffDataProperties oDatum = dataField.getDatum();
			if (oDatum != null) {
				// Free text is stored as typed. Otherwise the text is parsed and stored as
				// yyyyMMdd, and an unparseable entry stores an empty string.
				if (oDatum.AcceptFreeText() && oDatum.getFreeTextMode()) {
					value = _editor.getText();
				}
				else {
					String sValue = "";
					if (_editor != null) {
						sValue = _editor.getText();
					}
					Date date = null;
					date = parseDate(sValue);
					if (date != null) {
						value = zipDateFormat.format(date);
					}
				}
			}
		}
		return value;
	}
    /*
     * turns a delimited date such as m-d-yyyy into mmddyyyy
     */
    private String replaceDateLimiters(String strDateString, String delimiter) {
       // The delimiter is used as a regex by split; "/" and "-" match literally. Example: "3/5/24"
       // splits into "3", "5", "24" and becomes "030524".
       String strDate = strDateString;
       String[] ss = strDate.split(delimiter);
       strDate="";
       for (int i=0; i< ss.length; i++)  {
          if (ss[i].trim().length()==1) {
          	ss[i] = "0" + ss[i];
          }
          strDate = strDate + ss[i];
       }
       return strDate;
    }
	
	/*
	 * completes a short numeric input with the missing parts of today's date
	 */
	private String checkQuickInputDate(String dateString) {
	    String tmpDateString = dateString.trim();
		// A 10-character entry is assumed to be complete and is returned trimmed. Shorter input is
		// filled from today's MM/dd/yyyy string.
		if (tmpDateString.length() != 10) {

			Date date = new Date();
			String value = _format.format(date);
			if (tmpDateString.indexOf("/") >-1) {
				tmpDateString = replaceDateLimiters(tmpDateString, "/");
			}
			if (tmpDateString.indexOf("-") >-1)	 {
				tmpDateString = replaceDateLimiters(tmpDateString, "-");
			}
			
			if (tmpDateString.trim().length() ==0) {
				return dateString;
			}
			int ndate = -1;
			try {
				ndate = Integer.parseInt(tmpDateString.trim());
			} catch (Exception e) {
			}
			// Input that is non-numeric after removing delimiters is returned untouched, so
			// parseDate can reject it.
			if (ndate == -1) {
				return dateString;
			}
			
			if (tmpDateString.length() <=2) {
				// One or two digits give the month. With today 06/14/2024, "12" becomes
				// "12/14/2024".
				value = tmpDateString + value.substring(2);
			} else if (tmpDateString.length() <=4) {
				if (tmpDateString.length() == 3) {
					tmpDateString = "0" + tmpDateString;
				}
				// Three or four digits give the month and day. "315" is padded to "0315" and
				// becomes "03/15/2024".
				value = tmpDateString.substring(0, 2) + value.substring(2,3) + tmpDateString.substring(2) + value.substring(5);
			} else if (tmpDateString.length()<=8) {
				// Five to eight digits give the month, day and year, with odd lengths left-padded.
				// "31524" becomes "031524", the year "24" is below 89 and becomes "2024", giving
				// "03/15/2024".
				if (tmpDateString.length() == 5 || tmpDateString.length() == 7) {
					tmpDateString = "0" + tmpDateString;
				} 
				String strYear = "";
				strYear = tmpDateString.substring(4).trim();
				if (strYear.length()<=2) {
					if (Integer.parseInt(strYear)<89) {
						strYear="20" + strYear;
					} else {
						strYear="19" + strYear;
					}
				}
				value = tmpDateString.substring(0, 2) + value.substring(2,3) + tmpDateString.substring(2,4) + value.substring(5,6) + strYear;
			}
			tmpDateString = value;
		}
		return tmpDateString;
	}
	
	private Date parseDate(String dateString) {
		Date date = null;
		dateString = checkQuickInputDate(dateString);
		// Strings of five characters or fewer, including untouched empty input, are not parsed and
		// yield null.
		if (dateString != null && dateString.length() > 5) {
			for (final SimpleDateFormat sdf : acceptedFormats) {
				// Strict parsing rejects impossible dates such as 02/30 instead of rolling them
				// over. A four-digit year still parses under the yy pattern.
				sdf.setLenient(false);
				try {
					date = (Date) sdf.parseObject(dateString);
					break;
				} catch (final ParseException e) {
					// try the next accepted format
				}
			}
		}
		return date;
		
	}

    /**
     * Returns the stored yyyyMMdd value formatted for editing, unless the
     * field is in free text mode.
     */
    public String getStringToEdit() {
    	String zipDate = super.getStringToEdit();
    	if (!dataField.getDatum().getFreeTextMode()) {
    		if (zipDate.length() == 0) {
    			zipDate = "";
    		} else {
		        try {
					// Example: "20240315" becomes "03/15/2024". A value that cannot be parsed is
					// returned as stored.
					Date date = (Date)zipDateFormat.parseObject(zipDate);
					zipDate = _format.format(date);
				} catch (ParseException e) {
				}  
    		}
    	}
    	return zipDate;
    }

    public JPopupMenu getPopupCalendar() {
    	return popup;
    }

    private JButton getJButton() {

        if (calendarButton == null) {
        	// The button cannot take focus, so clicking it leaves focus in the editor. It is
        	// hidden until createFieldEditor decides on free text mode.
        	calendarButton = new JButton(Resources.getImageResource(this, "images/JDateChooserIcon.gif"));
            calendarButton.setMargin(new Insets(0, 0, 0, 0));
            calendarButton.setMnemonic(KeyEvent.VK_C);
            calendarButton.setFocusable(false);
            calendarButton.addActionListener(this);

            calendarButton.setVisible(false);
            
            calendarButton.addComponentListener(new ComponentAdapter() {
            	public void componentMoved(ComponentEvent e) { 
            		// Keeps an open popup attached to the button when the field moves.
            		if (calendarButton != null && popup != null && popup.isVisible() ) {
            			adjustPopupLocation();            	
            		}
            	}
			});
        }

        return calendarButton;
    }



    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == calendarButton) {
            showCalendar();
        }
    }

    public void showCalendar() {

    	// Does nothing until createComponents has run, or after removeEditor has cleared the
    	// components.
    	if (calendarButton == null || popup == null) return;
    	
    	Date date = null;
        int _year = -1;
        int _month = -1;
        int _day = -1;
        
        String _oldDate = _editor.getText();
    	     
        date = parseDate(_oldDate);
        
		String strSelectedDate = "";
		if (date != null) {
			// Normalising through yyyyMMdd lets the fixed substrings below extract the year, month
			// and day.
			strSelectedDate = zipDateFormat.format(date);
		}
        
    	if (strSelectedDate.trim().length()>0) {
 			String ss = "";
			ss = strSelectedDate.substring(0,4);
			if (ss.trim().length() > 0) {
				_year = Integer.parseInt(ss);
				// Only a year below 100 gets a century: below 90 gives 20xx, otherwise 19xx.
				if (_year <100) {
					if (_year <90) {
						_year = 2000 + _year;
					} else {
						_year = 1900 + _year;
					}
				}
			}
			ss =  strSelectedDate.substring(4,6);
			if (ss.trim().length() > 0) {
				// Calendar months are zero-based, so "03" becomes 2.
				_month = Integer.parseInt(ss) - 1;
			}
			ss = strSelectedDate.substring(6,8);
			if (ss.trim().length() > 0) {
				_day = Integer.parseInt(ss);
			}
    	}
    	
        Calendar calendar = Calendar.getInstance();
    	if (_year == -1 || _month == -1 || _day == -1) {
    		// Without a parseable entry, the calendar opens on the model's date: the last date
    		// given to setDate, or the model's initial date.
    		calendar.setTime((Date) model.getDate());
    	} else {
	    	calendar.set(_year, _month, _day);
    	}
    	jcalendar.setCalendar(calendar);
    	
    	adjustPopupLocation();

        // Reset after showing so that later hide requests are blocked until a day is picked.
        dateSelected = false;

    }

    private void adjustPopupLocation() {
        // The x offset aligns the popup's right edge with the button's right edge, and the y
        // offset places it just below the button.
        int x = calendarButton.getWidth() - (int) jcalendar.getPreferredSize().getWidth();
        int y = calendarButton.getHeight();
        popup.show(calendarButton, x, y);

    }

    /**
     * <code>propertyChange</code> gets called for each changed property in the
     * datechooser.
     *
     * If the "day" property was changed the date is set within the field and
     * the popup is closed when the old day value was 0.
     *
     * If the "date" property was changed, the new date is set.
     *
     * For a "month" or "year" change the date is updated within the field but
     * the popup stays open.
     *
     * @param evt PropertyChangeEvent - the event for which the property change occurred
     */
    public void propertyChange(PropertyChangeEvent evt) {

        String propName = evt.getPropertyName();

        // A day change closes the popup only when the event's old day is 0. Other day changes, and
        // month or year changes, write the date but keep the popup open.
        if (propName.equals("day")) {

        	boolean bClose = false;
        	Integer oldVal = (Integer)evt.getOldValue();
        	if (oldVal != null) {
        		bClose = (oldVal.intValue()==0) ;
        	}
        	
			 dateSelected = bClose;
			 
			 executePropertyDay(bClose);
        } else if (propName.equals("date")) {

            setDate((java.util.Date) evt.getNewValue());
        } else if (propName.equals("month")) {
        	executePropertyDay(false);        	
        } else if (propName.equals("year")) {
        	executePropertyDay(false);        	
        }
    }
    
    
    public void executePropertyDay(boolean closePopup) {
    	
    	if (jcalendar != null) {
    		// Copies the calendar's current date into the field before any closing, so the closed
    		// popup leaves the chosen date stored.
    		setDate(jcalendar.getCalendar().getTime());
    	}

        if (popup != null && closePopup) {
        	// Works because dateSelected was set by propertyChange before this call. Focus then
        	// returns to the editor.
        	popup.setVisible(false);
        	if (_editor != null) {
        		_editor.grabFocus();
        	}
        }
    	
    }

    /**
     * This method does the work to actually change the date and reformat the
     * date into the field.
     *
     * This also sets the date within the data object.
     *
     * @param date java.util.Date - the new date to use
     */
    public void setDate(java.util.Date date) {
        // The model keeps the date as the fallback that showCalendar opens on.
        model.setValue(date);

        if (getParent() != null) {
        	getParent().validate();
        }

        String strSelectedDate = zipDateFormat.format(date);
        
        // Stored as yyyyMMdd, and the editor is refreshed with the MM/dd/yyyy form derived from
        // that stored value.
        dataField.getDatum().setValue(strSelectedDate);

        if (_editor != null) {

        	_editor.setText(getStringToEdit());
        }
    }

	@Override
	void checkOverride(boolean activate, KeyEvent e) {
    	CffDataProperties oDatum = dataField.getDatum();
    	if (oDatum != null) {
	    	// Leaving free text mode clears it, applies the change through setToAllForms, stores
	    	// getFormattedString as the value, repaints the editor colour and consumes the key.
	    	if (activate) {
	    		super.checkOverride(activate, e);
	    	}
	    	else {
	    		if (oDatum.AcceptFreeText() && oDatum.getFreeTextMode()) {
	    			oDatum.setFreeTextMode(false);
	    			super.setToAllForms(false);
	    			dataField.getDatum().setValue(getFormattedString());

		    		updateEditorColor();
	    			e.consume();
	    		}
	    	}
	    	// The calendar button is shown exactly when override is not active.
	    	calendarButton.setVisible(!activate);
    	
	    	repaint();
    	}
	}

	
  @Override
  protected String calculateSpell(String strIn) {
	String text = strIn;
	// Free text is spelled as entered. Otherwise a spelled date needs a strictly valid stored
	// value and an 8-character yyyyMMdd input, and anything else spells as empty.
	if (dataField.getDatum().getFreeTextMode()) return text;      
  	if (isValidDate()) {
        if (text.length()==8) {
            Date date= null;
			try {
				date = (Date) zipDateFormat.parse(text);
			} catch (ParseException e) {
				// If parsing fails, today's date is spelled instead.
				date = new Date();
			}
            Format format = null;
            if (dataField.getProperties() == null) {
                format = DateFormat.getDateInstance();
            } else {
            	format = dataField.getProperties().formatDateToDisplay();
            }
            
            SimpleDateFormat otp = (SimpleDateFormat) format;
            String s = otp.toPattern();
            
            // replace the ordinal suffix for days ending in 1, 2 or 3 (except 11 to 13)
            if (s.indexOf("d'th") > -1) {
            	int day = Integer.parseInt(text.substring(6));
            	if (day != 11 && day != 12 && day != 13) {
                    String sss=String.valueOf(day);
                    sss= sss.substring(sss.length()-1);
                    String ss = "";
                    if (sss.equalsIgnoreCase("1")) {
                    	ss+= Resources.spellout.getString("ORDINAL_TH_FOR_ONE");
                    } else if (sss.equalsIgnoreCase("2")) {
                    	ss+= Resources.spellout.getString("ORDINAL_TH_FOR_TWO");
                    } else  if (sss.equalsIgnoreCase("3")) {
                    	ss+= Resources.spellout.getString("ORDINAL_TH_FOR_THREE");
                    } 
                    
                    if (ss.trim().length() >0) {
                    	otp.applyPattern(s.replace("th", ss));
                    	format = otp;
                    }            		
            	}
            }
            text = format.format(date);
        }else {
            text = ""; 
        }
        
    }
    else {
    	text =  "";
    }
    
  		
  	return text;
  }
  
 private void detectOverrideOnInit() {
	 String value = "";
	 try {
		value = dataField.getValue();
	} catch (Exception e) {
	}
	if (value != null && value.length() > 0) {
		
		// Any stored value that fails a strict yyyyMMdd parse puts the datum into free text mode.
		// An empty value or a failed read leaves the mode unchanged.
		zipDateFormat.setLenient(false);
		try {
			zipDateFormat.parse(value);
		} catch (ParseException e1) {
			dataField.getDatum().setFreeTextMode(true);
		}
		zipDateFormat.setLenient(true);
	}
 }
 
 private boolean isValidDate() {
	boolean nRet = true;
  	// the stored value must be a strict yyyyMMdd date
  	String value = dataField.getDatum().getValue();
  	if (value != null && value.length() > 0) {
		zipDateFormat.setLenient(false);
		try {
			zipDateFormat.parse(value);
		} catch (ParseException e1) {
			nRet = false;
		}
		zipDateFormat.setLenient(true);
	}
  	else {
  		nRet = false;
  	}
  	return nRet;
 }
}
