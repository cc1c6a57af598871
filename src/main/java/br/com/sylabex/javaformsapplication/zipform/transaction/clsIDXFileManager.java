package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.clsIDXFileStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

// Reads the index (.idx) files of the old desktop version into clsIDXFileStruct entries
// (the format is written at the top of clsIDXFileStruct)
public class clsIDXFileManager {

    public ArrayList<Reportable> IDXFile = new ArrayList<Reportable>();

    // IDXFile holds the entries of this file afterwards
    public void loadFile(String idxFileName, String pathToVirtualStore) throws IOException {
        IDXFile.clear();
        BufferedReader in = Files.newBufferedReader(Paths.get(idxFileName), StandardCharsets.UTF_8);
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0)
                    continue;
                String[] f = (line + "\t\t\t\t\t\t").split("\t", -1);
                clsIDXFileStruct entry = new clsIDXFileStruct();
                entry._strName = f[0];
                entry._strFullName = inVirtualStore(f[1], pathToVirtualStore);
                entry._strBuyer1 = f[2];
                entry._strSeller1 = f[3];
                entry._strAddress = f[4];
                entry._strPropertyType = f[5].trim();
                entry._strTransactionType = f[6].trim();
                IDXFile.add(entry);
            }
        } finally {
            in.close();
        }
    }

    // Windows keeps a program's writes below its own folder in the VirtualStore; the newer copy wins,
    // as in MainPanel.GetListOfFiles
    private static String inVirtualStore(String fileName, String pathToVirtualStore) {
        int drive = fileName.indexOf(":" + File.separator);
        if (pathToVirtualStore == null || pathToVirtualStore.trim().length() == 0 || drive == -1)
            return fileName;
        File virtual = new File(pathToVirtualStore + fileName.substring(drive + 2));
        return virtual.lastModified() > new File(fileName).lastModified() ? virtual.getPath() : fileName;
    }
}
