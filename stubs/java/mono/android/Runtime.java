// Stand-in for the Mono runtime's Runtime. The runtime would bind a peer's native methods to
// managed code here; the stand-in's native library binds them by their JNI names instead.
package mono.android;

public final class Runtime {
    private Runtime() {
    }

    public static void register(String managedType, Class<?> nativeClass, String methods) {
    }
}
