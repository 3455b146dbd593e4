// Stand-in for the Mono runtime's TypeManager. The runtime would make the managed object behind a
// Java peer; the stand-in's native library keeps its state itself, so nothing is made here.
package mono.android;

public final class TypeManager {
    private TypeManager() {
    }

    public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
    }
}
