/*
 * Caches recycled Android Messages in static lists keyed by arg1, shared across the whole process.
 * recycle files a message under its arg1 and keeps poolKeys sorted from largest to smallest. The
 * no-argument obtain walks that order, so a message with a larger arg1 comes out before one with a
 * smaller arg1. The obtain overloads that take arguments draw from Message.obtain instead of this
 * pool.
 */
package com.belretro.yjxyue.model;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 类：MessagePool<br>
 * 功能：按arg1分组缓存消息以供复用，arg1越大越先取出
 */
public final class MessagePool {

    /**
     * Maps each arg1 value to the messages recycled with it; a key stays here after its list
     * empties.
     */
    private static Map pools = new HashMap();
    private static ArrayList<Integer> poolKeys = new ArrayList<Integer>();

    /**
     * 方法：obtain<br>
     * 功能：获取可供重复使用的消息
     */
    public static Message obtain() {
        // Gives null when all lists are empty; within one arg1 the earliest recycled message comes
        // out first, since recycle appends and this removes index 0.
        Message m = null;
        for (Integer i : poolKeys) {
            ArrayList al = (ArrayList) pools.get(i);
            if (al != null && al.size() > 0) {
                m = (Message) al.get(0);
                if (m != null) {
                    al.remove(0);
                    break;
                }
            }
        }
        return m;
    }

    /**
     * 方法：obtain<br>
     * 功能：获取消息并设置好what obj arg1的值
     */
    public static Message obtain(int what, Bundle obj, int arg1) {
        // The Bundle and Object overloads behave the same; a Bundle argument just picks this one
        // at compile time.
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        m.arg1 = arg1;
        return m;
    }

    /**
     * 方法：obtain<br>
     * 功能：获取消息并设置好what obj arg1的值
     */
    public static Message obtain(int what, Object obj, int arg1) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        m.arg1 = arg1;
        return m;
    }

    /**
     * 方法：recycle<br>
     * 功能：将消息回收到池中
     */
    public static void recycle(Message msg) {
        ArrayList al = (ArrayList) pools.get(msg.arg1);
        if (al == null) {
            al = new ArrayList();
        }
        al.add(msg);
        pools.put(msg.arg1, al);

        // poolKeys按降序排列
        int index = 0;
        // Finds the insertion point, e.g. poolKeys [5, 2] and arg1 3: 5 > 3 makes index 1, 2 < 3
        // stops, giving [5, 3, 2]; an equal key returns early so keys stay unique.
        for (Integer i : poolKeys) {
            if (i > msg.arg1) {
                index++;
            } else if (i == msg.arg1) {
                return;
            } else {
                break;
            }
        }
        poolKeys.add(index, msg.arg1);
    }

    /**
     * 方法：totalPooled<br>
     * 功能：获取池中的消息总数
     */
    public static int totalPooled() {
        int i = 0;
        Set keys = pools.keySet();
        for (Object key : keys) {
            ArrayList al = (ArrayList) pools.get(key);
            if (al != null && al.size() > 0) {
                i = i + al.size();
            }

        }
        return i;
    }

}
