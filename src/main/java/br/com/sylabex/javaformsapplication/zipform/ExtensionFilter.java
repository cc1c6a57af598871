package br.com.sylabex.javaformsapplication.zipform;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for the files that end with one of the given extensions (".xzfx", …).
 * Folders always pass, so that the user can move through them.
 */
public class ExtensionFilter extends FileFilter {

    private final String _strDescription;
    private final String[] _extensions;

    public ExtensionFilter(String description, String extension) {
        this(description, new String[] { extension });
    }

    public ExtensionFilter(String description, String[] extensions) {
        _strDescription = description;
        _extensions = extensions.clone(); // callers reuse their array for the next filter
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        for (String ext : _extensions)
            if (name.endsWith(ext))
                return true;
        return false;
    }

    @Override
    public String getDescription() {
        return _strDescription;
    }
}
