package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

/**
 * A data set of the "Camber" storage of a lanyard file: the transaction data of one form, in the
 * stream "Data" of its storage, scrambled as the lanyard's other streams, little-endian:
 * short form visible (0/1), then entries, each a short kind: 1 a value (int data id, int page, text),
 * 2 a page stream (int page, text name, int length, bytes). A text is a short length and UTF-8 bytes.
 */
public class SeareachApp implements DataSitePersistable
{
    public String _name;
    public String _longName;
    /**
     * Stays true when load finds no data set.
     */
    public boolean _formVisible = true;
    protected JLanyard _parent;
    private ArrayList<ClsData> _values = new ArrayList<ClsData>();
    private ArrayList<ClsPageStream> _streams = new ArrayList<ClsPageStream>();

    public SeareachApp(String name, String longName, JLanyard parent)
    {
        _name = name;
        _longName = longName;
        _parent = parent;
    }

    // false when the lanyard has no data set of this name
    public boolean load()
    {
        ByteBuffer stream;
        try
        {
            // POI throws FileNotFoundException for a missing "Camber" storage, data set or "Data"
            // stream, which reads as no data set.
            DirectoryEntry camber = (DirectoryEntry) _parent.get_dataStorage().getEntry("Camber");
            DocumentEntry entry = (DocumentEntry) ((DirectoryEntry) camber.getEntry(_name)).getEntry("Data");
            DocumentInputStream in = new DocumentInputStream(entry);
            // The whole stream is read into memory first; read() then unscrambles it field by
            // field.
            byte[] bytes = new byte[entry.getSize()];
            in.readFully(bytes);
            in.close();
            stream = ByteBuffer.wrap(bytes);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        // The first short is the form's visibility; any nonzero value means visible.
        _formVisible = read(stream, 2).getShort() != 0;
        while (stream.hasRemaining())
        {
            short kind = read(stream, 2).getShort();
            // Any kind other than 1 or 2 stops the load with an exception; entries read before it
            // are kept.
            if (kind == 1)
            {
                ClsData data = new ClsData();
                data._intDataId = read(stream, 4).getInt();
                data._intPage = read(stream, 4).getInt();
                data.setValue(text(stream));
                _values.add(data);
            }
            else if (kind == 2)
            {
                ClsPageStream page = new ClsPageStream();
                page._page = read(stream, 4).getInt();
                page._streamName = text(stream);
                // The body length is an int, read just before the bytes it counts.
                page._body = read(stream, read(stream, 4).getInt()).array();
                _streams.add(page);
            }
            else
                throw new IllegalStateException("unknown entry " + kind + " in the data set " + _name);
        }
        return true;
    }

    private ByteBuffer read(ByteBuffer stream, int count)
    {
        // allocate gives a backing array of exactly count bytes, so array() returns the whole
        // field.
        ByteBuffer target = ByteBuffer.allocate(count).order(ByteOrder.LITTLE_ENDIAN);
        // A zero length reads nothing, so an empty text costs only its length field. A stream that
        // runs short throws.
        if (count > 0 && !_parent.RWScramble(false, target, count, stream))
            throw new IllegalStateException("the data set " + _name + " ends too soon");
        // Back to the start, so the get calls read the unscrambled bytes from the first one.
        target.rewind();
        return target;
    }

    private String text(ByteBuffer stream)
    {
        // The length is a short, so a text holds at most 32767 bytes.
        return new String(read(stream, read(stream, 2).getShort()).array(), StandardCharsets.UTF_8);
    }

    // puts the values and page streams into the form's transaction data
    public void copyTo(ClsFormDetail form)
    {
        for (ClsData value : _values)
        {
            // Values whose data id and page the form lacks are dropped.
            ClsData data = form.getData(value._intDataId, value._intPage);
            if (data != null)
                data.setValue(value.getValue());
        }
        for (ClsPageStream page : _streams)
        {
            // Page streams take the form's GUID and are added to the streams it already has.
            page._guId = form._strGuId;
            form._colStream.add(page);
        }
    }
}
