package br.com.sylabex.components;

import br.com.sylabex.components.fields.FieldStyledDocument;

import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;

/**
 * Editor kit of the multi-line field editors. It also holds the zoom factor of the
 * form view: every page, field and editor font is scaled by ZOOM_FACTOR.
 */
public class ZFEditorKit extends StyledEditorKit {
    private static final long serialVersionUID = 1L;

    public static float ZOOM_FACTOR = 1.0f;

    private static float _lastZoomFactor = ZOOM_FACTOR;

    /**
     * @return true once after each change of ZOOM_FACTOR
     */
    public static boolean scaleChanged() {
        // The last seen factor is shared, so only the first caller after a change gets true; every
        // later caller gets false until the next change.
        if (_lastZoomFactor != ZOOM_FACTOR) {
            _lastZoomFactor = ZOOM_FACTOR;
            return true;
        }
        return false;
    }

    @Override
    public Document createDefaultDocument() {
        return new FieldStyledDocument();
    }
}
