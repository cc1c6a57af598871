package com.pelvaren.javaforms.ws.docusign;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A document of an envelope: a PDF file on disk.
 */
public class Document {
    /**
     * Sent as the document ID, both as the SOAP ID element and as the multipart documentid.
     */
    private int id;
    private String name;
    private String fileName;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Writes the file's bytes to the stream. */
    public void writeBytes(OutputStream os) throws IOException {
        // Reads the whole file on each call and leaves the stream open. A null file name throws
        // NullPointerException.
        Files.copy(Paths.get(fileName), os);
    }
}
