package com.pelvaren.javaforms.ws.authentisign;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A field placed on a document of an Authentisign order: a signature or initials,
 * with the date and other fields that belong to it as children.
 */
public class Annotation
{
    public String type = "";         // "" for a field type that Authentisign does not take
    public String documentId;
    public String participantId;
    public int pageNumber;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean required;
    public String groupName;          // radio buttons: the group
    public int groupId;
    public List<Annotation> children = new ArrayList<Annotation>();

    /**
     * @param docMap   the service's document ids, by the field's document index
     * @param parMap   the service's participant ids, by role
     * @param radioMap the group ids given so far, by radio group name
     */
    public static Annotation fromSignInfo(SignInfo si, String[] docMap, Map<String, String> parMap,
                                          Map<String, Integer> radioMap)
    {
        int doc = si.getDocumentID();
        // A document index outside docMap gives a null documentId, not an exception.
        Annotation annotation = fromField(si, (doc >= 0 && doc < docMap.length) ? docMap[doc] : null, si.getPageNumber(),
                parMap, radioMap);
        for (SignField child : si.getChildren())
        {
            // Inactive children are left out of the order.
            if (!child.isActive())
                continue;
            // a child is on its signature's page, so on the same document and page of the sent PDF
            Annotation childAnnotation = fromField(child, annotation.documentId, annotation.pageNumber, parMap, radioMap);
            // Children of a type Authentisign does not take are dropped; the parent is kept
            // whatever its type.
            if (childAnnotation.type.length() > 0)
                annotation.children.add(childAnnotation);
        }
        return annotation;
    }

    private static Annotation fromField(SignField field, String documentId, int pageNumber, Map<String, String> parMap,
                                        Map<String, Integer> radioMap)
    {
        Annotation annotation = new Annotation();
        annotation.type = toType(field.getType());
        annotation.documentId = documentId;
        // Null when no participant exists for the role.
        annotation.participantId = parMap.get(field.getRole());
        annotation.pageNumber = pageNumber;
        Rectangle bounds = field.getRawBounds();
        annotation.x = bounds.x;
        annotation.y = bounds.y;
        annotation.width = bounds.width;
        annotation.height = bounds.height;
        // An optional field is never required, even if the field itself is.
        annotation.required = field.isRequired() && !field.isOptional();
        String group = field.getRadioGroupName();
        // Only radio buttons with a group get groupName; others keep null, which toJson reads to
        // leave the group out.
        if ("RadioButton".equals(annotation.type) && group != null)
        {
            Integer id = radioMap.get(group);
            if (id == null)
            {
                // Group ids run 1, 2, 3 in the order groups are first met across all fields
                // sharing the map; groups A, B, A give 1, 2, 1.
                id = radioMap.size() + 1;
                radioMap.put(group, id);
            }
            annotation.groupName = group;
            annotation.groupId = id;
        }
        return annotation;
    }

    // the Authentisign annotation type of a signature field type
    private static String toType(String fieldType)
    {
        if (fieldType == null)
            return "";
        // Matched without regard to case: "Date" and "DATE" both give DateSigned.
        switch (fieldType.toLowerCase())
        {
            case "signature":
                return "Signature";
            case "initials":
                return "Initials";
            case "date":
                return "DateSigned";
            case "name":
                return "FullName";
            case "company":
                return "Company";
            case "title":
                return "Title";
            case "text":
            // Time fields are sent as plain text.
            case "time":
                return "Text";
            case "checkbox":
                return "Checkbox";
            case "radiobutton":
                return "RadioButton";
            default:
                return "";
        }
    }

    @SuppressWarnings("unchecked")
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("type", this.type);
        obj.put("documentId", this.documentId);
        obj.put("participantId", this.participantId);
        obj.put("pageNumber", this.pageNumber);
        obj.put("x", this.x);
        obj.put("y", this.y);
        obj.put("width", this.width);
        obj.put("height", this.height);
        obj.put("required", this.required);
        // groupId is written only with its name, so other fields carry neither.
        if (this.groupName != null)
        {
            obj.put("groupName", this.groupName);
            obj.put("groupId", this.groupId);
        }
        // children is always written, as an empty array when there are none.
        JSONArray arr = new JSONArray();
        for (Annotation child : this.children)
            arr.add(child.toJson());
        obj.put("children", arr);
        return obj;
    }
}
