/*
 * Checks that TreeIterator walks a small string tree depth first, reading it through a
 * TreeNodeAdapter backed by a map from parent to children, and that skipChildren and
 * moveToChildren change which nodes come next. The root "r" never appears in the expected lists,
 * so only its descendants are yielded.
 */
package com.quanevan.comun.util.collection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeIteratorTest {

    private final Map<String, List<String>> hijos = new HashMap<String, List<String>>();

    /**
     * Any node missing from hijos is treated as a leaf: hasChildren is false and getChildren gives
     * an empty iterator, so a11, a2 and b1 need no entries.
     */
    private final TreeNodeAdapter<String> adaptador = new TreeNodeAdapter<String>() {
        public Iterator<String> getChildren(String nodo) {
            return hijos.containsKey(nodo) ? hijos.get(nodo).iterator() : Collections.<String>emptyIterator();
        }

        public boolean hasChildren(String nodo) {
            return hijos.containsKey(nodo);
        }
    };

    /**
     * The tree is r with children a and b; a has a1 and a2; a1 has a11; b has b1.
     */
    public TreeIteratorTest() {
        hijos.put("r", Arrays.asList("a", "b"));
        hijos.put("a", Arrays.asList("a1", "a2"));
        hijos.put("a1", Arrays.asList("a11"));
        hijos.put("b", Arrays.asList("b1"));
    }

    /**
     * Records every node returned and calls skipChildren or moveToChildren(2) right after next
     * returns nodoControl; with a null nodoControl no node ever matches, so the walk is left
     * unchanged.
     */
    private static List<String> recorre(TreeIterator<String> it, String nodoControl, boolean saltar) {
        List<String> visitados = new ArrayList<String>();
        while (it.hasNext()) {
            String nodo = it.next();
            visitados.add(nodo);
            if (nodo.equals(nodoControl)) {
                if (saltar) {
                    it.skipChildren();
                } else {
                    it.moveToChildren(2);
                }
            }
        }
        return visitados;
    }

    @Test
    public void recorridoEnProfundidad() {
        assertEquals(Arrays.asList("a", "a1", "a11", "a2", "b", "b1"),
                recorre(new TreeIterator<String>("r", adaptador), null, false));
        // With 1 as the third constructor argument only the root's direct children a and b come
        // back.
        assertEquals(Arrays.asList("a", "b"), recorre(new TreeIterator<String>("r", adaptador, 1), null, false));
        // Skipping at "a" drops a1, a11 and a2, but the walk still goes on to b and b1.
        assertEquals(Arrays.asList("a", "b", "b1"), recorre(new TreeIterator<String>("r", adaptador), "a", true));
        // After moveToChildren(2) at "a" the expected list keeps a1 and a2 but leaves out a11.
        assertEquals(Arrays.asList("a", "a1", "a2", "b", "b1"),
                recorre(new TreeIterator<String>("r", adaptador), "a", false));
    }
}
