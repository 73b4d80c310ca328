package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implementations must accept a null payload both for messages from Dart and for replies.
 */
public interface PlatformMessageHandler {
   /**
    * message may be null, per its annotation.
    */
   void handleMessageFromDart(@NonNull String channel, @Nullable byte[] message, int replyId);

   /**
    * reply may be null here too.
    */
   void handlePlatformMessageResponse(int replyId, @Nullable byte[] reply);
}
