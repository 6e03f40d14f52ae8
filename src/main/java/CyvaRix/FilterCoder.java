package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.tukaani.xz.DeltaOptions;
import org.tukaani.xz.FilterOptions;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.X86Options;

// 7-Zip filters: BCJ x86 (03030103) and Delta (03, property = distance - 1).
class FilterCoder extends StreamCoder {
    private final boolean delta;

    public FilterCoder(boolean encode, VersionInfo method) {
        super(method.methodId, encode);
        delta = method.methodId == 3L;
    }

    private FilterOptions options() throws IOException {
        if (!delta) {
            return new X86Options();
        }
        return new DeltaOptions(properties.length > 0 ? (properties[0] & 0xFF) + 1 : 1);
    }

    @Override
    protected OutputStream encoder(OutputStream out) throws IOException {
        FilterOptions options = options();
        properties = delta ? new byte[] {(byte) (((DeltaOptions) options).getDistance() - 1)} : properties;
        return options.getOutputStream(new FinishableWrapperOutputStream(out));
    }

    @Override
    protected InputStream decoder(InputStream in) throws IOException {
        return options().getInputStream(in);
    }
}
