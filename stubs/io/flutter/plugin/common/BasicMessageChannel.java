// Stand-in for Flutter's BasicMessageChannel: send encodes the message and hands it to the Dart
// executor, which keeps what reaches the Dart side.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class BasicMessageChannel<T> {
    private final DartExecutor messenger;
    private final String name;
    private final StringCodec codec;

    public BasicMessageChannel(DartExecutor messenger, String name, StringCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        // Only String messages work here, while Flutter's channel takes any MessageCodec.
        messenger.send(name, codec.encodeMessage((String) message));
    }
}
