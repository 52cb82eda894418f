package com.selderix.platformSDK.print.paint;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image bytes from script: base64 text or a file path.
 */
public class PictureTool {

    public static byte[] base64ToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static byte[] getImageBytesByPath(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
