// Stand-in for Flutter's PluginRegistry: only the listener for permission results.
package io.flutter.plugin.common

interface PluginRegistry {
    interface RequestPermissionsResultListener {
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    }
}
