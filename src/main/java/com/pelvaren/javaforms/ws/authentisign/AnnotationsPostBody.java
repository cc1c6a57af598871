/*
 * Builds the JSON that places the annotations: the user and order ids as plain keys, and an array
 * made by each Annotation's own toJson, which also nests that annotation's children.
 */
package com.pelvaren.javaforms.ws.authentisign;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The body of the "annotations" call, which places the signature fields on the order's documents.
 */
public class AnnotationsPostBody implements IJsonable
{
    public String userId;
    public String authentisignId;
    public List<Annotation> annotations;

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("userId", this.userId);
        obj.put("authentisignId", this.authentisignId);
        JSONArray arr = new JSONArray();
        // A null list still gives an empty "annotations" array, so the key is never missing.
        if (this.annotations != null)
        {
            for (Annotation annotation : this.annotations)
                arr.add(annotation.toJson());
        }
        obj.put("annotations", arr);
        return obj;
    }
}
