// Stand-in for the Flutter engine: no Dart VM and no renderer, only the Dart executor that the
// channels talk through.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * This stub starts nothing, while Flutter's engine loads its native runtime.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
