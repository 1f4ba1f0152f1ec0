package app.util;

/**
 * 由下载地址生成文件名
 */
public final class FileNames {

    /**
     * Keeps letters, digits, '.', '-' and '_' of the URL after its scheme; every other character
     * becomes '_'.
     */
    public static String sanitize(String url) {
        String name = url.replaceFirst("^[a-zA-Z]+://", "");
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
