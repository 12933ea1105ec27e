/*
 * Keeps reusable objects in a list walked by a single ListIterator, used like a stack. allocate
 * moves the cursor forward, reusing the next object or creating and inserting one through the
 * factory. release moves the cursor back one place.
 */
package com.quanevan.comun.util.collection;

import java.util.LinkedList;
import java.util.ListIterator;

final class ObjectPool {
    
    private final LinkedList pool = new LinkedList();

    private final ListIterator iter = pool.listIterator();

    private final Factory objFactory;

    interface Factory {
        Object create();
    }

    public ObjectPool(Factory objFactory) {
        this.objFactory = objFactory;
    }

    public Object allocate() {
        Object obj = null;
        if (iter.hasNext()) {
            obj = iter.next();
        } else {
            obj = objFactory.create();
            add(obj);
        }
        return obj;
    }

    public void release() {
        iter.previous();
    }

    public void add(Object obj) {
        iter.add(obj);
    }
}
