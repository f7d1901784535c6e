/*
 * Callback with one no-argument method, didLoad, for signalling that loading finished.
 */
package au.org.braverel.callbacks;

public interface FragmentLoadedCallback {
    public abstract void didLoad();
}
