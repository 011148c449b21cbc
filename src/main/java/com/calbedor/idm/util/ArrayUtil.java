/*
 * Static helpers for arrays and raw Lists: a membership test, a clipped sub-array copy, list
 * difference, merge, intersection and joining into a string. No method keeps state, and list
 * comparisons go through contains, so they rely on the elements' equals. Only merge changes a
 * caller's list; the others build new results.
 */
package com.calbedor.idm.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayUtil {

    /**
     * Returns true at the first element equal to anElement; a null array gives false.
     */
    public static <T> boolean contain(T[] anArray, T anElement) {
        boolean found = false;
        if (anArray != null) {
            for (int i = 0; i < anArray.length; i++) {
                if (anArray[i].equals(anElement)) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * A null array gives null, and a startPos at or past the end gives an empty array.
     */
    public static Object[] subArray(Object[] aArray, int startPos, int maxResult) {
        Object[] dest;
        if (aArray == null) {
            dest = null;
        } else if (startPos >= aArray.length) {
            dest = new Object[0];
        } else {
            // clip the length so the copy does not run past the end of the array
            if (startPos + maxResult > aArray.length) {
                // For example, length 5, startPos 3 and maxResult 4 clip to 2, copying indexes 3
                // and 4.
                maxResult = aArray.length - startPos;
            }
            dest = new Object[maxResult];
            System.arraycopy(aArray, startPos, dest, 0, maxResult);
        }
        return dest;
    }

    /**
     * Keeps, in newList order, every item of newList that oldList lacks; repeats in newList are
     * all kept.
     */
    public static List getDiffList(List newList, List oldList) {
        List diffList = new ArrayList();
        Iterator iter = newList.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            if (!oldList.contains(item)) {
                diffList.add(item);
            }
        }
        return diffList;
    }

    /**
     * Appends to firstList itself, not a copy; with removeRepeat, items already present, including
     * repeats within secondList, are skipped. A null firstList becomes a new list, and a null
     * secondList returns firstList unchanged.
     */
    public static List merge(List firstList, List secondList, boolean removeRepeat) {
        if (firstList == null && secondList == null) {
            firstList = null;
        } else if (secondList != null) {
            if (firstList == null) {
                firstList = new ArrayList();
            }
            Iterator iter = secondList.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (removeRepeat && firstList.contains(obj)) {
                    continue;
                }
                firstList.add(obj);
            }
        }
        return firstList;
    }

    /**
     * 判断一个List是否为空
     * 
     * @param objects
     * @return
     */
    public static boolean isEmpty(List objects) {
        return objects == null || objects.size() == 0;
    }

    /**
     * Joins the elements' string forms, so [a, b, c] with "; " gives "a; b; c"; a null or empty
     * list gives an empty string.
     */
    public static String toString(List objects, String seperator) {
        if (!isEmpty(objects)) {
            if (StringHelper.isEmpty(seperator))
                seperator = ",";
            StringBuffer objectArrayBuffer = new StringBuffer();

            objectArrayBuffer.append(objects.get(0));

            // 从第一个对象之后，循环显示对象（如果List中只有1个元素，就不会进入循环）
            for (int i = 1; i < objects.size(); i++) {
                objectArrayBuffer.append(seperator).append(objects.get(i));
            }
            return objectArrayBuffer.toString();
        } else
            return "";
    }

    /**
     * Returns the items of firstList that secondList also holds, in firstList order and each once;
     * any null or empty input gives an empty list.
     */
    public static List union(List firstList, List secondList) {
        List result = new ArrayList();
        if (firstList == null || secondList == null || firstList.size() == 0 || secondList.size() == 0) {
            return result;
        }
        Iterator iter = firstList.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (!result.contains(obj) && secondList.contains(obj)) {
                result.add(obj);
            }
        }
        return result;
    }
}
