// Stand-in for the Mono runtime's IGCUserPeer: a Java peer that keeps references for managed code.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
