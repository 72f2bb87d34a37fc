package messaging;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services messaging side: keeps each request and acknowledges it.
 */
public final class MessagingService {
    public final List<PushTask> received = new ArrayList<>();

    public synchronized Bundle deliver(PushTask request) {
        received.add(request);
        Bundle reply = new Bundle();
        reply.putInt("ack", request.id);
        return reply;
    }
}
