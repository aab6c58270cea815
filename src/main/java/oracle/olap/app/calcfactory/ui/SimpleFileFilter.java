/*
 * Stores the extension once with a leading dot and in lower case, then lower-cases each file name
 * in accept, so the test on names is a plain suffix check.
 */
package oracle.olap.app.calcfactory.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one extension, in any case.
 */
class SimpleFileFilter extends FileFilter {
    private final String description;
    private final String extension;

    SimpleFileFilter(String description, String extension) {
        this.description = description;
        // The dot is added and the case folded here, so "XML" becomes ".xml": it matches "a.Xml"
        // but not "axml".
        this.extension = "." + extension.toLowerCase();
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
    }

    public String getDescription() {
        return description;
    }
}
