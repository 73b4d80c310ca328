// Stand-in for Flutter's StringCodec: messages travel as UTF-8 bytes.
package io.flutter.plugin.common;

import java.nio.charset.StandardCharsets;

public final class StringCodec {
    public static final StringCodec INSTANCE = new StringCodec();

    public byte[] encodeMessage(String message) {
        return message == null ? null : message.getBytes(StandardCharsets.UTF_8);
    }
}
