package com.valvano.device;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Device stand-in for the examples and tests: a device looks up "@type/name" as it looks up "type/name"
 * (Resources.getIdentifier), which Robolectric's resource table does not; this passes such a name on without its '@'.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAtNameAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name.startsWith("@") ? name.substring(1) : name,
                defType, defPackage);
    }
}
