// Stand-in for Flutter's BinaryMessenger: calls from the Dart side reach the handler set on the
// channel of the same name, without the engine's byte encoding.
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
        handler.onMethodCall(call, result)
        return true
    }
}
