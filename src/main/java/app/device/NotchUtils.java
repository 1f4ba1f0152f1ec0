/*
 * Detects a display cutout by asking vendor-specific sources in turn. Each source is wrapped so
 * that a missing class, method or feature yields a negative answer instead of an exception.
 * hasNotch joins them with short-circuit OR in this order: the Xiaomi property, Huawei reflection,
 * the Oppo feature flag, Vivo reflection, then getNotchInfo. Reflection failures are logged
 * through Logger under the DeviceUtils tag.
 */
package app.device;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * The Xiaomi operand is true only on Xiaomi builds whose ro.miui.notch reads 1. Elsewhere it
     * yields 0 without reflection and the later checks run.
     */
    public static boolean hasNotch(Activity act){

        // 判断是否为小米，可通过反射调用系统类，判断是否有刘海屏/打孔屏
        return getSystemPropertyInt("ro.miui.notch",act) == 1
                || hasHuaweiNotch(act)
                || hasOppoNotch(act)
                || hasVivoNotch(act)
                || getNotchInfo(act)!=null;
    }

    public static boolean hasOppoNotch(Context context){
        return context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Calls the static FtFeature.isFeatureSupport through the context's class loader; the class
     * object passed as receiver is ignored for a static call. Any failure, including Errors caught
     * by the final Throwable clause, leaves false. The specific catches must come before Exception
     * because Java rejects a subclass catch placed after its superclass.
     */
    public static boolean hasVivoNotch(Context context){
        boolean  ret=false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            ret = (boolean) ftFeature
                    .getMethod("isFeatureSupport", int.class)
                    .invoke(ftFeature, 0x00000020);
        } catch(ClassNotFoundException e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtVivo:ClassNotFoundException:" + e);
        } catch(NoSuchMethodException e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtVivo:NoSuchMethodException:" + e);
        } catch(Exception e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtVivo:Exception:" + e);
        }catch (Throwable throwable) {

        }
        return ret;
    }

    /**
     * Reads an integer system property through SystemProperties.getInt(key, 0) by reflection. An
     * unset property, a reflection failure and a non-Xiaomi device all give 0. The activity
     * supplies only the class loader.
     */
    public static int getSystemPropertyInt(String key, Activity act)
    {
        int ret = 0;
        if(isXiaomi()) {
            try {
                ClassLoader classLoader = act.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");

                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = { String.class ,int.class };
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);

                //参数
                Object[] params = { new String(key) ,new Integer(0)};
                // getInt is static, so the Class receiver is ignored, and the boxed Integer result
                // is unboxed into ret.
                ret = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                Logger.logInfo("DeviceUtils","isXiaomi: ClassNotFoundException:"+e);
            } catch (NoSuchMethodException e) {
                Logger.logInfo("DeviceUtils","isXiaomi:NoSuchMethodException:"+e);
            } catch (IllegalAccessException e) {
                Logger.logInfo("DeviceUtils","isXiaomi:IllegalAccessException:"+e);
            } catch (IllegalArgumentException e) {
                Logger.logInfo("DeviceUtils","isXiaomi:IllegalArgumentException:"+e);
            } catch (InvocationTargetException e) {
                Logger.logInfo("DeviceUtils","isXiaomi:InvocationTargetException:"+e);
            }
        }
        return ret;
    }

    /**
     * Invokes the static no-argument hasNotchInScreen by reflection. A null Boolean would fail
     * unboxing, which the Exception clause catches, so any result other than true gives false.
     */
    public static boolean hasHuaweiNotch(Context context){
        boolean  ret=false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtHuawei:ClassNotFoundException "+ e);
        } catch (NoSuchMethodException e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtHuawei:NoSuchMethodException "+ e);
        } catch (Exception e) {
            Logger.logInfo( "DeviceUtils", "hasNotchAtHuawei:Exception "+ e);
        }
        catch (Throwable throwable) {

        }
        return ret ;
    }

    /**
     * Exact, case-sensitive comparison: XIAOMI or a null manufacturer gives false.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * Returns null for every activity, so hasNotch's last operand is false.
     */
    public static Object getNotchInfo(Activity act){
        return null ;
    }
}
