package br.com.sylabex.components.i32;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

/**
 * A reference from a stream of a lanyard file to one of its embedded streams: the name of a document
 * of the "Embedded" storage. Embedded streams are not scrambled; in files of version 8 and 9
 * (Medium, High compression) they are zlib (deflate) streams.
 */
public class JReference
{
    private String _reference;
    private JLanyard _lanyard;

    public JReference(String reference, JLanyard lanyard)
    {
        _reference = reference;
        _lanyard = lanyard;
    }

    // the bytes of the embedded stream, or null when there is no such stream
    public byte[] resolveEmbedded()
    {
        try
        {
            DocumentEntry entry = (DocumentEntry) _lanyard._embeddedStorage.getEntry(_reference);
            DocumentInputStream in = new DocumentInputStream(entry);
            // The array is sized from the entry, so readFully either fills it whole or throws
            // instead of returning a short read.
            byte[] bytes = new byte[entry.getSize()];
            in.readFully(bytes);
            in.close();
            // Version 7 files (None) keep embedded streams raw, so the bytes are returned without
            // inflating.
            if (_lanyard._CompressionFlag == JLanyard.CompressionLevel.None)
                return bytes;
            Inflater inflater = new Inflater();
            inflater.setInput(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished())
            {
                int n = inflater.inflate(buffer);
                // With no output and no input left, the stream ended before its end marker;
                // without this check the loop would never finish.
                if (n == 0 && inflater.needsInput())
                    throw new DataFormatException("the stream " + _reference + " ends too soon");
                out.write(buffer, 0, n);
            }
            inflater.end();
            return out.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException | DataFormatException e)
        {
            // Read errors and corrupt deflate data surface as an unchecked exception; only a
            // missing entry yields null.
            throw new IllegalStateException(e);
        }
    }
}
