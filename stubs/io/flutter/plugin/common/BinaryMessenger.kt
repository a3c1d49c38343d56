// Stand-in for Flutter's BinaryMessenger: calls from the Dart side reach the handler set on the
// channel of the same name, without the engine's byte encoding. A handler that throws is answered
// with an error, as the engine does, and the app goes on.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * The Dart side's call on [channel]. Returns false when no handler is set there.
     */
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result): Boolean {
        val handler = handlers[channel] ?: return false
        try {
            handler.onMethodCall(call, result)
        } catch (e: RuntimeException) {
            result.error("error", e.message, android.util.Log.getStackTraceString(e))
        }
        return true
    }
}
