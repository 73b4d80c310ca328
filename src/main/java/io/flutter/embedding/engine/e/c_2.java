package io.flutter.embedding.engine.e;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface c_2 {
   /**
    * data may be null, per its annotation.
    */
   void b(@NonNull String name, @Nullable byte[] data, int id);

   /**
    * data may be null here too.
    */
   void a(int id, @Nullable byte[] data);
}
