package br.com.sylabex.javaformsapplication.zipform.transaction;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.javaformsapplication.zipform.clsIDXFileStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hpsf.MutablePropertySet;
import org.apache.poi.hpsf.MutableSection;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Running;

// The old desktop version's files as the program reads them: the .idx index, and what a legacy .zfx gives:
// parties, types and title from its property sets, the lock and password of its CamberTransactionInfo.
public class LegacyZfxTest {

    static final String SUMMARY = "{F29F85E0-4FF9-1068-AB91-08002B27B3D9}", ZIPFORM = "{5A3C0001-0000-4000-8000-0000000000C2}";

    static byte[] scramble(byte[] b) {
        for (int i = 0; i < b.length; i++)
            b[i] ^= (byte) (i % 73) ^ 0x78;
        return b;
    }

    static void props(DirectoryEntry dir, String name, String format, Object... idValues) throws Exception {
        MutablePropertySet set = new MutablePropertySet();
        MutableSection section = (MutableSection) set.getSections().get(0);
        section.setFormatID(new ClassID(format));
        for (int i = 0; i < idValues.length; i += 2)
            if (idValues[i + 1] instanceof Boolean)
                section.setProperty((int) (Integer) idValues[i], (boolean) (Boolean) idValues[i + 1]);
            else
                section.setProperty((int) (Integer) idValues[i], (String) idValues[i + 1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        set.write(out);
        dir.createDocument(name, new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * An old desktop transaction: the sample library's form SCA-3 with its data set (the counter terms), the
     * title, types, address, buyer and seller Jones; the lock and password, or no CamberTransactionInfo when locked is null.
     */
    public static File legacyZfx(File out, String title, String buyer, Boolean locked, String password) throws Exception {
        POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(
                "stubs/data/cdn/5a3c0001-0000-4000-8000-00000000a001/1.0/5a3c0001-0000-4000-8000-00000000f003_v_1_0.bin"));
        DirectoryEntry root = fs.getRoot();
        if (locked != null) {
            props((DirectoryEntry) root.getEntry("Embedded"), "TI", ZIPFORM, 3, locked, 4, password);
            root.createDocument("CamberTransactionInfo", new ByteArrayInputStream(scramble(new byte[] {2, 0, 'T', 'I'})));
        }
        props(root, "\u0005SummaryInformation", SUMMARY, 2, title);
        props(root, "\u0005ZipFormInformation", ZIPFORM, 2, "1", 3, "2", 4, "12 Elm Street", 6, "Springfield");
        props(root, "\u0005ExtraFormInformation", ZIPFORM, 0x14, buyer, 0x16, "Jones");
        byte[] terms = "Price 450,000".getBytes(UTF_8);
        ByteBuffer data = ByteBuffer.allocate(16 + terms.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1)
                .putShort((short) 1).putInt(1050).putInt(0).putShort((short) terms.length).put(terms);
        ((DirectoryEntry) root.getEntry("Data Sets")).createDirectory("Camber").createDirectory("SCA-3")
                .createDocument("Data", new ByteArrayInputStream(scramble(Arrays.copyOf(data.array(), data.position()))));
        try (OutputStream os = new FileOutputStream(out)) {
            fs.writeFilesystem(os);
        }
        fs.close();
        return out;
    }

    static List<String> fields(clsIDXFileStruct e) {
        return List.of(e._strName, e._strFullName, e._strBuyer1, e._strSeller1, e._strAddress, e._strPropertyType, e._strTransactionType);
    }

    @Test
    void anIdxLineGivesAnEntryOfItsFieldsInOrderAndTheVirtualStoreItsNewerCopy(@TempDir Path dir) throws Exception {
        String old = "C:" + File.separator + "old" + File.separator + "Baker.zfx";
        Path store = dir.resolve("VirtualStore"), copy = store.resolve("old").resolve("Baker.zfx");
        Files.createDirectories(copy.getParent());
        Files.write(copy, new byte[1]);
        Path idx = Files.write(dir.resolve("a.idx"), ("Smith.zfx\t/old/Smith.zfx\tSmith\tJones\t12 Elm Street\t2\t1\n\nBaker.zfx\t"
                + old + "\tBaker\n").getBytes(UTF_8));
        clsIDXFileManager manager = new clsIDXFileManager();
        manager.loadFile(idx.toString(), store + File.separator);
        assertEquals(2, manager.IDXFile.size(), "the empty line is skipped");
        assertEquals(List.of("Smith.zfx", "/old/Smith.zfx", "Smith", "Jones", "12 Elm Street", "2", "1"),
                fields((clsIDXFileStruct) manager.IDXFile.get(0)));
        assertEquals(List.of("Baker.zfx", copy.toString(), "Baker", "", "", "", ""), fields((clsIDXFileStruct) manager.IDXFile.get(1)));

        manager.loadFile(Files.write(dir.resolve("b.idx"), ("Baker.zfx\t" + old + "\n").getBytes(UTF_8)).toString(), "");
        assertEquals(1, manager.IDXFile.size(), "the next file's entries take the place of the last's");
        assertEquals(old, ((clsIDXFileStruct) manager.IDXFile.get(0))._strFullName, "no VirtualStore, the path as written");
    }

    static Object property(byte[] stream, int id) throws Exception {
        Section section = (Section) PropertySetFactory.create(new ByteArrayInputStream(stream)).getSections().get(0);
        return section.getProperty(id);
    }

    @Test
    void aLegacyZfxGivesItsPartiesTypesAndTitleAndItsLockAndPasswordWhichAreWrittenBack(@TempDir Path dir) throws Exception {
        ClsXmlDocument doc = new ClsXmlDocument(Running.program());
        doc.openZFX(legacyZfx(dir.resolve("locked.zfx").toFile(), "Baker listing", "Baker", true, "oak77"));
        assertEquals(List.of("Baker", "Jones", "12 Elm Street,Springfield", "Baker listing", "1", "2"), List.of(doc.oHeader.Buyer1._strLastName,
                doc.oHeader.Seller1._strLastName, doc.oTransDetail._strAddress, doc.oTransDetail._strZfxFileName,
                doc.oTransDetail._strTransactionType, doc.oTransDetail._strPropertyType));
        assertTrue(doc.oTransDetail._Locked);
        assertEquals("oak77", doc.oTransDetail._strPassword);

        doc.saveCamberTransactionInfoData("elm12", false);
        assertEquals(false, property(doc.getCamberStream(-1), 3));
        assertEquals("elm12", property(doc.getCamberStream(-1), 4));

        ClsXmlDocument plain = new ClsXmlDocument(Running.program());
        plain.openZFX(legacyZfx(dir.resolve("plain.zfx").toFile(), "Plain", "Smith", null, null));
        assertFalse(plain.oTransDetail._Locked, "a file without the stream is not locked by the file read before it");
        assertEquals("", plain.oTransDetail._strPassword);
    }
}
