// Stand-in for Flutter's MethodCall: a method name and its arguments, decoded from JSON as the
// engine's JSON method codec does (a JSONObject, or any other JSON value).
package io.flutter.plugin.common;

import org.json.JSONObject;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        // Other arguments give null here, while Flutter reads a Map and throws on other non-null
        // values.
        return null;
    }

    public boolean hasArgument(String key) {
        return arguments instanceof JSONObject && ((JSONObject) arguments).has(key);
    }
}
