/*
 * Calling a() always throws a NullPointerException.
 */
package io.flutter.embedding.engine.f;

class d {
    void a() {
        throw null;
    }
}
