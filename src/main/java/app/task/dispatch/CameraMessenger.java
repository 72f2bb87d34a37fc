/*
 * Reports a camera error to a waiting channel call, passing the code and message through unchanged
 * with no details.
 */
package app.task.dispatch;

import channel.MethodResult;

/**
 * Sends the camera plugin's errors back over the channel.
 */
public class CameraMessenger {
    public void sendError(MethodResult result, String code, String message) {
        result.error(code, message, null);
    }
}
