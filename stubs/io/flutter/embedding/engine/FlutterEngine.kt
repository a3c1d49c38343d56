// Stand-in for Flutter's FlutterEngine: it holds only the Dart executor and its messenger.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
