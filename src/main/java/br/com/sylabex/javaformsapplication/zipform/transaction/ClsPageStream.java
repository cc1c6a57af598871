/*
 * Holds one named binary stream and converts it to and from an <s> element whose name attribute
 * carries the stream name and whose text is the base64 of its bytes. The kind of stream is told
 * only by that name: a suffix for page streams, one whole fixed name for the transaction stream.
 * saveXml writes nothing while there is no body, and loadXml fills only the name and body, so
 * _guId and _page stay for the caller to set.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// A binary stream kept with a form page (stickers, strikeout, field colours, highlight, addendum)
// or with the transaction (Camber transaction info). Saved as <s name="...">base64</s>.
public class ClsPageStream {
    private static final String CAMBER_STREAM_NAME = "CamberTransactionInfo_strm";

    public String _guId = "";
    public int _page = 0;
    public String _streamName = "";
    public byte[] _body = null;

    /**
     * Each kind test looks only at the last three characters, so a name matches at most one of
     * these suffixes.
     */
    public boolean isStickerstream() {
        return _streamName.endsWith("_sk");
    }

    public boolean isStrikeoutStream() {
        return _streamName.endsWith("_so");
    }

    public boolean isFieldcolorStream() {
        return _streamName.endsWith("_fc");
    }

    public boolean isHighlightStream() {
        return _streamName.endsWith("_hi");
    }

    public boolean isAddendumStream() {
        return _streamName.endsWith("_ad");
    }

    public boolean isCamberStream() {
        return CAMBER_STREAM_NAME.equals(_streamName);
    }

    public void saveXml(Element parent, Document doc) {
        if (_body == null)
            return;     // nothing to keep
        Element s = doc.createElement("s");
        s.setAttribute("name", _streamName);
        // The basic encoder writes one unbroken line, and loading uses the MIME decoder, which
        // also accepts the text broken into lines.
        s.setTextContent(Base64.getEncoder().encodeToString(_body));
        parent.appendChild(s);
    }

    public void loadXml(Node node) {
        _streamName = ClsXmlDocument.getNamedAttribute(node, "name", "");
        String text = node.getTextContent().trim();
        _body = Base64.getMimeDecoder().decode(text);
    }
}
