package com.quanevan.comun.util.collection;

import java.util.Iterator;

/**
 * Depth-first, parent before children. The root is never returned: the first next yields its first
 * child, or null if it has none.
 */
public class TreeIterator<T> implements TreeConstants, Iterator<T> {

    private LevelIterator<T> levelIter;

    private boolean skipChildren = false;

    public TreeIterator(T root, TreeNodeAdapter<T> nodeAdapter) {
        levelIter = new LevelIterator<T>(root, nodeAdapter);
    }

    public TreeIterator(T root, TreeNodeAdapter<T> nodeAdapter, int maxDepth) {
        levelIter = new LevelIterator<T>(root, nodeAdapter);
        // maxDepth is compared with absolute depth. The root's children are at depth 1, so
        // maxDepth 1 yields only direct children.
        setMaxDepth(maxDepth);
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Remove is not supported by TreeIterator");
    }

    public void setRoot(T node) {
        levelIter.setRoot(node);
    }

    /**
     * Devuelve el nodo en curso.
     *
     * @return Nodo en curso.
     */
    public Object current() {
        // After moveToChildren this is null until the next call to next.
        return levelIter.current();
    }

    /**
     * Establece la profundidad máxima del nivel actual.
     *
     * @param maxDepth Profundida máxixma.
     */
    public void setMaxDepth(int maxDepth) {
        levelIter.setMaxDepth(maxDepth);
    }

    /**
     * Devuele la profundidad máxima admitida.
     *
     * @return DEPTH_UNLIMITED si no hay límite.
     */
    public int getMaxDepth() {
        return levelIter.getMaxDepth();
    }

    /**
     * Pasa a los hijos del nodo actual sin límite de profundidad.
     */
    public void moveToChildren() {
        moveToChildren(DEPTH_UNLIMITED);
    }

    /**
     * Procesa todos los hijos hasta una profundida determinada.
     *
     * @param depth Profundida máxima.
     */
    public void moveToChildren(int depth) {
        if (levelIter.hasChildren()) {
            levelIter = levelIter.nextLevel();
            // The limit is absolute, not relative. At depth 2, moveToChildren(3) yields the
            // children but none of theirs. Without children nothing changes.
            levelIter.setMaxDepth(depth);
            // Keeps the next call to next from descending again from the new level, whose node is
            // still null.
            skipChildren = true;
        }
    }
    
    /**
     * Equivalente a {@link TreeIterator#moveToChildren(int) moveToChildren}.
     *
     * @param depth Profundida máxima.
     */
    public void setLevelDepth(int depth) {
        moveToChildren(depth);
    }

    /**
     * Omite todos los hijos del elemento actual.
     */
    public void skipChildren() {
        skipChildren = true;
    }

    /**
     * Indica si se ha alcanzado el límite de profundidad.
     *
     * @return Devuelve <code>true</code> si se ha alcanzado el límite de
     * profundidad.
     */
    public boolean isMaxDepth() {
        return levelIter.isMaxDepth();
    }

    /**
     * Devuelve la profundidad de anidamiento. Si es el objeto raiz devuelve cero.
     *
     * @return Profundidad de anidamiento en el árbol.
     * @see #setDepth(int)
     */
    public int getDepth() {
        return levelIter.getDepth();
    }

    /**
     * Establece el nivel de profundidad actual.
     *
     * @param depth Nivel de profundidad en el árbol.
     * @see #getDepth()
     */
    public void setDepth(int depth) {
        levelIter.setDepth(depth);
    }

    /**
     * Devuelve el índice de ordinal del nodo en cuestión.
     *
     * @return Posición en el nodo.
     */
    public int getIndex() {
        return levelIter.getIndex();
    }

    public boolean hasNext() {
        // Exhausted levels are bypassed when descending, so a remaining parent always has another
        // sibling. next returns null only once this is false.
        return (hasChildren() || levelIter.hasNext() || levelIter.hasParent());
    }

    public boolean hasChildren() {
        return (!levelIter.isMaxDepth() && (!skipChildren && levelIter.hasChildren()));
    }

    public T next() {
        if (hasChildren()) {
            levelIter = levelIter.nextLevel();
        }
        // A skip request applies to one step only.
        skipChildren = false;
        T nextElt = null;
        if (levelIter.hasNext()) {
            nextElt = levelIter.next();
        } else {
            if (levelIter.hasParent()) {
                levelIter = levelIter.toParent();
                nextElt = levelIter.next();
            }
        }
        return nextElt;
    }

}
