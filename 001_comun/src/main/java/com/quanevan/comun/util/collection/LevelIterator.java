/*
 * Walks one level of a tree for TreeIterator. Each instance wraps an iterator over one node's
 * children and keeps the last node returned, its index and depth, and a link to the level above.
 * Child levels come from an ObjectPool that all levels of one traversal share, so going down
 * reuses instances and going back up releases them. setRoot starts a traversal with an empty
 * iterator whose current node is the root, so the first descent reads the root's children.
 */
package com.quanevan.comun.util.collection;

import java.util.Iterator;

public class LevelIterator<T> implements Iterator<T>, ObjectPool.Factory, TreeConstants {
    
    private Iterator<T> iter;
    
    private LevelIterator<T> parent;
    
    private T node;

    private int index = -1;
    
    private static RootIter<Object> rootIter = new RootIter<Object>();
    
    private TreeNodeAdapter<T> nodeAdapter;
    
    private int depth = 0;
    
    private int maxDepth;
    
    private ObjectPool iterPool;
    
    LevelIterator(T rootNode, TreeNodeAdapter<T> nodeAdapter) {
        this.nodeAdapter = nodeAdapter;
        setRoot(rootNode);
    }

    private LevelIterator() {
    }
    
    void setRoot(T node) {
        this.node = node;
        // The root level returns nothing from next; nextLevel uses only its current node, the
        // root.
        this.iter = (Iterator<T>)rootIter;
        this.parent = null;
        index = 0;
        depth = 0;
        this.maxDepth = DEPTH_UNLIMITED;
        // Each new root gets a fresh pool. The root level is added as the first entry, so the
        // pool's cursor sits after it.
        iterPool = new ObjectPool(this);
        iterPool.add(this);
    }
    
    private void setLevel(ObjectPool iterPool, Iterator<T> iter, LevelIterator<T> parent, int depth, int maxDepth,  
            TreeNodeAdapter<T> nodeAdapter) {
        this.iterPool = iterPool;
        this.nodeAdapter = nodeAdapter;
        this.iter = iter;
        this.parent = parent;
        // Set to -1 so that the first next() gives index 0.
        this.index = -1;
        this.depth = depth;
        this.maxDepth = maxDepth;
        this.node = null;
    }
    
    public Object create() {
        return new LevelIterator<T>();
    }
    
    Object current() {
        return node;
    }
    
    int getIndex() {
        return index;
    }
    
    void setDepth(int depth) {
        this.depth = depth;
    }
    
    int getDepth() {
        return depth;
    }
    
    void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }
    
    boolean isMaxDepth() {
        // With maxDepth 2, depth 2 gives true and depth 1 gives false. With DEPTH_UNLIMITED this
        // never returns true.
        return (maxDepth != DEPTH_UNLIMITED && (depth >= maxDepth));
    }
    
    public int getMaxDepth() {
        return maxDepth;
    }
        
    public T next() {
        node = iter.next();
        index++;
        return node;
    }

    public boolean hasNext() {
        return iter.hasNext();
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Remove is not supported by LevelIterator");
    }
    
    public boolean hasChildren() {
        return nodeAdapter.hasChildren(node);
    }
    
    LevelIterator<T> nextLevel() {
        LevelIterator<T> aParent = this;
        // When this level is exhausted, its pool slot is released before the allocation and the
        // child takes this level's parent. Going back up then skips the empty level.
        if (!hasNext()) {
            iterPool.release();
            aParent = parent;
        }
        LevelIterator<T> newIter = (LevelIterator<T>)iterPool.allocate();
        newIter.setLevel(iterPool, nodeAdapter.getChildren(node), aParent, depth + 1, maxDepth, nodeAdapter);
        return newIter;
    }
    
    boolean hasParent() {
        return (parent != null);
    }
    
    LevelIterator<T> toParent() {
        // Steps the pool cursor back so the next allocate reuses this slot. The parent keeps its
        // own iterator position.
        iterPool.release();
        return parent;
    }
    
    private static class RootIter<T> implements Iterator<T> {

        public T next() {
            return null;
        }

        public boolean hasNext() {
            return false;
        }

        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Remove is not supported by RootIter");
        }
    }
    
}
