/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not rebuilt here). It carries
 * the channels of one engine with no codec: values pass as Java objects. Standing in for the Dart
 * side, it sends a method call to a named channel and gives its Reply, listens on a named event
 * channel, and records all that Java sends to Dart (invokeMethod calls and events).
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final List<ToDart> sent = new ArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    void toDart(String channel, String method, Object value) {
        sent.add(new ToDart(channel, method, value));
    }

    public boolean hasEventChannel(String channel) {
        return streamHandlers.get(channel) != null;
    }

    /** Dart's side of a method call; like the engine, a handler's exception becomes an error reply. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            if (!reply.answered()) {
                reply.error("error", e.toString(), null);
            }
        }
        return reply;
    }

    /** Dart starts listening; the events that follow are recorded with the channel's name. */
    public void listen(String channel, Object arguments) {
        streamHandlers.get(channel).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                toDart(channel, null, event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                toDart(channel, "error", errorCode + ": " + errorMessage);
            }

            @Override
            public void endOfStream() {
                toDart(channel, "endOfStream", null);
            }
        });
    }

    /** All that Java has sent to Dart so far, in order. */
    public List<ToDart> sentToDart() {
        return sent;
    }

    /** An invokeMethod call (method set) or an event (method null) that reached Dart. */
    public static final class ToDart {
        public final String channel;
        public final String method;
        public final Object value;

        ToDart(String channel, String method, Object value) {
            this.channel = channel;
            this.method = method;
            this.value = value;
        }

        @Override
        public String toString() {
            return (method == null ? "event " + channel : "invokeMethod " + channel + " " + method) + " " + value;
        }
    }

    /** The answer to one call: success, error, not implemented, or none yet. A second answer throws, as in the engine. */
    public static final class Reply implements MethodChannel.Result {
        public enum State { NONE, SUCCESS, ERROR, NOT_IMPLEMENTED }

        public State state = State.NONE;
        public Object value;
        public String errorCode;
        public String errorMessage;

        boolean answered() {
            return state != State.NONE;
        }

        private void answer(State state) {
            if (answered()) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.state = state;
        }

        @Override
        public void success(Object result) {
            answer(State.SUCCESS);
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer(State.ERROR);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            value = errorDetails;
        }

        @Override
        public void notImplemented() {
            answer(State.NOT_IMPLEMENTED);
        }

        @Override
        public String toString() {
            switch (state) {
                case SUCCESS:
                    return "success " + value;
                case ERROR:
                    return "error " + errorCode + " " + errorMessage;
                case NOT_IMPLEMENTED:
                    return "not implemented";
                default:
                    return "no reply";
            }
        }
    }
}
