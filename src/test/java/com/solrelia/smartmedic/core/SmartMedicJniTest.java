package com.solrelia.smartmedic.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class SmartMedicJniTest {
    // an engine set up with a scan listener hands each detection to its event listener
    @Test
    public void detectionReachesTheEventListener() {
        List<String> found = new ArrayList<>();
        SmartMedicJni jni = new SmartMedicJni(null, new SmartMedicJni.EventListener() {
            public void onEvent(int signatureId, String path) {
                found.add(signatureId + " " + path);
            }

            public void onRootEvent(int type, String reason) {
            }
        }, (SmartMedicJni.ScanListener) null);

        jni.callbackEvent(SmartMedicJni.CB_FILE_END, 2, "/sdcard/app.apk");

        assertEquals(Arrays.asList("2 /sdcard/app.apk"), found);
    }

    // a cancel reaches the engine while the scan still holds the engine lock
    @Test(timeout = 10000)
    public void cancelDoesNotWaitForTheScan() throws Exception {
        CountDownLatch scanning = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        Thread scan = new Thread(() -> {
            // checkAll holds the lock like this for the whole native scan
            SmartMedicJni.jniLock.lock();
            try {
                scanning.countDown();
                cancelled.await();
            } catch (InterruptedException e) {
            } finally {
                SmartMedicJni.jniLock.unlock();
            }
        });
        scan.setDaemon(true);
        scan.start();
        scanning.await();

        new SmartMedicJni(null, null, (SmartMedicJni.ScanListener) null).cancelCheck();
        cancelled.countDown();
        scan.join();
    }
}
