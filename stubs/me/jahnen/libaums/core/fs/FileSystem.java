package me.jahnen.libaums.core.fs;

import java.io.File;

/** Stand-in for libaums (see UsbMassStorageDevice): a partition's file system, a folder on this machine. */
public class FileSystem {
    private static final int CHUNK_SIZE = 32 * 1024;
    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root);
    }

    /** The size of the blocks the drive reads and writes. */
    public int getChunkSize() {
        return CHUNK_SIZE;
    }
}
