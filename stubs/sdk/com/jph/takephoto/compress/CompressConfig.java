// Stand-in for the TakePhoto library's CompressConfig: how a picked picture is compressed.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {

    private final LubanOptions lubanOptions;
    private boolean reserveRaw = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    /** True keeps the uncompressed file; false deletes it once the compressed one is written. */
    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }
}
