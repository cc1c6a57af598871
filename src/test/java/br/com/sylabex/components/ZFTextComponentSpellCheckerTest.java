/*
 * Opens a visible frame around a text area and runs ZFTextComponentSpellChecker on it with the
 * program's dictionary. spellCheck runs on another thread through CompletableFuture, so the test
 * thread can answer each option pane it shows and then read its return value.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.util.concurrent.CompletableFuture;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// The answers of the spell check dialog on a text of its own: change all with a typed word, ignore all, cancel.
class ZFTextComponentSpellCheckerTest {

    @Test
    void changeAllAndIgnoreAllSkipTheWordsLaterAndCancelStops() throws Exception {
        Running.program();
        JTextArea area = new JTextArea("a teh cat saw teh zorp, then a zorp and a blorf left");
        JFrame frame = Ui.edt(() -> {
            JFrame f = new JFrame();
            f.add(area);
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            ZFTextComponentSpellChecker sc = new ZFTextComponentSpellChecker(MainPanel.loadDictionary());
            CompletableFuture<Integer> status = CompletableFuture.supplyAsync(() -> sc.spellCheck(area));
            JOptionPane pane = Ui.pane();
            // The checker selects the word a pane asks about, so the first pane is about teh.
            assertEquals("teh", area.getSelectedText());
            Ui.edt(() -> {
                Ui.find(pane, JTextField.class, t -> true).setText("the");
                return null;
            });
            // Change all turns both teh into the; Ignore all on zorp skips its second use; Cancel
            // on blorf ends the check with -2 and leaves blorf as it is.
            Ui.click(pane, "Change all");
            Ui.click(Ui.pane(), "Ignore all");
            Ui.click(Ui.pane(), "Cancel");
            assertEquals(-2, (int) status.get());
            assertEquals("a the cat saw the zorp, then a zorp and a blorf left", area.getText());
        } finally {
            frame.dispose();
        }
    }
}
