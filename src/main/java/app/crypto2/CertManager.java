/*
 * Deletes, writes and reads certificate and key file pairs on the device file system, returning 0
 * or a negative status code from the delete methods and a boolean from the save and bulk-delete
 * methods. Paths are built by joining a base directory with fixed fragments from
 * ResultException.unscramble and RsaPublicKey.unmask, so the layout saveCertificate writes must
 * match what the delete methods rebuild. deleteRecursively chains collectFilePaths and
 * deleteFiles, and saveCertificate relies on CertStore to create and resolve the directory tree
 * before it writes.
 */
package app.crypto2;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class CertManager {
    public static String basePath;

    /**
     * Returns 0 only when both the certificate and the key file are deleted. A failed key delete
     * gives -3008 even if the certificate went, and a failed certificate delete followed by a
     * successful key delete leaves -3007. For example, certificate deleted and key missing sets 0
     * and then -3008. A null or empty path returns -3007 without touching the disk.
     */
    public static int deleteCertificatePath(String x) {

        int result = -3007;

        if (x != null && !x.equals("")) {

            String certDirPath = x;

            if (certDirPath.contains(ResultException.unscramble(""))) {
                certDirPath = certDirPath.replace(RsaPublicKey.unmask(""), "");

            } else if (certDirPath.contains(ResultException.unscramble(""))) {
                certDirPath = certDirPath.replace(RsaPublicKey.unmask(""), "");

            }

            // Both paths come from the unmodified argument through FileUtil, not from the trimmed
            // certDirPath.
            File mainCert = new File(FileUtil.getPrimaryPath(x));
            File mainKey = new File(FileUtil.getSecondaryPath(x));

            if (mainCert.delete()) {
                result = 0;

            }

            if (mainKey.delete()) {

            } else {
                result = -3008;

            }

            // The extra copies are removed only if present, and their delete results are ignored,
            // so they never change the returned code.
            File extraCert = new File(certDirPath + ResultException.unscramble(""));

            if (extraCert.exists()) {
                extraCert.delete();

            }

            File extraKey = new File(certDirPath + RsaPublicKey.unmask(""));

            if (extraKey.exists()) {
                extraKey.delete();

            }
            // 이 경우 상위 디렉터리는 삭제하지 않음
            if (x.contains("")) {
                return result;

            }

            File caDir = new File(certDirPath);

            if (caDir.exists()) {
                caDir.delete();
            }

        }

        return result;

    }

    /**
     * Returns 0 on success, or the code of the first step that fails: -3007 for the certificate,
     * -3008 for the key, -3009 and -3010 for the companion files.
     */
    public static int deleteCertificate(CertificateInfo cert) {
        String filePath = cert.getDisplayName();

        if (filePath.contains("")) {
            String certPath = FileUtil.getPrimaryPath(cert.getAltName());
            String keyPath = FileUtil.getSecondaryPath(cert.getFilePath());
            File certFile = new File(certPath);
            File keyFile = new File(keyPath);

            // The certificate is deleted before the key, so a -3008 result means the pair is
            // already half removed.
            if (!certFile.delete()) {
                return -3007;
            } else if (!keyFile.delete()) {
                return -3008;
            } else {
                File mainCertFile = new File(certPath.replace(ResultException.unscramble(""), RsaPublicKey.unmask("")));

                // Each companion path comes from swapping one fragment of the path. A missing
                // companion is not an error; only a failed delete of an existing one is.
                if (mainCertFile.exists() && !mainCertFile.delete()) {
                    return -3009;
                } else {
                    File keyCertFile = new File(keyPath.replace(ResultException.unscramble(""), RsaPublicKey.unmask("")));

                    if (keyCertFile.exists() && !keyCertFile.delete()) {
                        return -3010;
                    }

                    return 0;
                }
            }
        } else {
            File certFile = new File(cert.getAltName());
            File keyFile = new File(cert.getFilePath());

            if (cert.getAltName().contains(ResultException.unscramble("")) && cert.getFilePath().contains(RsaPublicKey.unmask(""))) {
                if (certFile.delete() && keyFile.delete()) {
                    return 0;
                }

                return -3008;
            } else {
                File certHome = new File(cert.getName());

                if (certFile.isDirectory() || keyFile.isDirectory()) {
                    return deleteCertificatePath(filePath);
                } else {
                    // deleteRecursively removes only the contents, so the home directory is
                    // deleted afterwards. Because && short-circuits, the directory stays if the
                    // contents step returns false.
                    return deleteRecursively(certHome) && certHome.delete() ? 0 : -3008;
                }
            }
        }
    }

    /**
     * Returns false only when an exception escapes the loop, such as a ClassCastException from a
     * non-String element. Individual delete failures are ignored, so true does not mean every file
     * is gone.
     */
    public static boolean deleteFiles(List fileList) {
        try {
            for (String path : (List<String>) fileList) {
                File file = new File(path);

                // collectFilePaths lists a folder after its content, so it is empty by now
                if (file.exists()) {
                    file.delete();
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The root directory is not in the collected list, so callers must delete it themselves.
     */
    public static boolean deleteRecursively(File rootFile) {
        LinkedList fileList = new LinkedList();
        List paths = collectFilePaths(rootFile, fileList);

        return deleteFiles(paths);
    }


    /**
     * Passes the key file path to a new FileEnvelope's decryptFileInPlace and returns its status
     * code unchanged.
     */
    public static int verifySignature(CertificateInfo info, byte passwordHash[], byte[] encryptedData) {
        String keyPath = info.getFilePath();

        FileEnvelope fe = new FileEnvelope();
        return fe.decryptFileInPlace(keyPath, passwordHash, encryptedData);
    }

    public static byte[] processBytes(CertificateInfo info, byte[] data) {
        String keyPath = info.getFilePath();

        FileEnvelope fe = new FileEnvelope();
        return fe.readFileBody(keyPath, data);
    }


    /**
     * Returns false for a null directory, or when any step throws, in which case the stack trace
     * is printed. Otherwise it returns true, although mkdirs results are never checked.
     */
    public static boolean saveCertificate(String targetDir, byte[] encryptedCert, byte[] encryptedKey, Context context) {
        if (targetDir == null) return false;

        try {
            File dir = new File(targetDir);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!targetDir.endsWith(ResultException.unscramble(""))) {
                targetDir = targetDir + RsaPublicKey.unmask("");
            }

            // isValid on the parsed certificate chooses between a two-file layout under targetDir
            // and a per-record directory resolved through CertStore.
            DeviceInfo cm = new DeviceInfo(encryptedCert);

            if (cm.isValid()) {
                // new String(byte[]) decodes with the platform default charset, so the file name
                // depends on it.
                String fileName = new String(cm.details.getImei());

                String oid = new String(cm.getOid());

                if (oid.contains(ResultException.unscramble(""))) {
                    String subDir = targetDir + RsaPublicKey.unmask("");
                    new File(subDir).mkdirs();


                    FileUtil.writeFile(targetDir + ResultException.unscramble("") + fileName + RsaPublicKey.unmask(""), encryptedCert, false);
                    FileUtil.writeFile(targetDir + ResultException.unscramble("") + fileName + RsaPublicKey.unmask(""), encryptedKey, false);

                } else {
                    String subDir = targetDir + ResultException.unscramble("");
                    new File(subDir).mkdirs();

                    FileUtil.writeFile(targetDir + RsaPublicKey.unmask("") + fileName + ResultException.unscramble(""), encryptedCert, false);
                    FileUtil.writeFile(targetDir + RsaPublicKey.unmask("") + fileName + ResultException.unscramble(""), encryptedKey, false);
                }

            } else {
                String fileName = new String(cm.details.getImei());

                String siteInfo = cm.getFormattedRecord();

                // 기본 디렉터리 구조 생성
                CertStore.ensureDirectories(targetDir, context);

                // An existing folder that CertStore.resolveCertDir finds by a case-insensitive
                // match is reused, so a later save lands beside an earlier one.
                String testPath = targetDir + "" + RsaPublicKey.unmask("") + fileName;
                String correctedPath = CertStore.resolveCertDir(testPath);

                String finalDir;
                if (correctedPath != null && new File(correctedPath).exists()) {
                    finalDir = correctedPath + ResultException.unscramble("") + siteInfo;
                } else {
                    finalDir = resolveCertPath(targetDir, fileName, siteInfo);
                }

                new File(finalDir).mkdirs();

                FileUtil.writeFile(finalDir + RsaPublicKey.unmask(""), encryptedCert, false);
                FileUtil.writeFile(finalDir + ResultException.unscramble(""), encryptedKey, false);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Walks depth-first and appends each child after the contents of any readable subdirectory, so
     * root/a/b.txt yields [root/a/b.txt, root/a] and the root itself is never added. Unreadable
     * subdirectories are listed but not entered, and a null listFiles result leaves acc unchanged.
     */
    public static List collectFilePaths(File dir, List acc) {
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.canRead()) {
                    acc = collectFilePaths(file, acc);
                }

                acc.add(file.getAbsolutePath());
            }
        }

        return acc;
    }

    /**
     * Prefers an existing folder returned by CertStore.resolveCertDir. Otherwise it builds the
     * path from the base, the file name and the record without checking the disk.
     */
    private static String resolveCertPath(String basePath, String fileName, String formattedRecord) {
        String resolvedDir = CertStore.resolveCertDir(basePath + "" + ResultException.unscramble("") + fileName);

        if (resolvedDir != null && new File(resolvedDir).exists()) {
            return resolvedDir + RsaPublicKey.unmask("") + formattedRecord;
        }

        return basePath + "" +
                ResultException.unscramble("") + fileName +
                RsaPublicKey.unmask("") + "" + ResultException.unscramble("") + formattedRecord;
    }
}
