/*
 * A plain holder. ImageSaver answers pendingResult with the saved path, so pendingResult must be
 * set before a save finishes.
 */
package app.task.dispatch;

import channel.MethodResult;

/**
 * The camera plugin's side of a capture: the call that waits for the picture and the messenger
 * that reports errors to it.
 */
public class CameraPlugin {
    public final CameraMessenger messenger = new CameraMessenger();
    public MethodResult pendingResult;
}
