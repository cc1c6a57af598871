package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.esignatures.preview.FormCreateField;
import com.pelvaren.javaforms.esignatures.preview.LegendItem;
import com.pelvaren.javaforms.ws.authentisign.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an e-signature recipient.
 *
 */
public abstract class RecipientBase implements Comparable<RecipientBase> {
	protected int id;
	protected String role = "";
	protected String email = "";
	protected String displayRole = "";
	protected boolean active = true;

	protected String first = "";
	protected String mid = "";
	protected String last = "";
	
	// The signature fields for this recipient
	protected List<SignField> signFields = new ArrayList<SignField>();
	private LegendItem legendItem;
	private boolean oldActive; 
	private String oldFirst; 
	private String oldMid; 
	private String oldLast; 
	private String oldEmail;
	protected int routingOrder = 1;
	protected String smsPhone = "";
	private String oldSMSPhone;
        private String externalId = "";

	public RecipientBase() {
	}
        
	/**
	 * Return the xml for this recipient.
	 * 
	 * @return
	 */
	public abstract String toXml();

    public boolean isActive() {
        return active;
    }

    /**
     * Set the active flag for this recipient and all of its
     * signature fields
     * @param b
     */
    public void setActive(boolean b) {
    	active = b;
    	if (legendItem != null)
    		legendItem.recActive(b);
    	    	
		// Children are set too, but only one level below each field.
		for (SignField field: signFields) {
			field.setActive(b);
			for (SignField child: field.getChildren()) {
				child.setActive(b);
			}
		}
    }
    
    /**
     * Set the recipient's full name by parsing a string
     * @param name
     */
    public void setFullName(String name) {
    	// Reset name parts
    	  last = "";
    	  mid = "";
    	  first = "";
    	  
    	  // A null name leaves all three parts empty.
    	  if (name == null)
    		 return;
    	  
    	  // Splits on single spaces. One part is the first name, two are first and last, and three
    	  // add a middle name. From four parts on, the rest forms the last name, e.g. "Mary Ann de
    	  // la Cruz" -> Mary / Ann / "de la Cruz".
    	  String[] parts = name.trim().split(" ");
    	  setFirst(parts[0]);
    	  switch (parts.length) {
	    	  case 1:
	    		  break;
	    	  case 2:
	    		  setLast(parts[1]);
	    		  break;
	    	  case 3:
	    		  setMid(parts[1]);
	    		  setLast(parts[2]);
	    		  break;
	    	  default:
	    		  setMid(parts[1]);
	    		  StringBuilder sb = new StringBuilder();
	    		  for (int i = 2; i < parts.length; i++) {
	    			  sb.append(parts[i] + " ");
	    		  }
	    		  setLast(sb.toString().trim());
    	  }
    }
    
    /**
     * Get the recipient's full name
     * @return
     */
    public String getFullName() {

    	// The middle name and its space appear only when it is not blank. trim removes the edge
    	// space when the first or last name is empty.
    	String m = mid.trim().length() > 0 ? mid + " " : "";
    	String result = first + " " + m + last;
    	
    	return result.trim();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    
    public String getEmail() {
    	return email;
    }
    
    public void setEmail(String email) {
    	this.email = email == null ? "" : email.trim();
    }
    
    public String getRole() {
        return role;
    }
    
    /**
     * Set this recipient's role
     * @param role
     */
    public void setRole(String role) {
        this.role = role;
		// compareTo sorts by displayRole, so role must not be null when recipients are compared.
		displayRole = ESignaturesUtil.capitalize(role); 
      
    }
    
    public String getDisplayRole() {
        return displayRole;
    }
    
	@Override
	public int compareTo(RecipientBase o) {
		// Orders display roles case-sensitively.
		return displayRole.compareTo(o.displayRole);
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		if(first == null)
			first = "";
		this.first = first.trim();
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		if(mid == null)
			mid = "";
		this.mid = mid.trim();
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		if(last == null)
			last = "";
		this.last = last.trim();
	}
	
	public void addSignField(SignField s) {
		signFields.add(s);
	}
	
	public List<SignField> getSignFields() {
		return signFields;
	}
	
	public void setLegend(LegendItem legendItem) {
		this.legendItem = legendItem;
	}
	
	public LegendItem getLegend() {
		return legendItem;
	}
	
	/**
	 * Check whether the active status has changed for any of the signature fields
	 * 
	 * @param val
	 */
	public void notifyActiveChange(boolean val) {
		// Determine whether any signature field is now active
		
		boolean activeField = false;
		// active becomes true exactly when at least one field is active.
		for (SignField field: signFields) {
			if (field.isActive()) {
				activeField = true;
				break;
			}
		}
			
		// Check for a change
		if (activeField != active) {
			// The legend is told only when the flag actually changes.
			active = activeField;
			if (legendItem != null)
				legendItem.recActive(active);
		}
	}
	
	/**
	 * This is a dummy member.
	 * 
	 * @return
	 */
	public boolean isAdded() {
		return false;
	}
	
	/**
	 * Load info for this recipient from a FormCreateField
	 * 
	 * This is for display in a simple validation form.
	 * 
	 * @param createField
	 */
	public void saveInfo(FormCreateField createField) {
		// Unlike the setters, these values are taken as given, with no trimming and no null
		// replacement.
		first = createField.getFirstName();
		mid = createField.getMiddleName();
		last = createField.getLastName();
		email = createField.getEmail();
	}
	
	/**
	 * Put info about this recipient in a FormCreateField
	 * 
	 * This is for display in a simple validation form.
	 * 
	 * @param createField
	 */
	public void getInfo(FormCreateField createField) {
		createField.setFirstName(first);
		createField.setMiddleName(mid);
		createField.setLastName(last);
		createField.setEmail(email);
	}

	/**
	 * For some recipient parameters we store the current state, so that
	 * if the user leaves the current transaction without updating the underlying doc,
	 * we simply call restoreState()
	 */
	public void storeState() {
		// Snapshots active, the names, e-mail and SMS phone only. Role, routing order and fields
		// are not saved.
		oldActive = active; 
		oldFirst = first; 
		oldMid = mid; 
		oldLast = last; 
		oldEmail = email;
		oldSMSPhone = smsPhone;
	}
	
	public void restoreState() {
		// Call storeState first, because before that the saved names and e-mail are null. Only the
		// flag is restored here, and the fields and legend keep their state.
		active = oldActive; 
		first = oldFirst; 
		mid = oldMid; 
		last = oldLast; 
		email = oldEmail;
		smsPhone = oldSMSPhone;
	}

	public void setView(int upperLeft, ViewItem item) {
	}

	public boolean isIncluded() {
		return active;
	}

	/**
	 * Return true if this Recipient is "unsigned".
	 * This is where none of the signature fields willBeSent()
	 * @return
	 */
	public boolean unsigned() {
		// A recipient with no fields at all counts as unsigned.
		for (SignField field: signFields) {
			if (field.willBeSent())
				return false;
		}
		
		return true;
	}
	
        public int getRoutingOrder() {
          return routingOrder;
        }

        public void setRoutingOrder(int routingOrder) {
          this.routingOrder = routingOrder;
        }
    
        public String getRoutingOrderDisplay() {
          // Inactive recipients show no routing order.
          return active ? String.valueOf(routingOrder) : "";
        }

    public void setExternalId(String externalId) {
      this.externalId = externalId;
    }

	public String getExternalId() {
		return externalId;
	}

}
