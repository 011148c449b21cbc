package com.evrilix.spaceflight.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows (no @Implementation methods) that replace Robolectric's legacy fakes
 * ShadowTabActivity, ShadowActivityGroup, ShadowTabHost and ShadowTabHost.ShadowTabSpec, so the
 * framework's own TabActivity/TabHost/LocalActivityManager code runs; plus two fixes. Test code only,
 * listed in src/test/resources/robolectric.properties ("shadows=...$Host,...") for every test: a
 * per-class @Config(shadows=...) swaps Activity's shadow mid-JVM and then fails with ClassCastException
 * (ShadowActivity -> Parent) for FragmentActivity subclasses once another test ran in the same sandbox.
 */
public final class RealTabShadows {
    @Implements(TabHost.class) public static class Host extends ShadowViewGroup { }
    @Implements(TabHost.TabSpec.class) public static class Spec { }
    @Implements(ActivityGroup.class) public static class Group extends Parent { }
    @Implements(TabActivity.class) public static class Tabs extends Group { }

    /** ShadowActivity.getParent() returns only what shadowOf(a).setParent() set: fall back to the real mParent. */
    @Implements(Activity.class)
    public static class Parent extends ShadowActivity {
        @Implementation @Override protected Activity getParent() {
            Activity p = super.getParent();
            return p != null ? p : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /** SDK 35 ActivityThread.performLaunchActivity asks this with mSystemContext, which is null under Robolectric. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
    }
}
