package com.jalrorix.tv;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A TV has no touch screen, so it is never in touch mode: its framework's config_defaultInTouchMode is false.
 * Robolectric's framework resources have it true, and a view that asks for the focus before it is in a window
 * (a screen that builds its layout, then adds it) would be refused as if in touch mode. Tests of the remote's
 * focus run with this shadow (@Config(shadows = ShadowTvResources.class)).
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {

    private static int defaultInTouchMode;

    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (defaultInTouchMode == 0) {
            defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        }
        if (id == defaultInTouchMode) {
            return false;
        }
        return reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
