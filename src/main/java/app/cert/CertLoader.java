/*
 * Finds signing certificates stored as signCert.der files under the NPKI folder of external
 * storage and wraps each file's bytes in a CertificateInfo together with its folder path.
 * loadAllCerts and loadAllCertsWithFallback both require mounted storage and create the NPKI
 * folder if it is absent. They then walk each NPKI/<entry>/USER directory through loadCertsFrom,
 * which treats every child of a USER folder as one certificate folder. The fallback variant probes
 * NPKI/yessign/user/<name>/USER paths only when the NPKI root listing is null or empty, and it
 * logs rather than throws errors raised after the mount check.
 */
package app.cert;

import app.crash.DebugLog;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.crypto2.CertificateInfo;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;

public abstract class CertLoader
{
  private static void ensureNpkiDir()
  {
    File localFile = new File(npkiRoot());
    ensureDir(localFile);
  }

  /**
   * Reads <folder>/signCert.der directly; unlike loadCertsFrom, read or parse failures propagate
   * to the caller instead of being logged.
   */
  public static CertificateInfo loadCert(String paramString)
    throws IOException, ResultException
  {
    byte[] arrayOfByte = FileUtil.readFile(paramString + "/signCert.der");
    return new CertificateInfo(arrayOfByte, paramString);
  }

  /**
   * Throws when the storage state is anything other than mounted. Otherwise it concatenates, in
   * File.list order, the certificates found under every NPKI/<entry>/USER folder. An entry without
   * a USER folder adds nothing, and an empty NPKI folder yields an empty list.
   */
  public static ArrayList loadAllCerts()
    throws Exception
  {
    ArrayList localArrayList1;
    if (!Environment.getExternalStorageState().equals("mounted"))
      throw new Exception("sdcard 인식 불가");
    ensureNpkiDir();
    ArrayList localArrayList2 = new ArrayList();
    localArrayList1 = new ArrayList();
    String str1 = npkiRoot();
    File localFile = new File(str1);
    int i = 0;
    String[] arrayOfString = localFile.list();
    if (arrayOfString != null)
    {
      int k = arrayOfString.length;
      if (k > 0)
      {
        String str2 = npkiRoot();
        while (i < k)
        {
          String str3 = str2 + "/" + arrayOfString[i] + "/USER";
          localArrayList1 = loadCertsFrom(str3);
          int n = 0;
          while (n < localArrayList1.size())
          {
            CertificateInfo localCertificateInfo = (CertificateInfo)localArrayList1.get(n);
            localArrayList2.add(localCertificateInfo);
            n++;
          }
          i++;
        }
      }
    }
    return localArrayList2;
  }

  /**
   * Uses the same mount check and NPKI scan as loadAllCerts, but exceptions raised inside the scan
   * are logged and whatever was collected up to that point is returned.
   */
  public static ArrayList loadAllCertsWithFallback(Context paramContext)
    throws Exception
  {
    String str1 = "unmounted";
    if (!Environment.getExternalStorageState().equals("mounted"))
      throw new Exception("sdcard 인식 불가");
    ensureNpkiDir();
    ArrayList localArrayList1 = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    File localFile1 = new File(npkiRoot());
    int i = 0;
    try
    {
      String[] arrayOfString1 = localFile1.list();
      if (arrayOfString1 != null)
      {
        int m = arrayOfString1.length;
        if (m > 0)
        {
          int n = arrayOfString1.length;
          int i1 = 0;
          while (i1 < n)
          {
            String str6 = npkiRoot() + "/" + arrayOfString1[i1] + "/USER";
            localArrayList2 = loadCertsFrom(str6);
            // i is still 0 here, so every certificate from this USER folder is copied.
            int i3 = i;
            while (i3 < localArrayList2.size())
            {
              CertificateInfo localCertificateInfo2 = (CertificateInfo)localArrayList2.get(i3);
              localArrayList1.add(localCertificateInfo2);
              i3++;
            }
            i1++;
          }
          // Returns as soon as the NPKI root lists at least one entry, even if no certificate was
          // found under it, so the yessign paths below are skipped in that case.
          return localArrayList1;
        }
      }
      // nothing under /sdcard/NPKI: try the yessign user folders named after the storage root entries
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        File localFile2 = Environment.getExternalStorageDirectory();
        str1 = localFile2.getAbsolutePath();
      }
      File localFile3 = new File(str1);
      String[] arrayOfString2 = localFile3.list();
      if (arrayOfString2 != null)
      {
        int j = arrayOfString2.length;
        if (j > 0)
        {
          int k = arrayOfString2.length;
          int i4 = 0;
          while (i4 < k)
          {
            // For example, a storage root entry named Download gives
            // NPKI/yessign/user/Download/USER.
            String str2 = npkiRoot() + "/yessign/user/" + arrayOfString2[i4] + "/USER";
            ArrayList localArrayList3 = loadCertsFrom(str2);
            int i6 = i;
            while (i6 < localArrayList3.size())
            {
              CertificateInfo localCertificateInfo1 = (CertificateInfo)localArrayList3.get(i6);
              localArrayList1.add(localCertificateInfo1);
              i6++;
            }
            i4++;
          }
        }
      }
    }
    catch (Exception localException)
    {
      String str3 = localException.getMessage();
      DebugLog.logDebug(str3);
    }
    return localArrayList1;
  }

  // NPKI folder on the external storage root the platform reports (the /sdcard of a device)
  private static String npkiRoot()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + "/NPKI";
  }

  /**
   * mkdirs also creates missing parents; its result is not checked, so the callers' later listing
   * is what shows whether the folder exists.
   */
  private static void ensureDir(File paramFile)
  {
    boolean bool = paramFile.isDirectory();
    if (!bool)
      paramFile.mkdirs();
  }

  /**
   * Returns an empty list when the path does not exist. Otherwise each child is treated as a
   * certificate folder, and a child whose signCert.der cannot be read or parsed is logged and
   * skipped, so the remaining children are still loaded.
   */
  public static ArrayList loadCertsFrom(String paramString)
  {
    int i = 0;
    File localFile = new File(paramString);
    ArrayList localArrayList = new ArrayList();
    boolean bool = localFile.exists();
    if (bool)
    {
      String[] arrayOfString = localFile.list();
      int j = arrayOfString.length;
      while (i < j)
      {
        String str1 = paramString + "/" + arrayOfString[i];
        try
        {
          byte[] arrayOfByte = FileUtil.readFile(str1 + "/signCert.der");
          CertificateInfo localCertificateInfo = new CertificateInfo(arrayOfByte, str1);
          localArrayList.add(localCertificateInfo);
        }
        catch (Exception localException)
        {
          String str2 = localException.getMessage();
          String str3 = "CertLoader ArrayList Exception : " + str2;
          DebugLog.logDebug(str3);
        }
        i++;
      }
    }
    return localArrayList;
  }
}
