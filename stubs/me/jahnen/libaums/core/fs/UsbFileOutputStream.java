package me.jahnen.libaums.core.fs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** Stand-in for libaums (see UsbMassStorageDevice): writes a file of the drive. */
public class UsbFileOutputStream extends FileOutputStream {
    public UsbFileOutputStream(UsbFile file) throws FileNotFoundException {
        super(file.file);
    }
}
