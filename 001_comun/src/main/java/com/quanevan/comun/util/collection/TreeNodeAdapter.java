/*
 * Lets the tree iterators read the children of any node type.
 */
package com.quanevan.comun.util.collection;

import java.util.Iterator;

public interface TreeNodeAdapter<T> {

    public abstract Iterator<T> getChildren(T node);

    public abstract boolean hasChildren(T node);
}
