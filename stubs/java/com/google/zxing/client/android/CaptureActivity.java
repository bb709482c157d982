/*
 * Stand-in for the camera QR scanner activity (zxing's CaptureActivity, started with
 * "com.google.zxing.client.android.SCAN"). The camera is a device: this activity "sees" the image
 * file named by the setting scan.image and decodes it for real with the zxing core library,
 * answering RESULT_OK with SCAN_RESULT / SCAN_RESULT_FORMAT as the scanner does. With no image
 * set, or nothing readable in it, it answers RESULT_CANCELED with no data.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
    public static final String IMAGE_PROPERTY = "scan.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(IMAGE_PROPERTY, "");
        setResult(RESULT_CANCELED);
        if (!path.isEmpty()) {
            try {
                BufferedImage image = ImageIO.read(new File(path));
                int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
                setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                        .putExtra("SCAN_RESULT", result.getText())
                        .putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString()));
            } catch (Exception e) {
                System.out.println("[scanner] nothing read from " + path + ": " + e);
            }
        }
        finish();
    }
}
