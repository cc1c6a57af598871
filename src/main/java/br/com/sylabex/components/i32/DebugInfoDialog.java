package br.com.sylabex.components.i32;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// A window of the designer mode that shows what the engine knows of an object of the page.
public class DebugInfoDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private JTextArea _text = new JTextArea(12, 40);

    public DebugInfoDialog(Frame owner, String title, Point location)
    {
        // Modeless, so the page stays usable while the window is open.
        super(owner, title, false);
        _text.setEditable(false);
        _text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        getContentPane().add(new JScrollPane(_text), BorderLayout.CENTER);
        // Closing disposes the window; each one is built for a single object.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Sized by the 12 by 40 text area before any line is added; longer content scrolls.
        pack();
        setLocation(location);
    }

    protected void addLine(String name, Object value)
    {
        _text.append(name + ": " + value + "\n");
    }
}
