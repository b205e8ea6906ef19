/*
 * Pairs a File with a selected flag so a list can track which files are checked. Both can be
 * changed through the setters, with no validation.
 */
package com.hl.mromrs.model;

import java.io.File;

/**
 * 文件选择
 */

public class FileSelection {
    public FileSelection(boolean selected, File file) {
        this.selected = selected;
        this.file = file;
    }

    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
