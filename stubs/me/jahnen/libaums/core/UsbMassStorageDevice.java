package me.jahnen.libaums.core;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.partition.Partition;

/**
 * Stand-in for libaums (not served; a USB drive is a device): the mass-storage devices of
 * UsbManager's device list, each with one partition whose file system is a folder on this machine.
 * The folder is named by the system property {@code libaums.drive.<device name>}, else it is
 * {@code <java.io.tmpdir>/usb-drives/<device name>}.
 */
public class UsbMassStorageDevice {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private List<Partition> partitions;

    private UsbMassStorageDevice(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    /** The attached devices of the mass-storage class, by device class or by one of their interfaces. */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            boolean massStorage = device.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                massStorage |= device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE;
            }
            if (massStorage) devices.add(new UsbMassStorageDevice(usbManager, device));
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /** Opens the drive; it needs the user's permission for the device, as the real library does. */
    public void init() throws IOException {
        if (!usbManager.hasPermission(usbDevice)) {
            throw new IOException("no permission for " + usbDevice.getDeviceName());
        }
        String name = usbDevice.getDeviceName();
        File root = new File(System.getProperty("libaums.drive." + name,
                new File(System.getProperty("java.io.tmpdir"), "usb-drives/" + name.replace('/', '_')).getPath()));
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("cannot open drive folder " + root);
        }
        partitions = Collections.singletonList(new Partition(new FileSystem(root)));
    }

    public List<Partition> getPartitions() {
        return partitions;
    }

    public void close() {
        partitions = null;
    }
}
