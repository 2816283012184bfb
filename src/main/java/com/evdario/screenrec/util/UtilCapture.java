package com.evdario.screenrec.util;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

public class UtilCapture {

    @Nullable
    public static Bitmap getBitmap(Image image) {
        Bitmap bitmap = null;
        try {
            int format = image.getFormat();
            int w = image.getWidth();
            int h = image.getHeight();
            // Other formats are only logged. The copy below still proceeds.
            if (format != PixelFormat.RGBA_8888) {
                UtilError.log("Unsupported image format.");
            }
            Image.Plane plane = image.getPlanes()[0];
			
            ByteBuffer buffer = plane.getBuffer();
            // row width in pixels, including padding
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
			
            // The bitmap is as wide as the padded row so the whole buffer fits. For example, row
            // stride 4352 and pixel stride 4 give rowWidth 1088 for a 1080-wide image.
            bitmap = Bitmap.createBitmap(rowWidth, h, Bitmap.Config.ARGB_8888);
            buffer.position(0);
            bitmap.copyPixelsFromBuffer(buffer);
            // Rewinds the buffer for any later reader.
            buffer.position(0);
            if (w < rowWidth) {
                // Crops the padding columns.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
            }
        }
        catch (Exception e) {
            // Unsupported on the device?
            UtilError.log(e);
            // Null on any failure, including bitmap creation.
            bitmap = null;
        }
        return bitmap;
    }

}
