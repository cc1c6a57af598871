/*
 * Shows a transaction's Signix submissions in a fixed-size dialog. Choosing a submission lists its
 * forms below, and the view button opens its status in the desktop browser. A selection listener
 * drives showForms, and viewStatus reads the same selection, so both act on whichever submission
 * is selected. The last submission is selected when the dialog is built.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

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

/**
 * The Signix submissions of a transaction: pick one to see its forms and open its status.
 */
public class SignixDocStatus extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Single-selection list whose current value is the submission that both actions work on.
	 */
	private JList<SignixSubmission> jSubmissionList;
	/**
	 * Shows the selected submission's forms as HTML, one per line.
	 */
	private JLabel jFormLabel;

	public SignixDocStatus(Frame owner, List<SignixSubmission> submissions) {
		super(owner, Resources.global.getString("SIGNATURE_STATUS"));
		jbInit(submissions);
	}

	private void jbInit(List<SignixSubmission> submissions) {
		// Copies the submissions into an array, so later changes to the list passed in do not
		// reach the dialog.
		jSubmissionList = new JList<SignixSubmission>(submissions.toArray(new SignixSubmission[0]));
		jSubmissionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change, including the first one made at the end of jbInit, refreshes the
		// forms label.
		jSubmissionList.addListSelectionListener(e -> showForms());

		jFormLabel = new JLabel();
		jFormLabel.setVerticalAlignment(SwingConstants.TOP);

		JButton jViewButton = new JButton(Resources.global.getString("IDVIEW_STATUS"));
		// getResource returns null for a missing image and the ImageIcon constructor then fails,
		// so the images must be on the classpath.
		jViewButton.setIcon(new ImageIcon(getClass().getResource("/images/symbolSearch.png")));
		jViewButton.addActionListener(e -> viewStatus());

		JButton jOKButton = new JButton(Resources.global.getString("IDCLOSE"));
		jOKButton.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
		jOKButton.setAlignmentX(CENTER_ALIGNMENT);
		// Close only hides the dialog; it is not disposed here.
		jOKButton.addActionListener(e -> setVisible(false));

		JPanel jPanelTop = new JPanel(new BorderLayout(10, 0));
		jPanelTop.add(new JLabel(Resources.global.getString("SIGNIX_STATUS_SUBMISSIONS"), SwingConstants.CENTER), BorderLayout.NORTH);
		jPanelTop.add(new JScrollPane(jSubmissionList), BorderLayout.CENTER);
		jPanelTop.add(jViewButton, BorderLayout.EAST);

		JPanel jPanelForms = new JPanel(new BorderLayout());
		jPanelForms.add(new JLabel(Resources.global.getString("SIGNIX_STATUS_FORMS"), SwingConstants.CENTER), BorderLayout.NORTH);
		jPanelForms.add(new JScrollPane(jFormLabel), BorderLayout.CENTER);

		JPanel jMainPanel = new JPanel();
		jMainPanel.setLayout(new BoxLayout(jMainPanel, BoxLayout.Y_AXIS));
		jMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jMainPanel.add(jPanelTop);
		jMainPanel.add(Box.createVerticalStrut(10));
		jMainPanel.add(jPanelForms);
		jMainPanel.add(Box.createVerticalStrut(10));
		jMainPanel.add(jOKButton);

		setContentPane(jMainPanel);
		setSize(new Dimension(511, 399));
		setResizable(false);
		setLocationRelativeTo(getOwner());
		// Selecting the last entry fires the listener and fills the forms label. With no
		// submissions the label stays empty and the view button does nothing.
		if (!submissions.isEmpty()) {
			jSubmissionList.setSelectedIndex(submissions.size() - 1);
		}
	}

	private void showForms() {
		SignixSubmission submission = jSubmissionList.getSelectedValue();
		// With no selection the label gets an empty HTML body, which clears the previous list.
		StringBuilder sb = new StringBuilder("<html>");
		if (submission != null) {
			for (String form : submission.getForms()) {
				sb.append(form).append("<br/>");
			}
		}
		jFormLabel.setText(sb.append("</html>").toString());
	}

	// Opens the submission in MyDox when the user works with MyDox, else its submitter link.
	private void viewStatus() {
		SignixSubmission submission = jSubmissionList.getSelectedValue();
		// With no selection there is nothing to open.
		if (submission == null) {
			return;
		}
		MainPanel mp = MainPanel.getInstance();
		String url = submission.get(SignixSubmission.Names.LINK);
		// Only users whose profile MyDox option is 1 get the MyDox link; when there is no main
		// panel or no current user, the submitter link is kept.
		if (mp != null && mp.currentUser != null && mp.currentUser.userProfile._attrMyDoxOption == 1) {
			try {
				// Asks Signix for the document set's MyDox link. An empty answer and a service
				// error both lead to the failure message below.
				url = new SignixService(new SignixServiceHtmlFactory()).getMyDoxLink(submission.get(SignixSubmission.Names.DOC));
			} catch (SignixServiceException e) {
				url = "";
			}
		}
		// An empty link, whether from the service or from the stored submission, shows the failure
		// message instead of opening a browser.
		if (url.length() > 0) {
			DesktopBrowserLauncher.openUrl(url);
		} else {
			JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
		}
	}
}
