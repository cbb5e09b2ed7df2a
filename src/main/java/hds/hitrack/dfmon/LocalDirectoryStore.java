package hds.hitrack.dfmon;

import java.io.File;

/**
 * A device whose data the monitor fetches into a directory of its own below the FileStore
 * directory (the NAS, HDI, equipment and report-downloader devices).
 */
abstract class LocalDirectoryStore extends Device {

    /** The device's two addresses; fields 12 and 13 hold their DataStore addresses. */
    protected HostIpEntry primaryAddress;
    protected HostIpEntry secondaryAddress;

    protected LocalDirectoryStore(char typeCode) {
        super(typeCode);
        // The poll timing the poll group schedules each device by (as FibreDevice and DfDevice).
        currentStatus = new FieldTable();
    }

    @Override
    HostIpEntry getPort(int number) {
        // Any number other than 1 or 2 is treated as 1.
        if (number != 2) {
            if (primaryAddress == null) {
                primaryAddress = (HostIpEntry) DataStore.getRecordAt(fields[12].getMaxLength());
            }
            return primaryAddress;
        }
        if (secondaryAddress == null) {
            secondaryAddress = (HostIpEntry) DataStore.getRecordAt(fields[13].getMaxLength());
        }
        return secondaryAddress;
    }

    /**
     * Set the second address from the device form: blank deletes it, an existing entry is edited
     * in place.
     */
    void setDirectory(String name) {
        String text = name == null ? "" : name.trim();
        getPort(2);
        if (text.length() < 1) {
            if (secondaryAddress != null) {
                secondaryAddress.markDeleted();
            }
            secondaryAddress = null;
            ((LongField) fields[13]).setValue(0L);
            DataStore.writeRecord(this);
        } else if (secondaryAddress != null) {
            secondaryAddress.setIpAddress(text);
        } else {
            secondaryAddress = new HostIpEntry(text, 1);
            ((LongField) fields[13]).setValue(secondaryAddress.getAddress());
            DataStore.writeRecord(this);
        }
    }

    /** A serial number for a device whose real one is not known yet. */
    static synchronized String newSerial() {
        long now = System.currentTimeMillis();
        if (now <= lastSerial) {
            now = lastSerial + 1;
        }
        lastSerial = now;
        return Long.toString(now, 36).toUpperCase();
    }

    private static long lastSerial = 0;

    /** The directory that holds this device's files; null when it keeps none. */
    String getDirectoryName() {
        return null;
    }

    /** Poll the device for the file store poller that took it from the queue. */
    protected abstract boolean accepts(FileStoreDevice dataSink);

    /** The first device that keeps a local directory, or null. */
    static LocalDirectoryStore findStatic() {
        Device dev = Device.findStatic();
        while (dev != null && !(dev instanceof LocalDirectoryStore)) {
            dev = dev.self();
        }
        return (LocalDirectoryStore) dev;
    }

    /** The next device after this one that keeps a local directory, or null. */
    LocalDirectoryStore nextDevice() {
        Device dev = self();
        while (dev != null && !(dev instanceof LocalDirectoryStore)) {
            dev = dev.self();
        }
        return (LocalDirectoryStore) dev;
    }

    /** Delete a file, or a directory with all it holds. */
    static boolean deleteRecursive(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                deleteRecursive(f);
            }
        }
        return file.delete();
    }

    /**
     * Housekeeping: in each FileStore family directory that holds a device's directory, delete the
     * directories that no device owns any more.
     */
    static void cleanFileStore() {
        File store = new File(FileStoreDevice.fileStoreDir).getAbsoluteFile();
        java.util.Set<File> owned = new java.util.HashSet<File>();
        java.util.Set<File> families = new java.util.HashSet<File>();
        for (LocalDirectoryStore dev = findStatic(); dev != null; dev = dev.nextDevice()) {
            String name = dev.getDirectoryName();
            if (name == null) {
                continue;
            }
            File dir = new File(name).getAbsoluteFile();
            owned.add(dir);
            if (dir.getParentFile() != null && store.equals(dir.getParentFile().getParentFile())) {
                families.add(dir.getParentFile());
            }
        }
        for (File family : families) {
            File[] dirs = family.listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++) {
                if (dirs[i].isDirectory() && !owned.contains(dirs[i].getAbsoluteFile())) {
                    Logger.log(12126, "Delete unused FileStore directory " + dirs[i] + " ? " + deleteRecursive(dirs[i]));
                }
            }
        }
    }
}
