/*
 * Runs TaskDispatcher under Robolectric and checks what run does for each kind: saving a captured
 * image, serving secure storage calls, posting a callable's result to the main looper, registering
 * a class, saving to the gallery, and replaying lifecycle steps. Answers records every reply as
 * text, so the tests compare strings. image builds an Image whose single plane wraps the given
 * bytes and logs each close.
 */
package app.task.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import capture.ImageSaver;
import channel.ChannelCall;
import channel.MethodResult;
import gallery.ImageGallery;
import lifecycle.LifecycleTarget;
import registry.ClassRegistry;
import registry.Registration;
import securestorage.SecureStorageHandler;
import state.LifecycleState;
import work.MessageSender;

@RunWith(RobolectricTestRunner.class)
public class ChannelTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records every answer as text. */
    static final class Answers implements MethodResult {
        final List<String> calls = new ArrayList<>();

        public void success(Object result) { calls.add("success " + result); }
        public void error(String code, String message, Object details) { calls.add("error " + code + " " + message + " " + details); }
        public void notImplemented() { calls.add("notImplemented"); }

        /**
         * Only the latest answer; it throws IndexOutOfBoundsException if nothing was answered.
         */
        String last() { return calls.get(calls.size() - 1); }
    }

    /**
     * Only the plane buffer and close matter here; every other getter returns 0.
     */
    static Image image(byte[] bytes, List<String> events) {
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return 0; }
            public int getPixelStride() { return 0; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
        return new Image() {
            public int getFormat() { return 0; }
            public int getWidth() { return 0; }
            public int getHeight() { return 0; }
            public long getTimestamp() { return 0; }
            public int getScalingMode() { return 0; }
            public int getTransform() { return 0; }
            public Plane[] getPlanes() { return new Plane[] {plane}; }
            public void close() { events.add("closed"); }
        };
    }

    @Test
    public void savesCapturedImage() throws Exception {
        CameraPlugin plugin = new CameraPlugin();
        Answers answers = new Answers();
        plugin.pendingResult = answers;
        List<String> events = new ArrayList<>();
        File file = new File(context.getCacheDir(), "shot.jpg");
        // Kind 0 writes the plane bytes to the file and answers with its absolute path.
        new TaskDispatcher(image(new byte[] {1, 2, 3}, events), file, new ImageSaver(plugin), 0).run();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals("success " + file.getAbsolutePath(), answers.last());

        // A path under a regular file cannot be created, so the save answers IOError with null
        // details, and both images are closed either way.
        new TaskDispatcher(image(new byte[] {1}, events), new File(file, "no/dir.jpg"), new ImageSaver(plugin), 0).run();
        assertEquals("error IOError Failed saving image null", answers.last());
        assertEquals(List.of("closed", "closed"), events);
    }

    /**
     * Builds a call whose options name the vault preferences and set resetOnError, adds key-value
     * pairs taken from alternating arguments, and runs kind 2 with a fresh recorder.
     */
    Answers secure(SecureStorageHandler handler, String method, Object... pairs) {
        Map<String, Object> arguments = new HashMap<>();
        Map<String, Object> options = new HashMap<>(Map.of("sharedPreferencesName", "vault", "resetOnError", "true"));
        arguments.put("options", options);
        // pairs must have even length, or the last key reads past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            arguments.put((String) pairs[i], pairs[i + 1]);
        }
        Answers answers = new Answers();
        new TaskDispatcher(new ChannelCall(method, arguments), answers, handler, 2).run();
        return answers;
    }

    @Test
    public void secureStorageCalls() {
        SecureStorageHandler handler = new SecureStorageHandler(context);
        SharedPreferences vault = context.getSharedPreferences("vault", Context.MODE_PRIVATE);
        // Write answers null, and the stored text differs from the plain value because no
        // encryptedSharedPreferences option is set.
        assertEquals("success null", secure(handler, "write", "key", "pin", "value", "1234").last());
        assertNotEquals("1234", vault.getString("secure_storage_pin", null));
        assertEquals("success 1234", secure(handler, "read", "key", "pin").last());
        // readAll strips the secure_storage_ prefix from each key.
        assertEquals("success {pin=1234}", secure(handler, "readAll").last());
        assertEquals("success true", secure(handler, "containsKey", "key", "pin").last());
        secure(handler, "delete", "key", "pin");
        assertEquals("success false", secure(handler, "containsKey", "key", "pin").last());
        // Reading a deleted key answers null rather than failing.
        assertEquals("success null", secure(handler, "read", "key", "pin").last());
        // A write without a value answers an error whose code, message and details are all null.
        assertEquals("error null null null", secure(handler, "write", "key", "pin").last());
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", secure(handler, "rename").last());

        secure(handler, "write", "key", "a", "value", "1");
        // deleteAll removes the values and the storage key entry, leaving only the two algorithm
        // names.
        secure(handler, "deleteAll");
        assertEquals(Map.of("FlutterSecureSAlgorithmKey", "AES", "FlutterSecureSAlgorithmStorage", "AES_GCM_NoPadding"), vault.getAll());

        // A value that does not decrypt fails the read, and resetOnError wipes the storage.
        vault.edit().putString("secure_storage_bad", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA").apply();
        // The read answers the reset notice as a success, not an error.
        assertEquals("success Data has been reset", secure(handler, "read", "key", "bad").last());
        // Only the count is checked here, not which two entries remain.
        assertEquals(2, vault.getAll().size());
    }

    @Test
    public void postsCallableResult() {
        List<Object> sent = new ArrayList<>();
        // Records each message together with whether it arrived on the main looper.
        MessageSender sender = message -> sent.add(message + " on " + (Looper.myLooper() == Looper.getMainLooper()));
        Handler handler = new Handler(Looper.getMainLooper());
        // Kind 12 calls the callable and posts its result through the handler; a callable that
        // throws posts null.
        new TaskDispatcher((Callable<Object>) () -> "done", sender, handler, 12).run();
        new TaskDispatcher((Callable<Object>) () -> { throw new Exception(); }, sender, handler, 12).run();
        // Nothing arrives until the main looper is idled, so both results are posted, not sent
        // inline.
        assertEquals(List.of(), sent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("done on true", "null on true"), sent);
    }

    @Test
    public void registersClass() {
        ClassRegistry registry = new ClassRegistry();
        Registration registration = new Registration("camera", CameraPlugin.class);
        Answers answers = new Answers();
        // Kind 13 registers under the name and answers success with null exactly once.
        new TaskDispatcher(registration, answers, registry, 13).run();
        assertEquals(registration, registry.registrations.get("camera"));
        assertEquals(List.of("success null"), answers.calls);
    }

    @Test
    public void savesToGallery() {
        ImageGallery gallery = new ImageGallery(context, new byte[] {9}, "cat.png", "Pets");
        Answers answers = new Answers();
        // Kind 14 saves the image and answers true; with toAlbum, the album name becomes the
        // folder under Pictures.
        new TaskDispatcher(answers, new ChannelCall("saveImage", Map.of("toAlbum", true)), gallery, 14).run();
        assertEquals(List.of("success true"), answers.calls);
        assertEquals("Pictures/Pets", shadowOf(context.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // Without toAlbum, the run throws NullPointerException instead of answering.
        assertThrows(NullPointerException.class,
                () -> new TaskDispatcher(answers, new ChannelCall("saveImage", Map.of()), gallery, 14).run());
    }

    @Test
    public void replaysLifecycle() {
        List<String> steps = new ArrayList<>();
        // Records each callback, including the saved string that onCreate receives.
        LifecycleTarget target = new LifecycleTarget() {
            public void onCreate(Bundle saved) { steps.add("create " + (saved == null ? null : saved.getString("k"))); }
            public void onStart() { steps.add("start"); }
            public void onResume() { steps.add("resume"); }
            public void onStop() { steps.add("stop"); }
            public void onDestroy() { steps.add("destroy"); }
        };
        LifecycleState state = new LifecycleState();
        Bundle inner = new Bundle();
        inner.putString("k", "v");
        state.savedState = new Bundle();
        // This target's saved state sits under the key passed to the dispatcher, fragment.
        state.savedState.putBundle("fragment", inner);
        state.state = 5;
        // State 5 replays every step from create to destroy, in order.
        new TaskDispatcher(target, "fragment", state, 99).run();
        assertEquals(List.of("create v", "start", "resume", "stop", "destroy"), steps);

        steps.clear();
        // State 2 stops after start, and with no saved Bundle onCreate receives null.
        state.state = 2;
        state.savedState = null;
        new TaskDispatcher(target, "fragment", state, 99).run();
        assertEquals(List.of("create null", "start"), steps);
    }
}
