package app.nativeloader;

import crypto.rsa.StringResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    public static void closeInput(FileInputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutput(FileOutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unzip(String zipFilePath, String destDir) {
        File dir = new File(destDir);
        try {
            checkInside(dir, destDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        try {
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(new StringBuilder().insert(0, destDir).append(File.separator).append(fileName).toString());
                try {
                    checkInside(newFile, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // entries that resolve outside the target directory are skipped
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                File parent = new File(newFile.getParent());
                try {
                    checkInside(parent, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parent.mkdirs();
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                while (true) {
                    int len = zis.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                fos.close();
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Throws if the canonical path of file is neither the canonical path of dir nor a path below it.
    private static void checkInside(File file, String dir) throws Exception {
        String canonicalDestinationPath = new File(dir).getCanonicalPath();
        String canonicalPath = file.getCanonicalPath();
        String prefix = canonicalDestinationPath.endsWith(File.separator)
                ? canonicalDestinationPath
                : canonicalDestinationPath + File.separator;
        if (!canonicalPath.equals(canonicalDestinationPath) && !canonicalPath.startsWith(prefix)) {
            throw new Exception(String.format(StringResolver.decode(""), canonicalDestinationPath));
        }
    }

    // Writes the content of every file entry of the archive to the same file named entryName.
    public static void unzipEntry(String zipFilePath, String destDir, String entryName) {
        File dir = new File(destDir);
        try {
            checkInside(dir, destDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        try {
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                File newFile = new File(new StringBuilder().insert(0, destDir).append(File.separator).append(entryName).toString());
                try {
                    checkInside(newFile, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // a target that resolves outside the target directory is not written
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                File parent = new File(newFile.getParent());
                try {
                    checkInside(parent, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parent.mkdirs();
                if (ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                while (true) {
                    int len = zis.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                fos.close();
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
