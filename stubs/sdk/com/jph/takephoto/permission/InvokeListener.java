// Stand-in for the TakePhoto library's InvokeListener: asked before each pick call runs.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    /** Answers WAIT to hold the call until a permission is granted. */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
