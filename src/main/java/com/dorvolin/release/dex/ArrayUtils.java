package com.dorvolin.release.dex;

import java.lang.reflect.Array;

/**
 * The result uses obj1's component type; obj2's elements must fit it or Array.set throws
 * IllegalArgumentException.
 */
public class ArrayUtils {

    /**
     * 返回两个数组的组合数组
     *
     * @param obj1 数组1 (类型比如是：int[])
     * @param obj2 数组2
     * @return 数组的组合数组
     * @throws IllegalArgumentException 参数不是数组时
     */
    public static Object concat(final Object obj1,
                                final Object obj2) {
        // 1- 得到数组1的元素个数
        final int len1 = Array.getLength(obj1);
        // 2- 得到数组2的元素个数
        final int len2 = Array.getLength(obj2);
        // 3- 生成新的数组（新的数组长度是两个数组的元素个数的和）
        final Object result = Array
                .newInstance(obj1.getClass().getComponentType(), len1 + len2);
        // 4- 得到新数组的长度
        final int resultLen = Array.getLength(result);
        //循环添加新数组的内容
        for (int index = 0; index < resultLen; index++) {
            //原来的元素
            Object val = null;
            // Indices past len1 shift back into obj2: for lengths 2 and 3, result index 4 reads
            // obj2[2].
            if (index < len1) {
                //先添加数组1
                val = Array.get(obj1, index);
            } else {
                //再添加数组2
                val = Array.get(obj2, index - len1);
            }
            //为新数组赋值
            Array.set(result, index, val);
        }
        return result;
    }
}
