/*
 * Saves an in-memory image to shared storage through MediaStore. saveImage first inserts a row
 * naming the file and its folder, then writes the bytes to the returned Uri. It returns true only
 * when both steps succeed.
 */
package gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An encoded image waiting to be saved to the device's gallery.
 */
public final class ImageGallery {
    public static final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public final Context context;
    public final byte[] image;
    public final String name;
    public final String album;

    public ImageGallery(Context context, byte[] image, String name, String album) {
        this.context = context;
        this.image = image;
        this.name = name;
        this.album = album;
    }

    // The image goes to Pictures, or to the album folder inside it when asked.
    public Boolean saveImage(boolean toAlbum) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The MIME type is always PNG, whatever the bytes contain.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // With album Travel the folder is Pictures/Travel. RELATIVE_PATH is an Android 10 (API 29)
        // column.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, toAlbum ? Environment.DIRECTORY_PICTURES + "/" + album : Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(contentUri, values);
        // A null Uri means the insert failed, so nothing is written.
        if (uri == null) {
            return false;
        }
        // try-with-resources closes the stream on both paths. An IOException from opening or
        // writing returns false.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(image);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
