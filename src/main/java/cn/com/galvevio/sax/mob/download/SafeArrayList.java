/*
 * An ArrayList whose add, toString and size run under one static lock shared by every instance;
 * all other methods are inherited unchanged.
 */
package cn.com.galvevio.sax.mob.download;

import java.util.ArrayList;

/**
 * add、toString、size方法加锁的集合类
 */
public class SafeArrayList<T> extends ArrayList<T> {

    private static final Object lock = new Object();

    public SafeArrayList() {
    }

    @Override
    public boolean add(T object) {
        synchronized (lock) {
            return super.add(object);
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return super.toString();
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return super.size();
        }
    }
}
