package me.jahnen.libaums.core.partition;

import me.jahnen.libaums.core.fs.FileSystem;

/** Stand-in for libaums (see UsbMassStorageDevice): a drive's partition and its file system. */
public class Partition {
    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
