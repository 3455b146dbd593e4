// Stand-in for Flutter's BinaryMessenger, which joins the platform side to the app's Dart side.
// Here a caller acts as the Dart side: send() hands a method call to the channel's handler and
// returns its Reply, and callsToDart() gives the calls the platform side sent on a channel.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new ConcurrentHashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void receiveInDart(String channel, MethodCall call) {
        List<MethodCall> calls = callsToDart.computeIfAbsent(channel, name -> new ArrayList<>());
        synchronized (calls) {
            calls.add(call);
        }
    }

    public MethodChannel.MethodCallHandler handler(String channel) {
        return handlers.get(channel);
    }

    /** Sends a call from the Dart side; a channel with no handler answers not implemented. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    public List<MethodCall> callsToDart(String channel) {
        List<MethodCall> calls = callsToDart.getOrDefault(channel, new ArrayList<>());
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The answer to a call from the Dart side; done once the handler answered, on answeredOn. */
    public static final class Reply implements MethodChannel.Result {
        public volatile Thread answeredOn;
        public volatile boolean done;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;

        @Override
        public void success(Object result) {
            value = result;
            answer();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            answer();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answer();
        }

        private void answer() {
            answeredOn = Thread.currentThread();
            done = true;
        }
    }
}
