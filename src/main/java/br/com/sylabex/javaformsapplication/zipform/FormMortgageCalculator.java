/*
 * Reads the loan amount, the yearly rate in percent and the term in years from three text fields
 * and checks them. It then shows the result of monthlyPayment, formatted with two decimals. The
 * last successful result is kept in _strPayment, which both the label and getPaste use. Calculate
 * only updates that result, while Paste first recalculates and closes only if the calculation
 * succeeded.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Computes the monthly payment (principal and interest) of a loan; Paste closes the dialog with
 * _isOK set, and getPaste gives the payment to paste into the current field.
 */
public class FormMortgageCalculator extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    public boolean _isOK = false;

    private MainPanel _mainPanel;
    /**
     * Grouping commas and two fixed decimals, so 1199.1 becomes 1,199.10.
     */
    private final DecimalFormat _moneyFormat = new DecimalFormat("#,##0.00");
    private JTextField jTextFieldAmount = new JTextField(12);
    private JTextField jTextFieldRate = new JTextField(12);
    private JTextField jTextFieldYears = new JTextField(12);
    private JLabel jLabelPayment = new JLabel(" ");
    private JButton jButtonCalculate = null;
    private JButton jButtonPaste = null;
    private JButton jButtonClose = null;
    /**
     * Empty until the first successful calculation, so getPaste returns an empty string before
     * then.
     */
    private String _strPayment = "";

    public FormMortgageCalculator(MainPanel mainPanel)
    {
        super(mainPanel._FrameOwner);
        _mainPanel = mainPanel;
        jbInit();
    }

    private void jbInit()
    {
        setTitle(Resources.global.getString("MORTGAGE_CALCULATOR"));
        setResizable(false);

        JPanel jPanelInput = new JPanel(new GridLayout(0, 2, 10, 6));
        jPanelInput.add(new JLabel(Resources.global.getString("LOAN_AMOUNT")));
        jPanelInput.add(jTextFieldAmount);
        jPanelInput.add(new JLabel(Resources.global.getString("INTEREST_RATE")));
        jPanelInput.add(jTextFieldRate);
        jPanelInput.add(new JLabel(Resources.global.getString("LOAN_TERM_YEARS")));
        jPanelInput.add(jTextFieldYears);
        jPanelInput.add(new JLabel(Resources.global.getString("MONTHLY_PAYMENT")));
        jPanelInput.add(jLabelPayment);

        jButtonCalculate = new JButton(Resources.global.getString("IDCALCULATE"));
        jButtonPaste = new JButton(Resources.global.getString("IDPASTE"));
        jButtonClose = new JButton(Resources.global.getString("IDCLOSE"));
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        for (JButton button : new JButton[] { jButtonCalculate, jButtonPaste, jButtonClose })
        {
            button.addActionListener(this);
            jPanelButtons.add(button);
        }

        JPanel jContentPane = new JPanel(new BorderLayout(0, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(jPanelInput, BorderLayout.CENTER);
        jContentPane.add(jPanelButtons, BorderLayout.SOUTH);
        setContentPane(jContentPane);
        // Pressing Enter in any field runs Calculate.
        getRootPane().setDefaultButton(jButtonCalculate);
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonCalculate)
        {
            calculate();
        }
        else if (e.getSource() == jButtonPaste)
        {
            // Recomputes from the current fields, so the pasted value matches what they hold; on
            // invalid input the dialog stays open.
            if (calculate())
            {
                _isOK = true;
                setVisible(false);
            }
        }
        else if (e.getSource() == jButtonClose)
        {
            // Close leaves _strPayment as it was; only _isOK tells the caller not to paste.
            _isOK = false;
            setVisible(false);
        }
    }

    /** Computes and shows the payment; tells the user and returns false when an input is not a valid number. */
    private boolean calculate()
    {
        double amount, rate, years;
        try
        {
            // Uses the default locale's number format, so grouped input such as 200,000 is
            // accepted. parse reads a leading number and ignores any text after it.
            NumberFormat number = NumberFormat.getNumberInstance();
            // Every dollar sign is removed before parsing, and every percent sign from the rate.
            amount = number.parse(jTextFieldAmount.getText().replace("$", "").trim()).doubleValue();
            rate = number.parse(jTextFieldRate.getText().replace("%", "").trim()).doubleValue();
            years = number.parse(jTextFieldYears.getText().trim()).doubleValue();
        }
        catch (ParseException ex)
        {
            JOptionPane.showMessageDialog(this, Resources.global.getString("MORTGAGE_INVALID_INPUT"),
                                          Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A zero rate is allowed and handled in monthlyPayment; the amount and the term must be
        // above zero.
        if (amount <= 0 || rate < 0 || years <= 0)
        {
            JOptionPane.showMessageDialog(this, Resources.global.getString("MORTGAGE_INVALID_INPUT"),
                                          Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        _strPayment = _moneyFormat.format(monthlyPayment(amount, rate, years));
        jLabelPayment.setText(_strPayment);
        return true;
    }

    /** Monthly payment of a loan of amount at a yearly rate (percent) over years. */
    static double monthlyPayment(double amount, double yearlyRatePercent, double years)
    {
        // The term is rounded to whole months: 30 years give 360 and 2.5 years give 30.
        double months = Math.round(years * 12);
        // Converts percent per year to a fraction per month, so 6 becomes 0.005.
        double r = yearlyRatePercent / 1200.0;
        // With no interest the amount is split evenly: 12000 over 1 year gives 1000 a month. The
        // formula below would divide by zero here.
        if (r == 0)
            return amount / months;
        // Annuity formula. For example, 200000 at 6% over 30 years gives 200000 * 0.005 / (1 -
        // 1.005^-360), about 1199.10.
        return amount * r / (1 - Math.pow(1 + r, -months));
    }

    /** The last computed monthly payment, as text to paste. */
    public String getPaste()
    {
        return _strPayment;
    }
}
