/*
 * Debounces repeated events by turning each into a string key and letting a OneClick entry for
 * that key, kept in a shared static queue, give the answer.
 */
package com.zs.app.utils;

/**
 * 防抖动工具。
 * <p>使用：<p/>
 * <pre>
 * if(AntiShake.check(obj))    //判断是否多次点击
 * 	 return;
 * </pre>
 */
public class AntiShake {
    private static LimitQueue<OneClick> queue = new LimitQueue<>(20);

    /**
     * 判断对象对应的事件是否在执行中
     *
     * @param obj 事件对象
     * @return true表示正在执行, false 表示没有执行
     */
    public static boolean check(Object obj) {
        String tempStrName;

        if (obj == null) {
            // With no object, the key is the caller's method name: stack index 0 is getStackTrace,
            // 1 is check, 2 is the method that called check.
            tempStrName = Thread.currentThread().getStackTrace()[2].getMethodName();
        } else
            tempStrName = obj.toString();
        // The first entry with a matching key answers; only an unseen key creates and queues a new
        // entry.
        for (OneClick item : queue.getArrayList())
            if (item.getMethodName().equals(tempStrName))
                return item.check();
        OneClick click = new OneClick(tempStrName);
        queue.offer(click);
        return click.check();
    }
}
