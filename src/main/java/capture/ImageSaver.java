/*
 * Completes the owning plugin's pending channel call once an image is saved. If pendingResult is
 * null at that point, onImageSaved throws a NullPointerException.
 */
package capture;

import app.task.dispatch.CameraPlugin;

/**
 * Saves a captured image for the plugin that asked for it.
 */
public class ImageSaver {
    public final CameraPlugin owner;

    public ImageSaver(CameraPlugin owner) {
        this.owner = owner;
    }

    // The pending call is answered with the saved file's path.
    public void onImageSaved(String path) {
        owner.pendingResult.success(path);
    }
}
