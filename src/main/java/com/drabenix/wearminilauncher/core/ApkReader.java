/*
 * Opens and extracts zip archives such as APK files using java.util.zip. load only checks that the
 * file opens as a zip: it returns a boolean and prints the stack trace when opening fails. unPack
 * copies each entry whose resolved path stays under the target directory, creating parent
 * directories as it goes, and lets IOExceptions reach the caller.
 */
package com.drabenix.wearminilauncher.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkReader {
    private String filename;

    public ApkReader(String filename) {
        this.filename = filename;
    }

    /**
     * Only opening the archive can fail here. Any IOException, including ZipException, yields
     * false.
     */
    public boolean load() {
        try {
            /* open the zip file */
            ZipFile zipfile = new ZipFile(new File(filename),
                    ZipFile.OPEN_READ);
            /* get the zip entry */
            ZipEntry zipentry = zipfile.getEntry("");
            zipfile.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * If apkFile does not exist, the method returns without doing anything or throwing.
     */
    public static void unPack(String apkFile, String path) throws IOException {
        File workDirFile = null;
        File packageFile = new File(apkFile);
        if (packageFile.exists()) {
            File tempDir = new File(path);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // The trailing separator makes the prefix check require a whole directory name. For
            // example, a base of /data/out/ does not match /data/outside/x.
            String canonicalBase = tempDir.getCanonicalPath() + File.separator;
            ZipFile zipFile = new ZipFile(apkFile);
            for (Enumeration entries = zipFile.entries(); entries
                    .hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // skip entries that would be written outside the target directory
                if (!new File(path + "/" + entry.getName()).getCanonicalPath().startsWith(canonicalBase)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    String dir = path + "/" + entry.getName();
                    workDirFile = new File(dir);
                    workDirFile.mkdirs();
                    continue;
                }
                String fileName = path + "/" + entry.getName();
                File f = new File(fileName);
                // Zip files need not list a directory entry before the files inside it, so parent
                // directories are created here as well.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                entry.getSize();
                InputStream i = zipFile.getInputStream(entry);
                FileOutputStream fs = new FileOutputStream(fileName);

                byte[] buf = new byte[1024];
                int readLen = 0;
                long sumLen = 0;
                // Copies the entry in 1024-byte chunks until read() returns -1 at the end of the
                // entry.
                while ((readLen = i.read(buf)) != -1) {
                    fs.write(buf, 0, readLen);
                    sumLen += readLen;
                }
                fs.close();
                i.close();
            }
            zipFile.close();
        }
    }
}
