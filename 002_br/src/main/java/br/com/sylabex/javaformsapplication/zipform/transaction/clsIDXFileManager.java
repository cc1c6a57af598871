package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import java.util.ArrayList;

// Reads the index (.idx) files of the old desktop version into clsIDXFileStruct entries
public class clsIDXFileManager {

    public ArrayList<Reportable> IDXFile = new ArrayList<Reportable>();

    public void loadFile(String idxFileName, String pathToVirtualStore) {
        throw new UnsupportedOperationException("missing: [old-import]");
    }
}
