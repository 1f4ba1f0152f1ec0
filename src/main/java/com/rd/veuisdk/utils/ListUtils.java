/*
 * Compares two lists element by element, treating null like an empty list.
 */
package com.rd.veuisdk.utils;

import java.util.List;

/**
 * 列表的比较
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * 两个列表的元素逐个相等(equals)；null与空列表相等
     */
    public static <T> boolean isEquals(List<T> list1, List<T> list2) {
        // A null list counts as size 0, so null equals empty but not a non-empty list.
        int size1 = list1 == null ? 0 : list1.size();
        int size2 = list2 == null ? 0 : list2.size();
        if (size1 != size2) {
            return false;
        }
        for (int i = 0; i < size1; i++) {
            T item = list1.get(i);
            // A null element matches only null; otherwise list1's element decides through its
            // equals.
            if (item == null ? list2.get(i) != null : !item.equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }
}
