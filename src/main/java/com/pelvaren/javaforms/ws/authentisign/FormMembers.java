/*
 * Builds and drives a Swing panel where a sender enters their name, email and message and sets up
 * the recipients who must sign a set of forms. Construction scans every page of each form for
 * signature objects and turns each distinct role into a recipient row. It wraps each object in a
 * SignInfo, attaches date and other fields to a matching signature or initials field, and links
 * those to the recipient with the same role. The panel is built lazily from getJPanelMain, which
 * must run before any button action or sender getter, since those read its text fields. Clicks
 * come back through actionPerformed, which validates input and notifies the registered
 * SigActionListeners; table updates recompute the SMS verification price label.
 */
package com.pelvaren.javaforms.ws.authentisign;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.URLLabel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.ui.DisabledTableCellRenderer;
import br.com.sylabex.ui.Placeholder;
import br.com.sylabex.ui.SpringUtilities;

import com.pelvaren.javaforms.esignatures.DataFetcher;
import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as the listener for its own buttons and for the member table model, so user clicks and
 * cell edits both land in this one object.
 */
public class FormMembers implements ActionListener, TableModelListener {
	private Frame owner;
	private List<RecipientBase> members;
	private List<SignField> signs;
	private MemberTableModel memberModel;
	/**
	 * Created anew in setupMembers and asked for a default email and name for each role found.
	 */
	private DataFetcher dataFetcher;
	private String senderName = "";
	private String senderEmail = "";
	private String senderCompany = "";
	/**
	 * These three flags are set from the user profile in the constructor and read only when the
	 * buttons and bottom panel are first built, so they must be final before getJPanelMain runs.
	 */
	private boolean myDoxBtnVisible = false;
	private boolean carMode = false;
	private boolean previewBtnVisible = false;
	private ArrayList<SigActionListener> sigListeners = new ArrayList<SigActionListener>();
	/**
	 * Used when no profile is available, when the profile has no SMS SKU, or when its price string
	 * fails to parse.
	 */
	private double smsPrice = 5d;
	/**
	 * The US locale gives a period as the decimal separator; the two-digit minimum is applied only
	 * when a profile exists, otherwise 5.0 formats as "5".
	 */
	private NumberFormat moneyFormat = NumberFormat.getNumberInstance(java.util.Locale.US);
	private String smsText = "";
	private JPanel jPanelMain = null;
	private JTextField jTextFieldSenderName = null;
	private JTextField jTextFieldSenderEmail = null;
	private JScrollPane jScrollSenderMessage = null;
	private JTextArea jSenderMessageTextArea = null;
	private JPanel jPanelTable = null;
	private JScrollPane jScrollPane = null;
	private Box controlBox = null;
	private JButton jButtonUp = null;
	private JButton jButtonDown = null;
	private JPanel jPanelTop;
	private JPanel jPanelHelp;
	private JPanel jPanelBottom;
	private JTable jTableMembers;
	private JLabel jMessageVerification = null;
	private JPanel jPanelButtons = null;
	private JPanel jPanelHelpLink = null;
	private JButton jButtonSubmit = null;
	private JButton jButtonPreview = null;
	private JButton jButtonCancel = null;
	private JPanel jPanelUser = null;
    /**
     * Wraps the red message panel so displayMessage can show it and a timer can hide it again.
     */
    private Placeholder messageHolder = null;
	private JLabel jLabelFillMessage = null;
	private JButton jButtonAdd = null;
	private JButton jButtonAddFromContacts = null;
	private JPanel jPanelInstruct = null;
	private JPanel jPanelIdentity = null;
	
	private final static int SignixEmailLimit = 50;
	private final static int SignixNameLimit = 30;
	private final static String SignixEmailRegExp = "[^@]+@[^@.]+\\.[^@]+";
	
	/**
	 * Holds the pending task that hides the message; replaced on each new message and set to null
	 * once it fires.
	 */
	Timer timer;
	/**
	 * Buffers added through addDate and addOther until matchAddendumFields pairs them with
	 * signature fields; both start null and are created on first use.
	 */
	private List<SignField> addendumDates;
	private List<SignField> addendumOthers;
	
	/**
	 * The order matters: members must exist before createSignatures, because its last step links
	 * each signature to the member with the same role.
	 */
	public FormMembers(Frame owner, List<ClsFormDetail> trans) {
		this.owner = owner;
		signs = new ArrayList<>();
		members = new ArrayList<>();
		memberModel = new MemberTableModel(members);
		memberModel.addTableModelListener(this);
		setupMembers(trans);
		memberModel.reorder();
		createSignatures(trans);
		if(MainPanel.getInstance() != null){		
			UserProfile up = MainPanel.getInstance().currentUser.userProfile;
			senderName = up._strDisplayName;
			senderEmail = up._strEMail;
			senderCompany = up._strCompanyName;
			if(up.SMSSku != null){
				try{
					// If the price string fails to parse, the exception is swallowed and the
					// default of 5 stays.
					smsPrice = Double.parseDouble(up.SMSSku._price);
				} catch (Exception e){ };
			}
			moneyFormat.setMinimumFractionDigits(2);
			smsText = Resources.global.getString("EACH_VERIFY_SMS") + moneyFormat.format(smsPrice);	
			// An option value above zero shows the MyDox submit button; exactly 2 also turns on
			// the extra confirmation text and help link in the bottom panel.
			myDoxBtnVisible = (up._attrMyDoxOption > 0);
			carMode = (up._attrMyDoxOption == 2);			
			// Preview shows only when the profile does not hide it and the selected engine is
			// SIGNIX.
			previewBtnVisible = !up._hideSignPreviewButton
					&& MainPanel.getInstance().currentUser.getSelectedSignatureEngine() == LocalUser.SignEngine.SIGNIX;
		}
	}
	
	/**
	 * Creates one member per distinct role found in the forms, fills its default email and name,
	 * and sorts the list by the natural order of RecipientBase.
	 */
	public void setupMembers(List<ClsFormDetail> trans) {
		if(signs == null || members == null){
			return;
		}
		Set<String> roles = new HashSet<String>();
		collectRoles(roles, trans);
		dataFetcher = new DataFetcher();
		for(String role: roles){
			RecipientBase mem = new MemberInfo();
			members.add(mem);
			mem.setRole(role);
			setEmailAndName(mem);
		}
		Collections.sort(members);
	}

	/**
	 * Adds to the set every role named in the parameters of the signature objects of all pages; a
	 * role used by several fields or forms appears once.
	 */
	private void collectRoles(Set<String> roles, List<ClsFormDetail> trans){
		if(trans == null) return;
		
		for (ClsFormDetail form : trans) {
			// Pages are loaded before the count and page reads below, which depend on them.
			form.getLanForm().loadPages(true);
			for(int p = 0; p < form.getPagesCount(); p++){
				JLanPage page = form.getPage(p);
				// 28 is the signature object type
				ArrayList<RainierObject> signFields = page.getObjects((short) 28);
				if (signFields == null || signFields.size() <= 0) continue;
				
				for(RainierObject obj: signFields){
					GSignature sig = (GSignature)obj;
					// A signature without parameters is logged and skipped, so it adds no role.
					if(sig.getParams() == null){//should not happen
						FieldObject fieldObj = sig.getFieldByIndex((short) 0);
						System.err.println("Form "  + form._strFullName + 
								" signature field " + fieldObj.getDataId() +
								":" + fieldObj.getDescription() + " has no parameters." );
						continue;
					}
					String role = null;
					// Parameters are "key=value" pairs separated by ";": for
					// "type=date;Role=Buyer" the key is matched ignoring case and the role stored
					// is "buyer".
					String [] params = sig.getParams().split(";");
					for(String param: params){
						String [] keyval = param.split("=");
						if(keyval[0].equalsIgnoreCase("role")){
							role = keyval[1].toLowerCase(); 
						}
					}
					if(role != null){
						roles.add(role);
					}
				}
			}
		}
	}
	/**
	 * The lookup uses the member's role, so the role must be set before this call.
	 */
	private void setEmailAndName(RecipientBase mem) {
		mem.setEmail(dataFetcher.getEmail(mem.getRole()));
		mem.setFullName(dataFetcher.getName(mem.getRole()));
	}

	/**
	 * Rebuilds the signature list from scratch: every signature object gets a fresh SignInfo,
	 * signatures and initials go into the list, and date and other fields are attached to a
	 * matching one of the same form.
	 */
	public void createSignatures(List<ClsFormDetail> trans) {
		// Resets the SignInfo numbering so indexes restart for each rebuild.
		SignInfo.resetFieldIndex();
		signs = new ArrayList<>();
		for (int i = 0; i < trans.size(); i++) {
			List<SignField> dates = new ArrayList<>();
			List<SignField> others = new ArrayList<>();
			ClsFormDetail form = trans.get(i);
			for (int p = 0; p < form.getPagesCount(); p++) {
				JLanPage page = form.getPage(p);
				ArrayList<RainierObject> signFields = page.getObjects((short) 28);
				if (signFields == null || signFields.size() <= 0) continue;
				for(RainierObject obj: signFields){
					GSignature sig = (GSignature)obj;
					// The page number passed is 1-based: the object on page index 0 is recorded as
					// page 1.
					SignInfo info = new SignInfo(p + 1);
					sig.setSignField(info);

					// Only signature and initials fields become signers' fields; they are also
					// registered on the form so later matching searches that form's fields.
					if (info.getType().equals("signature") ||
						info.getType().equals("initials")) {
						signs.add(info);
						form.addSignField(info);
						continue;
					}

					if (info.getType().equals("date")) {
						dates.add(info);
					} else {
						others.add(info);
					}
				}
			}

			// Matching runs after all pages of the form are scanned, so a date on one page can
			// attach to a signature on another page of the same form.
			matchDates(dates, form.getSignFields());
			matchOtherFields(others, form.getSignFields());
		}
		associateSignsWithMembers();
	}

	/**
	 * Hands each date field to the signature that ESignaturesUtil.findMatch picks; an unmatched
	 * date is only logged.
	 */
	private void matchDates(List<SignField> dates, List<SignField> fields) {
		if (fields == null) {
			return;
		}
		for(SignField date: dates) {
			SignField match = ESignaturesUtil.findMatch(date, fields);
			if (match != null) {
				((SignInfo)match).setDateField(date);
			} else {
				System.out.println("Could not match date signed to signature");
			}
		}
	}

	/**
	 * Same pairing as matchDates, but the matched signature gains the field as a covered field
	 * rather than its date.
	 */
	private void matchOtherFields(List<SignField> others, List<SignField> fields) {
		if (fields == null) {
			return;
		}
		for (SignField other : others) {
			SignField match = ESignaturesUtil.findMatch(other, fields);
			if (match != null) {
				((SignInfo)match).addCoveredField(other);
			} else {
				System.out.println("Could not match other field to signature");
			}
		}
	}
	
	/**
	 * Links each signature to every member whose role equals the signature's role by a
	 * case-sensitive compare, in both directions.
	 */
	public void associateSignsWithMembers() {
		for (RecipientBase mem: members) {
			String role = mem.getRole();
			for (SignField s: signs) {
				if (s.getRole().equals(role)) {
					mem.addSignField(s);
					s.setRecipient(mem);
					// The member's active flag is copied onto the signature and its children, so a
					// member left unchecked carries inactive fields.
					s.setActive(mem.isActive());
					for (SignField child: s.getChildren()) {
						child.setActive(mem.isActive());
					}
				}
			}
		}
	}
	
	public void addSigActionListener(SigActionListener listener){
		sigListeners.add(listener);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commits a cell edit still in progress, so validation, moves and listeners see the typed
		// value rather than the old one.
		if (jTableMembers.isEditing()) {
			jTableMembers.getCellEditor().stopCellEditing();
		}
		Object source = ae.getSource();
		if (source == jButtonSubmit) {
			submitActionPerformed();
		} else if (source == jButtonPreview) {
			for (SigActionListener l : sigListeners) {
				l.sigActionPerformed(SigActionListener.SigAction.PREVIEW);
			}
		} else if (source == jButtonAdd) {
			addRecipient();
		} else if (source == jButtonAddFromContacts) {
			addFromContacts(0);
		} else if(source == jButtonCancel){
			for(SigActionListener l: sigListeners){
				l.sigActionPerformed(SigActionListener.SigAction.CANCEL);
			}
		} else if (source == jButtonUp) {
			moveItem(-1);
		} else if (source == jButtonDown) {
			moveItem(1);
		}
	}
	/**
	 * Listeners are told to REVIEW only when validation passes; members are renumbered first so
	 * their ids match the table order.
	 */
	private void submitActionPerformed() {
		if (isFilled(false)) {
			indexMembers();
			for (SigActionListener l : sigListeners) {
				l.sigActionPerformed(SigActionListener.SigAction.REVIEW);
			}
		}		
	}
	/**
	 * Returns the sum of the packed widths, which getJTableMembers uses as the viewport width.
	 */
	private int packColumns(JTable table, int margin) {
	    int total = 0;
	    for (int c=0; c<table.getColumnCount(); c++) {
	        total += packColumn(table, c, margin);
	    }
	    return total;
	}
	/**
	 * Width is the widest of the header and every cell's rendered preferred width, plus a margin
	 * on each side.
	 */
	private int packColumn(JTable table, int vColIndex, int margin) {
	    DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
	    TableColumn col = colModel.getColumn(vColIndex);
	    int width = 0;
	    // Get width of column header
	    TableCellRenderer renderer = col.getHeaderRenderer();
	    if (renderer == null) {
	        renderer = table.getTableHeader().getDefaultRenderer();
	    }
	    Component comp = renderer.getTableCellRendererComponent(
	        table, col.getHeaderValue(), false, false, 0, 0);
	    width = comp.getPreferredSize().width;
	    // Get maximum width of column data
	    for (int r=0; r<table.getRowCount(); r++) {
	        renderer = table.getCellRenderer(r, vColIndex);
	        comp = renderer.getTableCellRendererComponent(
	            table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
	        width = Math.max(width, comp.getPreferredSize().width);
	    }
	    width += 2*margin;
	    // Column 3, which holds the email, is kept at least 140 wide: a header of 60 and widest
	    // cell of 120 with margin 2 give 124, raised to 140.
	    if(vColIndex == 3){
	    	width = Math.max(width, 140);
	    }
	    col.setPreferredWidth(width);
	    return width;
	}

	/**
	 * Checks if a phone number is a valid 10 digit US phone number.
	 * Valid formats are 1234567890, (123)4567890, 123-456-7890, & (123) 456 7890.
	 *
	 * @param phoneNumber Phone number to validate
	 * @return true if valid; false otherwise
	 */
	public static boolean isPhoneNumberValid(String phoneNumber){
		boolean isValid = false;

		//Initialize reg ex for US Standard phone numbers.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		// The whole string must match, so "1234567890" and "123-456-7890" pass, while "123-4567"
		// or a number with a leading "1" fail.
		if (matcher.matches()){
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Checks the sender name, email and message, then each active member, stopping at the first
	 * failure; the related field gets focus or the row is selected, and the message shows for five
	 * seconds.
	 */
	private boolean isFilled(boolean requireMember) {
		String message = null;
		String temp = jTextFieldSenderName.getText();
		if (temp.trim().length() < 1) {
			message = Resources.global.getString("SIGNIX_SENDER_NAME_MISS");
		} else if (temp.length() > 50) {
			message = Resources.global.getString("SIGNIX_NAME_TOO_LONG");
			message = MessageFormat.format(message, 50);		
		}
		if (message != null) {
			jTextFieldSenderName.requestFocusInWindow();
			displayMessage(message);		
			return false;
		}
		
		// The sender email is trimmed before the length and format checks, matching what
		// getSenderEmail returns.
		temp = jTextFieldSenderEmail.getText().trim();
		if (temp.length() < 1) {
			message = Resources.global.getString("SIGNIX_SENDER_EMAIL_MISS");
		} else if (temp.length() > SignixEmailLimit) {
			message = Resources.global.getString("SIGNIX_EMAIL_TOO_LONG");
			message = MessageFormat.format(message, SignixEmailLimit);
		} else if(!temp.matches(SignixEmailRegExp)){
			message = Resources.global.getString("SIGNIX_EMAIL_INVALID");
		}
		if (message != null) {
			jTextFieldSenderEmail.requestFocusInWindow();
			displayMessage(message);		
			return false;
		}
		
		if (jSenderMessageTextArea.getText().trim().length() < 1) {
			message = Resources.global.getString("SIGNIX_SENDER_MESSAGE_MISS");
			jSenderMessageTextArea.requestFocusInWindow();
			displayMessage(message);		
			return false;
		}
		
		// The counter is declared outside the loop so that, after a break, it still holds the
		// failing row for selection below.
		boolean hasActiveMember = false;
		int i = 0;
		for (; i < members.size(); i++) {
			RecipientBase info = members.get(i);
			if (info.isActive()) {
				hasActiveMember = true;
				boolean err = false;
				if (info.getFirst().trim().length() < 1) {
					err = true;
				}
				if (info.getLast().trim().length() < 1) {
					err = true;
				}
				if (info.getEmail().trim().length() < 1) {
					err = true;
				}
				
				// Every member is cast to MemberInfo; setupMembers and addRecipient create only
				// MemberInfo objects.
				if(((MemberInfo) info).getEnableIdentitySMS()
						&& ((MemberInfo) info).getEnableIdentitySMSPhone().trim().length() == 0){
					err = true;
				}

				// Missing data is reported before length and format, so a member with an empty
				// email gets the missing-data message, not the invalid-email one.
				if (err) {
					message = Resources.global.getString("SIGNIX_MISSING_DATA") +
							" for " + info.toString();
					break;
				}
				// The middle name is optional and only length-checked when it is present.
				if (info.getFirst().length() > SignixNameLimit) {
					err = true;
				}
				if (info.getMid() != null && info.getMid().length() > SignixNameLimit) {
					err = true;
				}
				if (info.getLast().length() > SignixNameLimit) {
					err = true;
				}
				if (err) {
					message = Resources.global.getString("SIGNIX_NAME_TOO_LONG") +
							" for " + info.toString();
					message = MessageFormat.format(message, SignixNameLimit);	
					break;
				}
					
				if (info.getEmail().length() > SignixEmailLimit) {
					message = Resources.global.getString("SIGNIX_EMAIL_TOO_LONG") +
							" for " + info.toString();
					message = MessageFormat.format(message, SignixEmailLimit);
					break;
				} else if(!info.getEmail().matches(SignixEmailRegExp)){
					message = Resources.global.getString("SIGNIX_EMAIL_INVALID") +
							" for " + info.toString();
					break;
				}
				
				String smsPhone = ((MemberInfo) info).getEnableIdentitySMSPhone().trim();
				// The phone format is enforced only for members who turned on SMS verification.
				if(!isPhoneNumberValid(smsPhone) && ((MemberInfo) info).getEnableIdentitySMS()){
					message = Resources.global.getString("SMS_PHONE_INVALID") +
							" for " + info.toString();
					break;
				}
				
			}
		}
		// When requireMember is false, as submit passes, having no active member is accepted.
		if (!hasActiveMember && requireMember) {
			message = Resources.global.getString("ESIGNATURE_NO_RECIPIENTS");
		}
		if (message != null) {
			// The counter stays below the size only when the loop broke at a member, so a
			// sender-field error never changes the selection.
			if (i < members.size()) {
				jTableMembers.getSelectionModel().setSelectionInterval(i, i);
			}
			displayMessage(message);
			return false;
		}
		
		return true;
	}

	/**
	 * Shows the message and hides it again after five seconds.
	 */
	private void displayMessage(String message) {
		jLabelFillMessage.setText(message);
        messageHolder.showComponent();
        // Cancelling the old timer gives each new message its full five seconds instead of being
        // hidden by an earlier schedule.
        if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(
				new TimerTask() {
		            @Override
					public void run() {
		            	messageHolder.hideComponent();
		            	timer = null;
		            }
		        },
				5000
				);
	}
	
	/**
	 * A direction of -1 moves the selected row up and 1 down; the model decides whether the move
	 * is allowed, and the selection follows the row.
	 */
	private void moveItem(int dir) {
		int selRow = jTableMembers.getSelectedRow();
		if(!memberModel.canMove(selRow, dir)) return;
		
		if(memberModel.moveRow(selRow, dir)){
			showRow(selRow + dir);
		}
	}
	
	/**
	 * Asks for a role name and selects the matching member, adding a new one flagged as added when
	 * none exists.
	 */
	private void addRecipient() {
		String resp = JOptionPane.showInputDialog(
				Resources.global.getString("ESIGNATURES_ADD_RECIPIENT_PROMPT"));
		if(resp == null || resp.trim().length() <= 0){
			return;
		}
		// The role is lowercased so it compares equal to roles read from the forms; "Buyer"
		// selects an existing "buyer" row.
		String role = resp.toLowerCase();
		RecipientBase rec;
		int index = -1;
		for(int i = 0; i < members.size(); i++){
			rec = members.get(i);
			if(rec.getRole().equals(role)){
				index = i;
				break;
			}
		}
		if(index < 0){
			MemberInfo info = new MemberInfo();
			info.setRole(role);
			info.setAdded(true);
			// The model returns the index of the new row, used to select and scroll to it.
			index = memberModel.addRow(info);
		}
		showRow(index);
	}

	/**
	 * Selects the row and scrolls the table so its first cell is visible.
	 */
	private void showRow(int index) {
		jTableMembers.setRowSelectionInterval(index, index);
		jTableMembers.scrollRectToVisible(
				jTableMembers.getCellRect(index, 0, true));	
	}
	
	/**
	 * Ids become the current positions: after moving the third member to the top, it gets id 0.
	 */
	private void indexMembers() {
		for(int i = 0; i < members.size(); i++){
			members.get(i).setId(i);
		}
	}
	
	/**
	 * Sets the SMS flag on every member, active or not, then refreshes the table.
	 */
	private void selectAllSMS(boolean b) {
		for(int i = 0; i < members.size(); i++) {
			RecipientBase info = members.get(i);
			((MemberInfo)info).setEnableIdentitySMS(b);
		}
		// The data-changed event arrives as an UPDATE, so tableChanged recalculates the price
		// label.
		updateMembers();
	}
	
	/**
	 * Writes through the model into column 0, the active flag the renderers read, for each row.
	 */
	private void selectAll(boolean b){
		for(int i = 0; i < memberModel.getRowCount(); i++){
			memberModel.setValueAt(b, i, 0);
		}
	}
	/**
	 * With from equal to 0 the contact dialog writes straight into the sender fields; any other
	 * value uses scratch fields and copies non-empty results into the selected row.
	 */
	public void addFromContacts(int from) {
		JTextField jEmailTextField = null;
		JTextField jFirstNameTextField = null;
		JTextField jMidNameTextField = null;
		JTextField jLastNameTextField = null;
		if (from == 0) {
			jEmailTextField = jTextFieldSenderEmail;
			jFirstNameTextField = jTextFieldSenderName;
		} else{
			jEmailTextField = new JTextField();
			jFirstNameTextField = new JTextField();
			jMidNameTextField = new JTextField();
			jLastNameTextField = new JTextField();
		}
		formUseContacts form = new formUseContacts(owner, false, jEmailTextField, 
				jFirstNameTextField, jMidNameTextField, jLastNameTextField);
		// The dialog opens only when the contacts source is connected; otherwise the fields keep
		// their text.
		if (form.isConnected) {
			form.setTransactionList(false, true);
			form.showDialog();
		}
		form._selContList = null;
		form = null;
		// check to see if the user has picked a sender
        String email = jEmailTextField.getText();
        String name = jFirstNameTextField.getText();
        if(from == 0){
        	if (email.length() > 0) {
        		jTextFieldSenderEmail.setText(email);
        	}
        	if (name.length() > 0) {
        		jTextFieldSenderName.setText(name);
        	}
        } else {
	        // Columns 3 to 6 take the email, first, middle and last names; an empty value leaves
	        // the cell unchanged.
	        int selRow = jTableMembers.getSelectedRow();
	        if (email.length() > 0) {
	        	memberModel.setValueAt(email, selRow, 3);
	        }
	        if (name.length() > 0) {
	        	memberModel.setValueAt(name, selRow, 4);
	        }
	        String temp = jMidNameTextField.getText();
	        if(temp.length() > 0){
	        	memberModel.setValueAt(temp, selRow, 5);
	        }
	        temp = jLastNameTextField.getText();
	        if(temp.length() > 0){
	        	memberModel.setValueAt(temp, selRow, 6);
	        }
        }
	}
	
	public void updateMembers() {
		memberModel.fireTableDataChanged();
	}
	
	public String getSenderName(){
		return jTextFieldSenderName.getText();
	}
	/**
	 * The email is trimmed, as in validation, while the name and message are returned as typed.
	 */
	public String getSenderEmail() {
		return jTextFieldSenderEmail.getText().trim();
	}

	public String getSenderMessage(){
		 return jSenderMessageTextArea.getText();
		
	}
	
	// The submit button is the MyDox one: a submission made with it is prepared in MyDox first.
	public boolean getPreviewMyDox() {
		return myDoxBtnVisible;
	}
	
	public List<SignField> getSigns() {
		return signs;
	}
	
	public List<RecipientBase> getMembers() {
		return members;
	}

	/**
	 * Only appends to the list; the signature is not linked to any member here.
	 */
	public void addSignature(SignInfo signInfo) {
		signs.add(signInfo);
	}

	/**
	 * Stored until matchAddendumFields is called.
	 */
	public void addDate(SignField signInfo) {
		if (addendumDates == null) {
			addendumDates = new ArrayList<>();
		}
		addendumDates.add(signInfo);
	}

	public void addOther(SignField signInfo) {
		if (addendumOthers == null) {
			addendumOthers = new ArrayList<>();
		}
		addendumOthers.add(signInfo);
	}

	/**
	 * Pairs the buffered fields with the given signature fields, then clears the buffers so a
	 * later call does not match them again.
	 */
	public void matchAddendumFields(List<SignField> fields) {
		if (addendumDates != null) {
			matchDates(addendumDates, fields);
			addendumDates.clear();
		}
		if (addendumOthers != null) {
			matchOtherFields(addendumOthers, fields);
			addendumOthers.clear();
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Only UPDATE events recompute the price; row inserts and deletes are ignored here.
		if(e.getType() != TableModelEvent.UPDATE){
			return;
		}
		// Counts members that are both active and have SMS verification on.
		int smsCount = 0;
		for (RecipientBase rec : members) {
			if (((MemberInfo) rec).isActive() && ((MemberInfo) rec).getEnableIdentitySMS())
				smsCount++;
		}
		// With no SMS member the label shows the per-verification price; otherwise the total, for
		// example "5.00" with the default price.
		if (smsCount == 0) {
			smsText = Resources.global.getString("EACH_VERIFY_SMS") + moneyFormat.format(smsPrice);
		}
		else {
			smsCount = smsCount > 1 ? 1 : smsCount; // the total is charged as a single verification
			smsText = Resources.global.getString("TOTAL_VERIFY_SMS") + moneyFormat.format(smsCount * smsPrice);
		}
		
		jMessageVerification.setText(smsText);
	}

//main panel
public JPanel getJPanelMain() {
	// Builds the whole panel once and returns the same instance on later calls.
	if(jPanelMain == null){
		jPanelMain = new JPanel();
		jPanelMain.setLayout(new BorderLayout());
		jPanelMain.add(getJPanelTop(), BorderLayout.NORTH);
		jPanelMain.add(getJPanelTable(), BorderLayout.CENTER);
		jPanelMain.add(getJPanelBottom(), BorderLayout.SOUTH);
	}
	return jPanelMain;
}
private JPanel getJPanelTop() {
	if(jPanelTop == null){
		jPanelTop = new JPanel();
		jPanelTop.setLayout(new BorderLayout());
		jPanelTop.add(getJPanelUser(), BorderLayout.CENTER);
		jPanelTop.add(getJPanelHelp(), BorderLayout.EAST);
	}
	return jPanelTop;
}
private JPanel getJPanelUser() {
	if(jPanelUser == null){
		jPanelUser = new JPanel();
		jPanelUser.setLayout(new SpringLayout());
		JLabel jLabel = new JLabel();
		jPanelUser.add(jLabel);
		jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_NAME"));
		jPanelUser.add(getJTextFieldSenderName());
		jLabel = new JLabel();
		jPanelUser.add(jLabel);
		jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_EMAIL"));
		JPanel email = new JPanel();
		email.setLayout(new BoxLayout(email, BoxLayout.X_AXIS));
		email.add(getJTextFieldSenderEmail());
		email.add(getJButtonAddFromContacts());
		jPanelUser.add(email);
		jLabel = new JLabel();
		jPanelUser.add(jLabel);
		jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_MESSAGE"));
		jLabel.setVerticalAlignment(SwingConstants.TOP);
		jPanelUser.add(getJScrollSenderMessage());
		// Three rows of label and field pairs, so the six components must be added in label, field
		// order.
		SpringUtilities.makeCompactGrid(jPanelUser, 3, 2, 5, 5, 5, 5);
	}
	return jPanelUser;
}
private JTextField getJTextFieldSenderName() {
	if(jTextFieldSenderName == null){
		jTextFieldSenderName = new JTextField();
		// Sender defaults come from the profile read in the constructor, so the constructor must
		// run before the field is built.
		jTextFieldSenderName.setText(senderName);
	}
	return jTextFieldSenderName;
}
private JTextField getJTextFieldSenderEmail() {
	if(jTextFieldSenderEmail == null){
		jTextFieldSenderEmail = new JTextField();
		jTextFieldSenderEmail.setText(senderEmail);
	}
	return jTextFieldSenderEmail;
}
private JButton getJButtonAddFromContacts() {
	if(jButtonAddFromContacts == null){
		jButtonAddFromContacts = new JButton();
		jButtonAddFromContacts.setIcon(new ImageIcon(getClass().getResource("/images/contacts16_main.png")));
		jButtonAddFromContacts.setToolTipText(Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
		jButtonAddFromContacts.setMargin(new Insets(0, 0, 0, 0));
		jButtonAddFromContacts.addActionListener(this);
	}
	return jButtonAddFromContacts;
}
private JScrollPane getJScrollSenderMessage() {
	if(jScrollSenderMessage == null){
		jScrollSenderMessage = new JScrollPane();
		jScrollSenderMessage.setViewportView(getJSenderMessageTextArea());
	}
	return jScrollSenderMessage;
}
private JTextArea getJSenderMessageTextArea() {
	if(jSenderMessageTextArea == null){
		jSenderMessageTextArea = new JTextArea(3, 0);
		jSenderMessageTextArea.setLineWrap(true);
		jSenderMessageTextArea.setWrapStyleWord(true);
		String msg = Resources.global.getString("SIGNIX_SENDER_MESSAGE");
		// The template takes the sender name as its first argument and the company as its second.
		msg = MessageFormat.format(msg, senderName, senderCompany);
		jSenderMessageTextArea.setText(msg);
	}
	return jSenderMessageTextArea;
}
private JPanel getJPanelHelp() {
	if(jPanelHelp == null){
		jPanelHelp = new JPanel();
		jPanelHelp.setBorder(new EmptyBorder(0, 5, 0, 0));
		jPanelHelp.setLayout(new BoxLayout(jPanelHelp, BoxLayout.Y_AXIS));
		JLabel jLabelSignHelp = new URLLabel(
				Resources.urls.getString("URL_SIGNIX_HELP"), "");
		jLabelSignHelp.setIcon(new ImageIcon(getClass().getResource("/images/helphelp.png")));
		jLabelSignHelp.setToolTipText(Resources.global.getString("RECIPIENT_HELP_TOOLTIP"));
		jPanelHelp.add(jLabelSignHelp);
	}
	return jPanelHelp;
}
private JPanel getJPanelTable() {
	if(jPanelTable == null){
		jPanelTable = new JPanel();
		jPanelTable.setLayout(new BorderLayout());
		jPanelTable.add(getJPanelInstruct(), BorderLayout.NORTH);
		jPanelTable.add(getJScrollPane(), BorderLayout.CENTER);
		jPanelTable.add(getControlBox(), BorderLayout.EAST);
		jPanelTable.add(getJPanelIdentity(), BorderLayout.SOUTH);
	}
	return jPanelTable;
}
private JPanel getJPanelInstruct() {
	if(jPanelInstruct == null){
		jPanelInstruct = new JPanel();
		jPanelInstruct.setLayout(new BorderLayout(0, 5));
		JLabel jLabelInst = new JLabel();
		jLabelInst.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelInst.setText(Resources.global.getString("RECIPIENT_ORDER_INST"));
		jPanelInstruct.add(jLabelInst, BorderLayout.NORTH);
		
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout(0, 5));
		
		final JCheckBox jCheckBoxAll = new JCheckBox();
		jCheckBoxAll.setSelected(true);
		jCheckBoxAll.setText(Resources.global.getString("RECIPIENT_SELECT_ALL"));		
		jCheckBoxAll.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				selectAll(e.getStateChange() == ItemEvent.SELECTED);				
			}
		});
		JCheckBox jSMSIndentity = new JCheckBox();
		jSMSIndentity.setText(Resources.global.getString("SMS_VERIFICATION"));
		jSMSIndentity.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				selectAllSMS(e.getStateChange() == ItemEvent.SELECTED);				
			}
			
		});
		p.add(jCheckBoxAll, BorderLayout.WEST);
		p.add(jSMSIndentity, BorderLayout.EAST);
		
		jPanelInstruct.add(p, BorderLayout.SOUTH);;
	}
	return jPanelInstruct;
}
private JScrollPane getJScrollPane() {
	if(jScrollPane == null){
		jScrollPane = new JScrollPane();
		jScrollPane.setViewportView(getJTableMembers());
	}
	return jScrollPane;
}
private JTable getJTableMembers() {
	if(jTableMembers == null){
		jTableMembers = new JTable(memberModel);
		// Packing runs on the rows present when the table is first built.
		int packWidth = packColumns(jTableMembers, 2);
		//set the desired height
		int max = memberModel.getRowCount();
		// The visible height is clamped to 8 to 10 rows: 3 members give 8 rows of height, 14
		// members give 10.
		if(max > 10){
			max = 10;
		}
		if(max < 8){
			max = 8;
		}
		Dimension dim = 
		jTableMembers.getPreferredScrollableViewportSize();
		dim.width = packWidth;
		dim.height = jTableMembers.getRowHeight()*max;
		jTableMembers.setPreferredScrollableViewportSize(dim);
		
		jTableMembers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// All object cells use a renderer that shows disabled rows differently.
		jTableMembers.setDefaultRenderer(Object.class, new DisabledTableCellRenderer());
		
		DefaultCellEditor textEd = 
				(DefaultCellEditor)jTableMembers.getDefaultEditor(Object.class);
		// Text cells start editing on a single click.
		textEd.setClickCountToStart(1);
		
		TableColumnModel columnModel = jTableMembers.getColumnModel();
		// Column 2 shows an icon and edits through ContactEditor, which receives this panel.
		TableColumn column = columnModel.getColumn(2);
		column.setCellRenderer(new DisabledIconRenderer());
		column.setCellEditor(new ContactEditor(this));

	}
	return jTableMembers;
}
private Box getControlBox() {
	if(controlBox == null){
		controlBox = Box.createVerticalBox();
		// Glue above and below centers the up and down buttons vertically.
		controlBox.add(Box.createVerticalGlue());
		controlBox.add(getJButtonUp());
		controlBox.add(Box.createVerticalStrut(10));
		controlBox.add(getJButtonDown());
		controlBox.add(Box.createVerticalGlue());
		Border outer = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border inner = BorderFactory.createEmptyBorder(0, 5, 0, 5);
		controlBox.setBorder(BorderFactory.createCompoundBorder(outer, inner));
	}
	return controlBox;
}
private JButton getJButtonUp() {
	if(jButtonUp == null){
		jButtonUp = new JButton();
		jButtonUp.setPreferredSize(new Dimension(22, 22));
		jButtonUp.setIcon(new ImageIcon(getClass().getResource("/images/up.png")));
		jButtonUp.addActionListener(this);
	}
	return jButtonUp;
}
private JButton getJButtonDown() {
	if(jButtonDown == null){
		jButtonDown = new JButton();
		jButtonDown.setPreferredSize(new Dimension(22, 22));
		jButtonDown.setIcon(new ImageIcon(getClass().getResource("/images/down.png")));
		jButtonDown.addActionListener(this);
	}
	return jButtonDown;
}

private Component getJPanelIdentity() {
	if(jPanelIdentity == null) {
		jPanelIdentity = new JPanel();
		jPanelIdentity.setLayout(new BoxLayout(jPanelIdentity, BoxLayout.X_AXIS));
		
		jPanelIdentity.add(getJButtonAdd());
		// Glue on both sides of the spacer pushes the help link and price label to the right edge.
		jPanelIdentity.add(Box.createHorizontalGlue());
		jPanelIdentity.add(Box.createRigidArea(new Dimension(5, 0)));
		URLLabel jLabelLinkSMS = new URLLabel(
				Resources.urls.getString("IDV_HELP"), "");
		jLabelLinkSMS.setIcon(new ImageIcon(getClass().getResource("/images/helphelp.png")));
		jLabelLinkSMS.setToolTipText(Resources.global.getString("WHAT_IS_IT"));
		jPanelIdentity.add(Box.createHorizontalGlue());
		jPanelIdentity.add(jLabelLinkSMS);
		jPanelIdentity.add(Box.createRigidArea(new Dimension(5, 0)));
		jPanelIdentity.add(getJMessageVerifyIdentification());
		
	}
	return jPanelIdentity;
}

private JButton getJButtonAdd(){
	if(jButtonAdd == null){
		jButtonAdd = new JButton();
		jButtonAdd.setIcon(new ImageIcon(getClass().getResource("/images/add.png")));
		jButtonAdd.setText(Resources.global.getString("ESIGNATURES_ADD_RECIPIENT"));
		jButtonAdd.setToolTipText(Resources.global.getString("ESIGNATURES_ADD_TOOLTIP"));
		
		jButtonAdd.addActionListener(this);
	}
	return jButtonAdd;

}
/**
 * Sets the price label once when first built; later changes come from tableChanged.
 */
private JLabel getJMessageVerifyIdentification() {
	if (jMessageVerification == null) {
		jMessageVerification = new JLabel();
	
		// Unlike tableChanged, this initial count includes inactive members.
		int idvCount = 0;
		for (RecipientBase rec : members) {
			if (((MemberInfo) rec).getEnableIdentitySMS())
				idvCount++;
		}
		if (idvCount == 0) {
			smsText = Resources.global.getString("EACH_VERIFY_SMS") + moneyFormat.format(smsPrice);
		}
		else {
			idvCount = idvCount > 1 ? 1 : idvCount; // the total is charged as a single verification
			smsText = Resources.global.getString("TOTAL_VERIFY_SMS") + moneyFormat.format(idvCount * smsPrice);
		}
		
		jMessageVerification.setText(smsText);
	}
	return jMessageVerification;
}

private JPanel getJPanelBottom() {
	if(jPanelBottom == null){
		jPanelBottom = new JPanel();
		jPanelBottom.setLayout(new BoxLayout(jPanelBottom, BoxLayout.Y_AXIS));
		JLabel jConf = new JLabel();
		Icon icon = UIManager.getIcon("OptionPane.warningIcon");
		jConf.setIcon(icon);
		jConf.setText(Resources.global.getString("ESIGNATURE_CONFIRM_REVIEW"));
		
		Dimension size = jConf.getPreferredSize();
		// A fixed 580-pixel width with 30 percent extra height makes room for the warning text.
		size.width = 580;
		size.height = (int)(size.height*1.3);
		jConf.setPreferredSize(size);
		JPanel msg = new JPanel();
		msg.add(jConf);
		jPanelBottom.add(msg);
		// The extra confirmation text and the help link both appear only when the MyDox option
		// equals 2.
		if(carMode){
			JLabel extra = new JLabel();
			extra.setText("<html>" + 
					Resources.global.getString("ESIGNATURE_CONFIRM_EXTRA") +
					"</html>");
			extra.setPreferredSize(size);
			JPanel extraPanel = new JPanel();
			extraPanel.add(extra);
			jPanelBottom.add(extraPanel);
		}
		jPanelBottom.add(getMessageHolder());
		jPanelBottom.add(getJButtonPanel());
		if(carMode){
			jPanelBottom.add(getJPanelHelpLink());
		}
	}
	return jPanelBottom;
}
private Placeholder getMessageHolder() {
	if(messageHolder == null){
		jLabelFillMessage = new JLabel("Placeholder text");
		jLabelFillMessage.setForeground(Color.RED);
		JPanel panel = new JPanel();
		panel.add(jLabelFillMessage);
		messageHolder = new Placeholder(panel);
		// Starts hidden; it also creates the label that displayMessage writes to, so the panel
		// must exist before any message.
		messageHolder.hideComponent();
	}
	return messageHolder;
}
private JPanel getJButtonPanel() {
	if(jPanelButtons == null){
		jPanelButtons = new JPanel();
		jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.X_AXIS));
		jPanelButtons.add(Box.createHorizontalGlue());
		jPanelButtons.add(getJButtonPreview());
		jPanelButtons.add(Box.createHorizontalStrut(10));
		jPanelButtons.add(getJButtonSubmit());
		jPanelButtons.add(Box.createHorizontalStrut(10));
		jPanelButtons.add(getJButtonCancel());
		jPanelButtons.add(Box.createHorizontalStrut(20));
	}
	return jPanelButtons;
}
private JButton getJButtonSubmit() {
	if(jButtonSubmit == null){
		jButtonSubmit = new JButton();
		String text = 
			Resources.global.getString("RECIPIENT_AUTHENTISIGN");
		jButtonSubmit.setText(text);
		jButtonSubmit.setToolTipText(
				Resources.global.getString("RECIPIENT_AUTHENTISIGN_TOOLTIP"));
		jButtonSubmit.setIcon(new ImageIcon(getClass().getResource("/images/mydox.png")));			
		jButtonSubmit.addActionListener(this);
		// The button stays hidden unless the MyDox option is above zero.
		jButtonSubmit.setVisible(myDoxBtnVisible);
	}
	return jButtonSubmit;
}
private JButton getJButtonPreview() {
	if(jButtonPreview == null){
		jButtonPreview = new JButton();
		jButtonPreview.setText(Resources.global.getString("RECIPIENT_PREVIEW"));
		jButtonPreview.setIcon(new ImageIcon(getClass().getResource("/images/symbolSearch.png")));
		jButtonPreview.addActionListener(this);
		jButtonPreview.setVisible(previewBtnVisible);
	}
	return jButtonPreview;
}
private JButton getJButtonCancel() {
	if(jButtonCancel == null){
		jButtonCancel = new JButton();
		jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
		jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
		jButtonCancel.addActionListener(this);
	}
	return jButtonCancel;
}

private JPanel getJPanelHelpLink() {
	if(jPanelHelpLink == null){
		jPanelHelpLink = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		URLLabel label = new URLLabel(
				Resources.urls.getString("URL_DIGITAL_INK_HELP"),
				Resources.global.getString("DIGITAL_INK_HELP_TEXT"));
		jPanelHelpLink.add(label);
	}
	return jPanelHelpLink;
}

//end main panel


static class DisabledIconRenderer extends DisabledTableCellRenderer {
	
	public DisabledIconRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	@Override
	public void setValue(Object value){
		// Shows the value only when it is an Icon; any other value leaves the cell blank.
		setIcon((value instanceof Icon) ? (Icon)value : null);
	}
}

/**
 * Draws a centered checkbox whose enabled state and shading follow the active flag in column 0 of
 * the same row.
 */
static class DisabledBooleanRenderer extends JCheckBox implements TableCellRenderer {
	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	
	public DisabledBooleanRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Column 0 of the model must hold a Boolean for every row, or this cast fails.
		boolean isEnabled = (Boolean)table.getModel().getValueAt(row, 0);
		setEnabled(isEnabled);
		if (isSelected){
			setForeground(table.getSelectionForeground());
			Color bg = table.getSelectionBackground();
			if(!isEnabled){
				// Rows whose active flag is off get a darker background, selected or not.
				bg = DisabledTableCellRenderer.darker(bg);
			}
			super.setBackground(bg);
		} else {
			setForeground(table.getForeground());
			Color bg = table.getBackground();
			if(!isEnabled){
				bg = DisabledTableCellRenderer.darker(bg);
			}
			setBackground(bg);
		}
		// A null value shows as unchecked.
		setSelected((value != null && ((Boolean)value).booleanValue()));
		if (hasFocus) {
        	setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		}   
		else {
			setBorder(noFocusBorder);
		}
		return this;
	}
}
}
