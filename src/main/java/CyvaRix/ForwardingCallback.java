/*
 * Implements DataCallback by passing only the position and count of each data callback to a
 * ProgressTarget. The data bytes, the text and every other callback are ignored.
 */
package CyvaRix;

class ForwardingCallback implements DataCallback
{
    ProgressTarget target;
    
    public ForwardingCallback(final ProgressTarget target) {
        this.target = target;
    }
    
    @Override
    public void onData(final byte[] data, final String text, final long position, final int count) {
        // A null target turns each data callback into a no-op instead of a NullPointerException.
        if (this.target == null) {
            return;
        }
        this.target.reportProgress(position, count);
    }
    
    @Override
    public void onNames(final String[] names, final boolean[] flags) {
    }
    
    @Override
    public void onColumn(final String name, final int index, final int size, final String type, final boolean[] flags) {
    }
    
    @Override
    public void onFlags(final int code, final boolean[] flags) {
    }
    
    @Override
    public void onCount(final int count) {
    }
}
