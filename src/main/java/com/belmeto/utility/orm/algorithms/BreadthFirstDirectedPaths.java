package com.belmeto.utility.orm.algorithms;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Shortest paths (by number of edges) from one source vertex of a Digraph, found breadth first.
 */
public class BreadthFirstDirectedPaths {
	private final boolean[] marked;
	private final int[] edgeTo;
	private final int[] distTo;
	private final int source;

	public BreadthFirstDirectedPaths(Digraph G, int s) {
		marked = new boolean[G.V()];
		edgeTo = new int[G.V()];
		distTo = new int[G.V()];
		// Vertices that are never reached keep MAX_VALUE, which is how distTo reports that there
		// is no path.
		Arrays.fill(distTo, Integer.MAX_VALUE);
		source = s;
		Deque<Integer> queue = new ArrayDeque<Integer>();
		marked[s] = true;
		distTo[s] = 0;
		queue.add(s);
		while (!queue.isEmpty()) {
			int v = queue.poll();
			Iterable<Integer> next = G.adj(v);
			// Digraph.adj gives null for a vertex with no outgoing edges, so that vertex is
			// skipped rather than iterated.
			if (next == null) {
				continue;
			}
			for (int w : next) {
				// Marking a vertex when it is queued, not when it is taken off, keeps each vertex
				// in the queue at most once and keeps its first, shortest distance.
				if (!marked[w]) {
					marked[w] = true;
					edgeTo[w] = v;
					distTo[w] = distTo[v] + 1;
					queue.add(w);
				}
			}
		}
	}

	public boolean hasPathTo(int v) {
		return marked[v];
	}

	/** number of edges on the shortest path to v, Integer.MAX_VALUE when there is none */
	public int distTo(int v) {
		return distTo[v];
	}

	/** the vertices from the source to v, or null when v cannot be reached */
	public Iterable<Integer> pathTo(int v) {
		if (!hasPathTo(v)) {
			return null;
		}
		LinkedList<Integer> path = new LinkedList<Integer>();
		// Walks edgeTo back from v. When v is the source, the path is just the source.
		for (int x = v; x != source; x = edgeTo[x]) {
			path.addFirst(x);
		}
		path.addFirst(source);
		return path;
	}
}
