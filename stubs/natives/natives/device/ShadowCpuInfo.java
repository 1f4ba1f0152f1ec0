/*
 * Stand-in for the device's "getprop ro.product.cpu.abilist" under Robolectric, which has no
 * getprop command: CpuInfo's ABI probe is answered from the ABIs of Robolectric's device
 * (Build.SUPPORTED_ABIS), as the command answers on a device, so the result does not depend on
 * the host's /proc/cpuinfo.
 */
package natives.device;

import android.os.Build;
import android.text.TextUtils;

import app.device.CpuInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(CpuInfo.class)
public class ShadowCpuInfo {

    /** As the probe reads the command's line: arm when it names arm, else x86 when it names x86. */
    @Implementation
    protected static boolean detectCpuAbi() {
        String abis = TextUtils.join(",", Build.SUPPORTED_ABIS).toLowerCase();
        boolean arm = abis.contains("arm");
        boolean x86 = !arm && abis.contains("x86");
        ReflectionHelpers.setStaticField(CpuInfo.class, "arm", arm);
        ReflectionHelpers.setStaticField(CpuInfo.class, "x86", x86);
        return arm || x86;
    }
}
