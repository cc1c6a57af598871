/*
 * Dialog listing past e-signature submissions. The constructor sorts the given packets newest
 * first, keeps only those from the SIGNX provider, and shows them in a single-selection list;
 * JList's default renderer labels each entry with TransactionSignature.toString, the formatted
 * timestamp. Selecting an entry fills the lower label with its document names through showForms.
 * The view button calls the selected packet's viewStatus and reports a StatusException in a
 * message box. Each component is created once, on the first call to its getter, and initialize
 * starts that chain through getJMainPanel.
 */
package com.pelvaren.javaforms.esignatures.status;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SignatureHistory extends JDialog {

	private static final long serialVersionUID = 8491902736617206613L;
	private JPanel jMainPanel = null;
	private JScrollPane jSubmissionScrollPane = null;
	private JList<TransactionSignature> jSubmissionList = null;
	private JButton jViewButton = null;
	private JScrollPane jFormScrollPane = null;
	private JLabel jFormLabel = null;
	private JButton jOKButton = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelSubmissions = null;
	private JPanel jPanelForms = null;
	private JPanel jPanelView = null;
	
	private List<TransactionSignature> packets;
	
	
	public SignatureHistory(Frame owner, List<TransactionSignature> packets) {
		super(owner, Resources.global.getString("SIGNATURE_STATUS"));
		// initialize must run first: it creates jSubmissionList through the getters, and the lines
		// below use that list.
		initialize();
		this.packets = packets;
		// The list is sorted in place, so the caller's list is reordered too and must be
		// modifiable. compareTo orders by timestamp, and reverseOrder puts the newest first.
		Collections.sort(this.packets, Collections.reverseOrder());
		
		// Only packets whose provider name is exactly SIGNX are shown, although the full sorted
		// list stays in packets.
		Predicate<TransactionSignature> signix = sig -> sig.providerName.equals("SIGNX");
		List<TransactionSignature> list = this.packets.stream().filter(signix).collect(Collectors.toList());
		jSubmissionList.setModel(new TransactionSignatureListModel(list));
		// Selecting index 0 fires the selection listener, so the label shows the newest
		// submission's forms. On an empty list JList ignores the index, and the label keeps its
		// initial empty text.
		jSubmissionList.setSelectedIndex(0);
	}
	
	
	/**
	 * Runs on every selection change; a cleared selection empties the label. getForms returns
	 * HTML, so the JLabel shows one document name per line.
	 */
	private void showForms() {
		TransactionSignature submission = jSubmissionList.getSelectedValue();
		if (submission != null) {
			jFormLabel.setText(submission.getForms());
		} else {
			jFormLabel.setText("");
		}
	}
	
	/**
	 * With no selection the button does nothing. Any StatusException is replaced by a fixed
	 * localized message, and its own message is not shown.
	 */
	private void viewStatus() {
		TransactionSignature submission = jSubmissionList.getSelectedValue();
		if (submission != null) {
			try {
				submission.viewStatus();
			} catch (StatusException e) {
				JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
			}
		}
	}
	
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
        this.setSize(new Dimension(511, 399));
        this.setResizable(false);
        this.setContentPane(getJMainPanel());
        // Centering comes after setSize, because setLocationRelativeTo positions the dialog using
        // its current size.
        this.setLocationRelativeTo(this.getOwner());
	}

	/**
	 * This method initializes jMainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJMainPanel() {
		if (jMainPanel == null) {
			jMainPanel = new JPanel();
			// Stacks the top row, the forms panel and the close button vertically, with 10-pixel
			// struts between them inside a 10-pixel empty border.
			jMainPanel.setLayout(new BoxLayout(jMainPanel, BoxLayout.Y_AXIS));
			jMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jMainPanel.add(getJPanelTop(), null);
			jMainPanel.add(Box.createVerticalStrut(10));
			jMainPanel.add(getJPanelForms(), null);
			jMainPanel.add(Box.createVerticalStrut(10));
			jMainPanel.add(getJOKButton(), null);
		}
		return jMainPanel;
	}

	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			// Puts the submission list on the left and the view button on the right, 10 pixels
			// apart.
			jPanelTop.setLayout(new BoxLayout(jPanelTop, BoxLayout.X_AXIS));
			jPanelTop.add(getJPanelSubmissions(), null);
			jPanelTop.add(Box.createHorizontalStrut(10));
			jPanelTop.add(getJPanelView());
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelSubmissions	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSubmissions() {
		if (jPanelSubmissions == null) {
			jPanelSubmissions = new JPanel();
			jPanelSubmissions.setLayout(new BoxLayout(jPanelSubmissions, BoxLayout.Y_AXIS));
			JLabel subLabel = new JLabel(Resources.global.getString("SIGNIX_STATUS_SUBMISSIONS"));
			subLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			jPanelSubmissions.add(subLabel, null);
			jPanelSubmissions.add(getJSubmissionScrollPane(), null);
		}
		return jPanelSubmissions;
	}

	/**
	 * This method initializes jSubmissionScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJSubmissionScrollPane() {
		if (jSubmissionScrollPane == null) {
			jSubmissionScrollPane = new JScrollPane();
			jSubmissionScrollPane.setViewportView(getJSubmissionList());
		}
		return jSubmissionScrollPane;
	}

	/**
	 * This method initializes jSubmissionList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList<TransactionSignature> getJSubmissionList() {
		if (jSubmissionList == null) {
			jSubmissionList = new JList<TransactionSignature>();
			// Single selection means getSelectedValue always names at most one packet.
			jSubmissionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The listener also fires for the constructor's programmatic selection. Because
			// getValueIsAdjusting is not checked, it may run several times for one mouse gesture;
			// it only resets the label text.
			jSubmissionList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					showForms();
				}
			});
		}
		return jSubmissionList;
	}

	/**
	 * This method initializes jPanelView	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelView() {
		if (jPanelView == null) {
			jPanelView = new JPanel();
			jPanelView.setLayout(new BoxLayout(jPanelView, BoxLayout.PAGE_AXIS));
			// Glue above and below the button centres it vertically beside the list.
			jPanelView.add(Box.createVerticalGlue());
			jPanelView.add(getJViewButton());
			jPanelView.add(Box.createVerticalGlue());
		}
		return jPanelView;
	}

	/**
	 * This method initializes jViewButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJViewButton() {
		if (jViewButton == null) {
			jViewButton = new JButton();
			jViewButton.setText(Resources.global.getString("IDVIEW_STATUS"));
			jViewButton.setIcon(new ImageIcon(getClass().getResource("/images/symbolSearch.png")));
			jViewButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					viewStatus();
				}
			});
		}
		return jViewButton;
	}

	/**
	 * This method initializes jFormScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJFormScrollPane() {
		if (jFormScrollPane == null) {
			jFormScrollPane = new JScrollPane();
			// The label sits in a scroll pane so a long document list scrolls inside the
			// fixed-size dialog.
			jFormScrollPane.setViewportView(getJFormLabel());
		}
		return jFormScrollPane;
	}

	/**
	 * This method initializes jPanelForms	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelForms() {
		if (jPanelForms == null) {
			jPanelForms = new JPanel();
			// The heading goes north and the scroll pane takes the centre, so the pane gets all
			// remaining space.
			jPanelForms.setLayout(new BorderLayout());
			JLabel formLabel = new JLabel(Resources.global.getString("SIGNIX_STATUS_FORMS"));
			formLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jPanelForms.add(formLabel, BorderLayout.NORTH);
			jPanelForms.add(getJFormScrollPane(), BorderLayout.CENTER);
		}
		return jPanelForms;
	}

	/**
	 * This method initializes jFormLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJFormLabel() {
		if (jFormLabel == null) {
			jFormLabel = new JLabel();
			// JLabel centres text vertically by default, so top alignment keeps a short list at
			// the top of the viewport.
			jFormLabel.setVerticalAlignment(SwingConstants.TOP);
		}
		return jFormLabel;
	}

	/**
	 * This method initializes jOKButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJOKButton() {
		if (jOKButton == null) {
			jOKButton = new JButton();
			jOKButton.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			jOKButton.setText(Resources.global.getString("IDCLOSE"));
			jOKButton.setAlignmentX(CENTER_ALIGNMENT);
			jOKButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only hides the dialog without disposing it, so this instance and its list
					// model remain.
					setVisible(false);
				}
			});
		}
		return jOKButton;
	}
	
	/**
	 * Reads the list passed in directly and never fires change events, so that list must not
	 * change while the dialog shows it.
	 */
	private class TransactionSignatureListModel extends AbstractListModel<TransactionSignature> {

		private static final long serialVersionUID = -1196991108691795152L;

		private List<TransactionSignature> sigs;
		
		public TransactionSignatureListModel(List<TransactionSignature> list) {
			sigs = list;
		}
		
		@Override
		public TransactionSignature getElementAt(int index) {
			return sigs.get(index);
		}

		@Override
		public int getSize() {
			return sigs.size();
		}
		
	}

}
