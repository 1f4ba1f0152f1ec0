/*
 * Checks the running device against built-in brand/model tables, and optional remote lists when
 * set, to decide support and a compatibility level. Each check scans its table with matchesDevice
 * and stops at the first match. A remote list is read only when no built-in entry matched.
 */
package app.device;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Decides device support from the build brand, model and hardware strings, all upper-cased
 * before matching.
 */
public final class DeviceFilter {
	private static ArrayList<String> remoteBlockedDevices;
	private static ArrayList<String> remoteSamsungDevices;

	private static String[][] blockedDevices = {
			{"HUAWEI", "HUAWEI P6"},
			{"HUAWEI", "NEXUS"},
            {"HUAWEI", "ALE"},
            {"HUAWEI", "EVA"},
            {"HUAWEI", "VIE"},
            {"HUAWEI", "LON-AL"},
            {"HUAWEI", "MHA-AL"},

            {"HONOR", "STF"},
            {"HONOR", "DUK"},
            {"HONOR", "KNT"},
            {"HONOR", "H60"},
            {"HONOR", "FRD"},
            {"HONOR", "PRA"},

            {"HUAWEI", "MT"},
			{"HUAWEI", "NXT"}
	};

	private static String[][] samsungDevices = {
            {"SAMSUNG", "N7100"}
    };

    /**
     * Brand must equal entry[0] exactly, while the model only needs to contain entry[1], so
     * {HUAWEI, EVA} also matches model EVA-ABC. Callers pass upper-cased values. A null entry
     * never matches.
     */
    public static boolean matchesDevice(String[] device, String brand, String model) {
		return null != device && (device[0].equals(brand) && model.contains(device[1]));
	}

	public static boolean isSupportedDevice() {
		String hardware = Build.HARDWARE.toUpperCase(Locale.ROOT);
		// Any hardware name containing HI is rejected before the tables are read, whatever the
		// brand.
		if(!TextUtils.isEmpty(hardware) && hardware.contains("HI"))
			return false;

		boolean result = true;
		String brand = Build.BRAND.toUpperCase(Locale.ROOT);
		String model = Build.MODEL.toUpperCase(Locale.ROOT);

		if(null != blockedDevices) {
			String[] device = null;
			int len = blockedDevices.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (matchesDevice(blockedDevices[i], brand, model)) {
						result = false;
						break;
					}
				}

				// Each remote entry is split with the regex and tested like a built-in pair. An
				// exception during the split is swallowed, and a null pair never matches.
				if(result && null != remoteBlockedDevices) {
					len = remoteBlockedDevices.size();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							try {
								device = remoteBlockedDevices.get(i).split("^!___.^");
							} catch (Exception e) {
							}

							if (matchesDevice(device, brand, model)) {
								result = false;
								break;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Gives 1 when brand and model hit the Samsung table or remote list (for example SAMSUNG with
	 * model XX-N7100), and 2 otherwise.
	 */
	public static int getCompatLevel() {
		return isSamsungAllowed() ? 2 : 1;
	}

	private static boolean isSamsungAllowed() {
		boolean result = true;
		String brand = Build.BRAND.toUpperCase(Locale.ROOT);
		String model = Build.MODEL.toUpperCase(Locale.ROOT);

		// An empty brand or model counts as allowed, so getCompatLevel returns 2 without reading
		// any list.
		if(TextUtils.isEmpty(model) || TextUtils.isEmpty(brand))
			return result;

		if(null != samsungDevices) {
			String[] device = null;
			int len = samsungDevices.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (matchesDevice(samsungDevices[i], brand, model)) {
						result = false;
						break;
					}
				}

				if(result && null != remoteSamsungDevices) {
					len = remoteSamsungDevices.size();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							try {
								device = remoteSamsungDevices.get(i).split("^!___.^");
							} catch (Exception e) {
							}

							if (matchesDevice(device, brand, model)) {
								result = false;
								break;
							}
						}
					}
				}
			}
		}

		return result;
	}

}
