package me.jahnen.libaums.core.fs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/** Stand-in for libaums (see UsbMassStorageDevice): reads a file of the drive. */
public class UsbFileInputStream extends FileInputStream {
    public UsbFileInputStream(UsbFile file) throws FileNotFoundException {
        super(file.file);
    }
}
