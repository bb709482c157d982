/*
 * Builds and scans a certificate directory tree under a base directory. ensureDirectories creates
 * the fixed tree. collectCertificates lists each entry under the root, finds its certificate
 * folder case-insensitively with resolveCertDir and reads its cert/key pairs with
 * readCertDirectory. loadCertificateSlots reads the two numbered class folders with readCertFiles,
 * and loadAllCertificates joins both scans. Read failures for a single entry or file are skipped
 * instead of stopping the scan.
 */
package app.crypto2;

import android.content.Context;

import java.io.File;
import java.util.Vector;

public abstract class CertStore {
    
    /**
     * Returns an empty Vector when the root cannot be listed. An exception while resolving or
     * reading one entry is caught, so the remaining entries are still scanned, and that entry adds
     * nothing.
     */
    public static Vector collectCertificates(String baseDir, Context context) throws ResultException {
        Vector certs = new Vector();
        Vector subDirs = new Vector();
        
        // 1. 기본 디렉토리 구조 생성 확인
        ensureDirectories(baseDir, context);
        
        // 2. 루트 디렉토리의 모든 하위 항목 스캔
        String certRoot = baseDir + ParsedRecord.decodeString("") + "";
        File f = new File(certRoot);
        String[] entries = f.list();
        
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                try {
                    // 2-1. 하위 디렉토리 실제 경로 결정
                    String caRootPath = resolveCertDir(certRoot + ObfuscatedStrings.decodeString("") + entries[i]);
                    
                    // 2-2. 해당 경로의 인증서 파일들 읽기
                    Vector caList = readCertDirectory(caRootPath);
                    for (int j = 0; j < caList.size(); j++) {
                        certs.addElement(caList.elementAt(j));
                    }
                } catch (Exception e) {
                    subDirs = new Vector();
                }
            }
        }
        return certs;
    }

    /**
     * Returns a new eight-element array on each call; ensureDirectories creates one folder per
     * element under the root.
     */
    private static String[] getCaNames() {
        String[] subDirNames = new String[8];
        subDirNames[0] = "KISA";
        subDirNames[1] = "yessign";
        subDirNames[2] = "SignKorea";
        subDirNames[3] = "KICA";
        subDirNames[4] = "CrossCert";
        subDirNames[5] = "TradeSign";
        subDirNames[6] = "";
        subDirNames[7] = "INIPASS";
        return subDirNames;
    }

    /**
     * Creates only the directories that are missing and leaves existing ones untouched, so it can
     * run before every scan. The results of mkdirs are not checked, so a folder that cannot be
     * created shows up later only as an empty scan.
     */
    static void ensureDirectories(String baseDir, Context context) {
        File f = new File(baseDir + ObfuscatedStrings.decodeString("") + "");
        if (!f.exists()) {
            f.mkdirs();
        }
        
        // 창구별 디렉터리
        for (String caName : getCaNames()) {
            File folder = new File(baseDir + ParsedRecord.decodeString("") + "" + ObfuscatedStrings.decodeString("") + caName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        File backup = new File(baseDir + ParsedRecord.decodeString("") + "");
        if (!backup.exists()) {
            backup.mkdirs();
        }

        // Certificate, class1, class2 디렉터리
        File certRoot = new File(baseDir + ObfuscatedStrings.decodeString("") + "" + ParsedRecord.decodeString("") + "Certificate");
        if (!certRoot.exists()) {
            certRoot.mkdirs();
        }
        
        File classPath1 = new File(baseDir + ObfuscatedStrings.decodeString("") + "" + ParsedRecord.decodeString("") + "Certificate" + ObfuscatedStrings.decodeString("") + "class1");
        if (!classPath1.exists()) {
            classPath1.mkdirs();
        }
        File classPath2 = new File(baseDir + ParsedRecord.decodeString("") + "" + ObfuscatedStrings.decodeString("") + "Certificate" + ParsedRecord.decodeString("") + "class2");
        if (!classPath2.exists()) {
            classPath2.mkdirs();
        }
    }

    /**
     * Takes only files whose name contains the decoded marker and wraps each in a CertificateInfo
     * with the folder, the file path and a name made by swapping path fragments. A missing folder
     * gives an empty Vector. An existing folder that cannot be listed throws, and a file that
     * cannot be read or parsed is skipped.
     */
    private static Vector readCertFiles(String path) throws Exception {
        File dir = new File(path);
        Vector certs = new Vector();
        if (dir.exists()) {
            String[] files = dir.list();
            if (files == null) {
                throw new Exception();
            }
            for (String file : files) {
                if (file.indexOf(ParsedRecord.decodeString("")) != -1) {
                    String certPath = path + ObfuscatedStrings.decodeString("") + file;
                    
                    String name = certPath.replace(ParsedRecord.decodeString(""), ObfuscatedStrings.decodeString(""));
                    
                    try {
                        byte[] bytes = FileUtil.readFile(certPath);
                        CertificateInfo info = new CertificateInfo(bytes, path, certPath, name);
                        certs.addElement(info);
                    } catch (Exception e) {
                        // 읽을 수 없으면 건너뜀
                    }
                }
            }
        }
        return certs;
    }

    /**
     * Treats each entry of caPath as a folder that holds a certificate file and a key file at
     * fixed suffixes. Only the certificate is read here; the key path is handed to CertificateInfo
     * as a string. A missing path gives an empty Vector, and an entry whose certificate cannot be
     * read or parsed is skipped.
     */
    private static Vector readCertDirectory(String caPath) throws Exception {
        if (caPath == null) return null;
        File dir = new File(caPath);
        Vector certs = new Vector();
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            if (files == null) {
                throw new Exception();
            }
            for (String file : files) {
                String otherRootPath = caPath + ObfuscatedStrings.decodeString("") + file;
                
                try {
                    String certPath = otherRootPath + ParsedRecord.decodeString("");
                    String keyPath = otherRootPath + ObfuscatedStrings.decodeString("");
                    byte[] bytes = FileUtil.readFile(certPath);
                    
                    CertificateInfo info = new CertificateInfo(bytes, otherRootPath, certPath, keyPath);
                    certs.addElement(info);
                } catch (Exception e) {
                    // 읽을 수 없으면 건너뜀
                }
            }
        }
        return certs;
    }

    // --- 공개 메서드 ---

    public static Vector loadAllCertificates(String baseDir, Context context) throws ResultException {
        // Results of the root scan come first and the class folder results follow. Nothing is
        // deduplicated, and a ResultException from collectCertificates propagates.
        Vector resultList = new Vector();
        Vector tempList = new Vector();

        tempList = collectCertificates(baseDir, context);
        for (int i = 0; i < tempList.size(); i++) {
            resultList.addElement(tempList.elementAt(i));
        }

        tempList = loadCertificateSlots(baseDir, context);
        for (int i = 0; i < tempList.size(); i++) {
            resultList.addElement(tempList.elementAt(i));
        }

        return resultList;
    }

    /**
     * 현재 폴더에 보유한 인증서폴더를 확인 (Case-insensitive)
     */
    public static String resolveCertDir(String path) {
        // When several entries match while ignoring case, the last one listed wins. With no match
        // the path ending in USER is returned whether or not it exists, so the result is never
        // null.
        File dir = new File(path);
        String foundPath = null;
        
        String[] names = dir.list();
        if (names != null && names.length > 0) {
            for (String name : names) {
                if (name.equalsIgnoreCase(ParsedRecord.decodeString(""))) {
                    foundPath = dir + ObfuscatedStrings.decodeString("") + name;
                }
            }
        }
        
        if (foundPath == null) {
            // 없으면 기본 경로 반환
            foundPath = dir + ParsedRecord.decodeString("") + "USER";
        }
        return foundPath;
    }

    private static Vector loadCertificateSlots(String baseDir, Context context) {
        Vector userCertList = new Vector();
        Vector tempList = new Vector();
        
        ensureDirectories(baseDir, context);

        // Class 1, 2
        for (int i = 1; i <= 2; i++) {
            // The folder name ends in the loop number, 1 or 2, joined after a decoded separator
            // fragment.
            String classDirPath = baseDir + ParsedRecord.decodeString("") + "" + ObfuscatedStrings.decodeString("") + "Certificate" + ParsedRecord.decodeString("") + i;
            File certDir = new File(classDirPath);
            
            if (certDir.exists()) {
                try {
                    tempList = readCertFiles(classDirPath);
                    for (int j = 0; j < tempList.size(); j++) {
                        userCertList.addElement(tempList.elementAt(j));
                    }
                } catch (Exception e) {
                    // A class folder that cannot be listed adds nothing, and the other slot is
                    // still read.
                    tempList = new Vector();
                }
            }
        }
        return userCertList;
    }
}
