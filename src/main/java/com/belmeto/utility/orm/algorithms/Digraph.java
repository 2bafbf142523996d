package com.belmeto.utility.orm.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * A directed graph over the vertices 0..V-1. Only vertices that have outgoing edges get an entry
 * in the adjacency map.
 */
public class Digraph {
	private int V;							// number of vertices in this digraph
    private int E;                          // number of edges in this digraph
	
	/**
	 * Stack iterates like a Vector, from bottom to top, so neighbours come back in the order their
	 * edges were added.
	 */
	private Map<Integer, Stack<Integer>> adj = new HashMap<Integer, Stack<Integer>>();	// adj[v] = adjacency list for vertex v
	
    /**
     * Initializes a digraph with V vertices and the given edges.
     * @param V the number of vertices
     * @param dataList the edges, each as {tail, head}
     * @throws IndexOutOfBoundsException if an edge vertex is not between 0 and V-1
     */
    public Digraph(int V, List<Integer[]> dataList) {
        this.V = V;
        this.E = 0;
        // Only NoSuchElementException is turned into InputMismatchException. An edge array shorter
        // than two gives ArrayIndexOutOfBoundsException, and a null element gives
        // NullPointerException when it is unboxed.
        try {
        	for(Integer[] data : dataList) {
	            int v = data[0];
	            int w = data[1];
	            addEdge(v, w);
        	}
        }
        catch (NoSuchElementException e) {
            throw new InputMismatchException("Invalid input format in Digraph constructor");
        }
    }

    /**
     * Returns the number of vertices in this digraph.
     * @return the number of vertices in this digraph
     */
    public int V() {
        return V;
    }

    /**
     * Returns the number of edges in this digraph.
     * @return the number of edges in this digraph
     */
    public int E() {
        return E;
    }


    /**
     * Adds the directed edge v->w to this digraph.
     * @param v the tail vertex
     * @param w the head vertex
     * @throws IndexOutOfBoundsException unless both 0 <= v < V and 0 <= w < V
     */
    public void addEdge(int v, int w) {
    	if (v < 0 || v >= V) throw new IndexOutOfBoundsException("vertex " + v + " is not between 0 and " + (V-1));
        if (w < 0 || w >= V) throw new IndexOutOfBoundsException("vertex " + w + " is not between 0 and " + (V-1));
        // Parallel edges and self-loops are kept. Each call adds one more entry and counts toward
        // E.
        Stack<Integer> tmp = adj.get(v);
        if(tmp == null) {
        	tmp = new Stack<Integer>();
        }
        tmp.push(w);
        // Needed for a newly made stack. Putting an existing stack again changes nothing.
        adj.put(v, tmp);
        E++;
    }


    /**
     * Returns the vertices adjacent from vertex v in this digraph.
     * @param v the vertex
     * @return the vertices adjacent from vertex v in this digraph, as an iterable,
     *         or null if v has no outgoing edges
     * @throws IndexOutOfBoundsException unless 0 <= v < V
     */
    public Iterable<Integer> adj(int v) {
        if (v < 0 || v >= V) throw new IndexOutOfBoundsException();
        // Gives null for a vertex with no outgoing edges, so callers must check for null, as
        // BreadthFirstDirectedPaths does.
        return adj.get(v);
    }

    
    public String toString() {
        StringBuilder s = new StringBuilder();
        String NEWLINE = System.getProperty("line.separator");
        s.append(V + " vertices, " + E + " edges " + NEWLINE);
        for (int v = 0; v < V; v++) {
            s.append(String.format("%d: ", v));
            Stack<Integer> tmp = adj.get(v);
            // A vertex without outgoing edges still gets its own line, with nothing after the
            // colon.
            if(tmp == null) {
            	s.append(NEWLINE);
            } else {
            	for (int w : tmp) {
            		s.append(String.format("%d ", w));
            	}
            	s.append(NEWLINE);
            }
        }
        return s.toString();
    }
    
	/**
	 * Unit tests the {@code Digraph} data type.
	 *
	 * @param args the command-line arguments
	 */
	public static void main(String[] args) {
		// Builds a graph of 13 vertices from 22 edges and prints its adjacency lists.
		String v = "13";
		List<Integer[]> dataList = new ArrayList<Integer[]>();
		dataList.add(new Integer[]{4,2});
		dataList.add(new Integer[]{2,3});
		dataList.add(new Integer[]{3,2});
		dataList.add(new Integer[]{6,0});
		dataList.add(new Integer[]{0,1});
		dataList.add(new Integer[]{2,0});
		dataList.add(new Integer[]{11,12});
		dataList.add(new Integer[]{12,9});
		dataList.add(new Integer[]{9,10});
		dataList.add(new Integer[]{9,11});
		dataList.add(new Integer[]{7,9});
		dataList.add(new Integer[]{10,12});
		dataList.add(new Integer[]{11,4});
		dataList.add(new Integer[]{4,3});
		dataList.add(new Integer[]{3,5});
		dataList.add(new Integer[]{6,8});
		dataList.add(new Integer[]{8,6});
		dataList.add(new Integer[]{5,4});
		dataList.add(new Integer[]{0,5});
		dataList.add(new Integer[]{6,4});
		dataList.add(new Integer[]{6,9});
		dataList.add(new Integer[]{7,6});
		
		Digraph G = new Digraph(Integer.parseInt(v), dataList);
		
		StdOut.println(G);
	}
	
}
