/*
 * Forwards each message and token pair to Logger: copyFile at debug level, renameFile at error,
 * deleteFile at info and moveFile at warn.
 */
package com.rd.vecore.ae;

import com.rd.xpk.editor.util.Logger;

/**
 * 转发到编辑器日志输出
 */
public class EditorBridge {
    public static void copyFile(String info, String token) {
        Logger.debug(info, token);
    }

    public static void renameFile(String info, String token) {
        Logger.error(info, token);
    }

    public static void deleteFile(String info, String token) {
        Logger.info(info, token);
    }

    public static void moveFile(String info, String token) {
        Logger.warn(info, token);
    }
}
