package com.pelvaren.javaforms.ws.authentisign;

import java.nio.file.Paths;
import java.util.Base64;

import org.json.simple.JSONObject;

/**
 * A document sent with an Authentisign order; its content goes base64 encoded.
 */
public class SigningDocument
{
    public String name;
    public String fileName; // the local file the content was read from
    public String fileType;
    public byte[] content;

    @SuppressWarnings("unchecked")
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("name", this.name);
        // Only the last path element is sent, so /tmp/out/report.pdf gives report.pdf.
        obj.put("fileName", this.fileName == null ? null : Paths.get(this.fileName).getFileName().toString());
        obj.put("fileType", this.fileType);
        // Missing content stays null, not an empty string.
        obj.put("content", this.content == null ? null : Base64.getEncoder().encodeToString(this.content));
        return obj;
    }
}
