package me.jahnen.libaums.core.fs;

import java.io.File;
import java.io.IOException;

/** Stand-in for libaums (see UsbMassStorageDevice): a file or directory on the drive's folder. */
public class UsbFile {
    final File file;

    UsbFile(File file) {
        this.file = file;
    }

    /** The file of that path below this directory, or null when there is none. */
    public UsbFile search(String path) {
        File found = new File(file, path);
        return found.exists() ? new UsbFile(found) : null;
    }

    /** A new empty file in this directory. */
    public UsbFile createFile(String name) throws IOException {
        File created = new File(file, name);
        if (!created.createNewFile()) {
            throw new IOException("Item already exists: " + created);
        }
        return new UsbFile(created);
    }

    public long getLength() {
        return file.length();
    }

    public void close() {
    }
}
