package com.dorvolin.release.dex;

import java.lang.reflect.Array;

/**
 * The result uses first's component type; second's elements must fit it or Array.set throws
 * IllegalArgumentException.
 */
public class ArrayUtils {

    /**
     * 返回两个数组的组合数组
     *
     * @param first 数组1 (类型比如是：int[])
     * @param second 数组2
     * @return 数组的组合数组
     * @throws IllegalArgumentException 参数不是数组时
     */
    public static Object concat(final Object first,
                                final Object second) {
        // 1- 得到数组1的元素个数
        final int firstLength = Array.getLength(first);
        // 2- 得到数组2的元素个数
        final int secondLength = Array.getLength(second);
        // 3- 生成新的数组（新的数组长度是两个数组的元素个数的和）
        final Object result = Array
                .newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        // 4- 得到新数组的长度
        final int resultLen = Array.getLength(result);
        //循环添加新数组的内容
        for (int index = 0; index < resultLen; index++) {
            //原来的元素
            Object val = null;
            // Indices past firstLength shift back into second: for lengths 2 and 3, result index 4
            // reads second[2].
            if (index < firstLength) {
                //先添加数组1
                val = Array.get(first, index);
            } else {
                //再添加数组2
                val = Array.get(second, index - firstLength);
            }
            //为新数组赋值
            Array.set(result, index, val);
        }
        return result;
    }
}
