/*
 * Works out whether the CPU is ARM or x86 and stores the answer in two static flags that the
 * getters read back, so detectCpu must run before they mean anything. detectCpu first asks getprop
 * for the supported ABI list. Only when that names neither family does it parse /proc/cpuinfo into
 * key/value pairs and match vendor strings. Both flags start false and are assigned only inside
 * the two detection methods. Detection then reads a core count from the runtime or, on older
 * releases, by counting cpuN entries under sysfs.
 */
package app.device;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class CpuInfo {

    private static boolean arm = false;
    private static boolean x86 = false;

    /**
     * Counts entries of /sys/devices/system/cpu named cpu plus a digit, so cpu0 to cpu7 give 8,
     * while cpufreq and cpuidle fail the digit test at index 3. A null listing (unreadable path)
     * or an empty one gives 1.
     */
    private static int countCpuCores() {
        File dir = new File("/sys/devices/system/cpu/");

        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.equals(".") && !name.equals("..") && dir.isDirectory() && name.startsWith("cpu") && (name.charAt(3) >= '0' && name.charAt(3) <= '9');
            }
        });

        if(null != files && files.length > 0) {
            return files.length;
        }

        return 1;
    }


    public static boolean getArm() {
        return arm;
    }

    public static boolean hasArmOrX86() {
        return (getArm() || getX86());
    }




    public static boolean getX86() {
        return x86;
    }


    /**
     * The /proc/cpuinfo parse runs only when detectCpuAbi returns false, which happens on no
     * output, an IOException, or an ABI list naming neither arm nor x86.
     */
    public static void detectCpu() {
        if(!detectCpuAbi()) {
            File file = new File("/proc/cpuinfo");
            Hashtable<String, String> seglist = new Hashtable<String, String>();
            try {
                InputStream inputstream = new FileInputStream(file);
                if (null != inputstream) {
                    InputStreamReader inputreader = new InputStreamReader(inputstream);
                    BufferedReader buffreader = new BufferedReader(inputreader);

                    String line = "";
                    String[] tmparr = null;
                    // Each line is split at colons and kept only if it has a value part. For
                    // example, "model name\t: Intel..." stores key "model name" with value "
                    // Intel..." (leading space kept, anything after a further colon dropped).
                    // Repeated keys keep the last value seen.
                    while ((line = buffreader.readLine()) != null) {
                        tmparr = line.split(":");
                        if (tmparr.length > 1) {
                            String key = tmparr[0].trim().replace("\t", "");
                            String val = tmparr[1];

                            seglist.put(key, val);
                        }
                    }
                    inputstream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Keys are case-sensitive. A missing one of the two becomes an empty string so the
            // contains tests cannot throw.
            if(seglist.containsKey("Processor") || seglist.containsKey("model name")) {
                String data = seglist.get("Processor");
                if(null == data)
                    data = "";

                String data2 = seglist.get("model name");
                if(null == data2)
                    data2 = "";

                arm = data.contains("ARM") || data.contains("AA") || data2.contains("ARM") || data2.contains("AA");

                if(arm && seglist.containsKey("CPU architecture")) {
                    int armArchitecture = 0;
                    try {
                        // A non-numeric value is logged and leaves 0. A value of 7 or more drops
                        // to 6 when the Processor text contains (v6l).
                        armArchitecture = Integer.parseInt(seglist.get("CPU architecture").trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(armArchitecture >= 7) {
                        if(data.contains("(v6l)"))
                            armArchitecture = 6;

                    }
                }
            }

            // A non-empty vendor_id decides alone (x86 only if it contains intel, any case); flags
            // with sse count only when vendor_id is missing or empty. Neither key leaves x86 as it
            // was.
            if(seglist.containsKey("flags") || seglist.containsKey("vendor_id")) {
                String modelVal = seglist.get("vendor_id");
                if(!TextUtils.isEmpty(modelVal)) {
                    modelVal = modelVal.toLowerCase();
                    x86 = modelVal.contains("intel");
                } else {
                    modelVal = seglist.get("flags");
                    if(!TextUtils.isEmpty(modelVal)) {
                        x86 = modelVal.toLowerCase().contains("sse");
                    }
                }
            }

            seglist.clear();

        }

        int numCores = 0;
        // API 17 (JELLY_BEAN_MR1) and later use availableProcessors; earlier releases count sysfs
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            numCores = Runtime.getRuntime().availableProcessors();
        } else {
            numCores = countCpuCores();
        }

    }



    /**
     * Lower-cases the first output line of getprop. For example, arm64-v8a,armeabi-v7a sets arm
     * and leaves x86 untouched, while x86_64,x86 sets arm false and x86 true. Empty output or an
     * IOException returns false.
     */
    private static boolean detectCpuAbi() {
        boolean result = false;
        try {
            Process pp = Runtime.getRuntime().exec("getprop ro.product.cpu.abilist");

            InputStream stream = pp.getInputStream();
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            String value = bufferedReader.readLine();
            if(!TextUtils.isEmpty(value)) {
                value = value.toLowerCase();
                arm = value.contains("arm");
                if(arm) {
                    value.contains("v7");
                    value.contains("v8");
                } else {
                    x86 = value.contains("x86");
                }

                result = arm || x86;
            }

            stream.close();
            bufferedReader.close();
            pp.destroy();
        } catch (IOException e) {
            return false;
        }

        return result;
    }

}
