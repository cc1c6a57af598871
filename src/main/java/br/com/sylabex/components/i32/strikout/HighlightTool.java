package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.GText;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.ui.HighlightChooserPanel;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * While attached to the pages of the form, a drag across form text highlights it in the current color;
 * a click on highlighted text clears it.
 */
public class HighlightTool extends StrikeoutTool {

    /**
     * The color is static, so every highlight tool shares it, and setColor applies to the drags
     * that follow.
     */
    private static int _intColor = HighlightChooserPanel.getDefaultColor().getRGB();

    public HighlightTool(ArrayList<Spyglass> spyglasses) {
        super(spyglasses);
    }

    public static void setColor(int rgb) {
        _intColor = rgb;
    }

    @Override
    protected void markText(Spyglass spyglass, GText text, MouseEvent e) {
        // The selection is first moved to the release point, so the highlight covers from press to
        // release.
        spyglass.moveSelection(e, text);
        text.endHighlight(_intColor);
    }

    @Override
    protected void clearText(Spyglass spyglass, MouseEvent e) {
        spyglass.clearHighlight(e);
    }
}
