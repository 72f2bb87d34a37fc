/*
 * Wraps a camera capture session state callback so it travels as one value.
 */
package camera

import android.hardware.camera2.CameraCaptureSession

class SessionCallbacks(val callback: CameraCaptureSession.StateCallback)
