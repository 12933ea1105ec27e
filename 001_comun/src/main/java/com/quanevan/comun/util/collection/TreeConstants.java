package com.quanevan.comun.util.collection;

/**
 * A maxDepth equal to DEPTH_UNLIMITED turns off the check in isMaxDepth.
 */
public interface TreeConstants {

    /**
     * Indicativo de que no hay límite en la prondidad en el árbol.
     */
    public static final int DEPTH_UNLIMITED = -1;

}
