/*
 * with creates a fresh encoder, requestSize sets the box, and encodeFile does the work. encodeFile
 * throws FileNotFoundException for a missing path or for a file that does not decode to a bitmap.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

// turns a picture file into Base64 text (JPEG, scaled down to fit the requested size)
public class ImageBase64 {
    /**
     * A zero or negative side turns scaling off. The box only ever shrinks a picture, never
     * enlarges it.
     */
    private int width = 0, height = 0;

    public static ImageBase64 with(Context context) {
        return new ImageBase64();
    }

    public ImageBase64 requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public String encodeFile(String path) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            // One factor for both sides keeps the shape. A 300x200 picture in a 128x128 box gives
            // min(0.427, 0.64) = 0.427, so it becomes 128x85 after rounding. max(1, ...) keeps a
            // very thin picture at least one pixel across.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
