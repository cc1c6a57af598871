package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.w3c.dom.Node;

/**
 * A picture of a form image (also a bitmap field), stretched over its area. The picture is a file
 * that ImageIO reads (PNG, GIF, JPEG, BMP).
 * Binary record (id 11 bitmap, 35 bitmap field; 20 bytes): Rect area, int picture (heap bytes).
 * XML: &lt;bitmap left top right bottom data="picture in base64"/&gt;
 */
public class GBitmap extends RainierObject
{
    Rect area = new Rect();
    /**
     * The picture's raw file bytes. They are decoded only on draw.
     */
    private byte[] data;
    // the decoded picture, made when it is first drawn
    Image image;

    // drops the decoded picture; it is made again when drawn
    public void clear()
    {
        image = null;
    }

    @Override
    public short read(LoadContext context, short id)
    {
        area.read(context);
        // The int refers to the heap. A record with no bytes is rejected with 0.
        data = context.readHeapBytes(context.getInt());
        // Both read paths convert all four edges after the raw rectangle is read.
        area.left = context.TransformUnits(area.left);
        area.top = context.TransformUnits(area.top);
        area.right = context.TransformUnits(area.right);
        area.bottom = context.TransformUnits(area.bottom);
        return (short) (data == null ? 0 : 1);
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        area.read(source, node);
        // The MIME decoder accepts base64 that is broken into lines.
        data = Base64.getMimeDecoder().decode(XmlUtil.getAttribute(node, "data"));
        area.left = source.TransformUnits(area.left);
        area.top = source.TransformUnits(area.top);
        area.right = source.TransformUnits(area.right);
        area.bottom = source.TransformUnits(area.bottom);
        return data.length > 0;
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        if (image == null)
        {
            try
            {
                // ImageIO.read returns null rather than throwing for a format it has no reader
                // for, hence the second check.
                image = ImageIO.read(new ByteArrayInputStream(data));
            }
            catch (IOException e)
            {
                throw new IllegalStateException("a picture of the form cannot be read", e);
            }
            if (image == null)
                throw new IllegalStateException("a picture of the form is in an unknown format");
        }
        UnitTransform t = context.getTransform();
        AffineTransform place = AffineTransform.getTranslateInstance(t.toDevice(area.left), t.toDevice(area.top));
        // The picture is stretched to the area: for example, an area 200 device units wide over a
        // 100-pixel picture scales by 2.0.
        place.scale(t.toDevice(area.getWidth()) / image.getWidth(null), t.toDevice(area.getHeight()) / image.getHeight(null));
        context.getGraphics().drawImage(image, place, null);
    }

    @Override
    boolean intersect(Rect updateRect)
    {
        return area.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        return area.bottom;
    }
}
