package br.com.sylabex.javaformsapplication.zipform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The net sheet defaults of one side of a deal: its cost items with their default amounts, kept in a
 * .cst file of "item=amount" lines. The association's defaults come with the profile into the zipForm
 * folder; the user's own, once he has saved them, are kept in his folder and read first.
 */
public class NetSheetDefaultsManager
{
    public final LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
    private final String _strFileName;

    protected NetSheetDefaultsManager(String fileName)
    {
        _strFileName = fileName;
    }

    public void load() throws IOException
    {
        // Clearing first means a missing file leaves no items, not the ones from the last load.
        items.clear();
        File file = new File(MainPanel._strUserPath, _strFileName);
        // The user's saved copy wins; the association's copy in the zipForm folder is only read
        // when the user has none.
        if (!file.isFile())
            file = new File(MainPanel._strZipForm, _strFileName);
        if (!file.isFile())
            return;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            int eq = line.indexOf('=');
            // Lines without '=' or with nothing before it are skipped. A repeated item keeps its
            // first place but takes the later amount.
            if (eq > 0)
                items.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public void save() throws IOException
    {
        ArrayList<String> lines = new ArrayList<String>();
        for (Map.Entry<String, String> item : items.entrySet())
            lines.add(item.getKey() + "=" + item.getValue());
        // Always writes to the user's folder, so the next load reads this copy rather than the
        // association's.
        Files.write(new File(MainPanel._strUserPath, _strFileName).toPath(), lines, StandardCharsets.UTF_8);
    }
}
