package wavelet;

import dataStructures.BinaryTreeNode;
import dataStructures.Hedge;
import dataStructures.Interval;

import utilities.InfoCost;

public class BestBasis {


/** Set tag fields of the btnt */
static void btnt2costs(BinaryTreeNode T) {
	// Tags each node, pre-order, with the info cost of its Interval's range
	// leastIndex..finalIndex.
	if (T != null) {
		Interval I = (Interval)T.objContent;
		
		T.tag = InfoCost.ml2logl2(I.getArr(),
				I.leastIndex, I.finalIndex);
		btnt2costs(T.left);
		btnt2costs(T.right);
	}
}

/** Get all leaves of L, equivalently an hedge, corresp to best basis. */
public static Hedge btnt2bbasis(BinaryTreeNode T, int L) {
	// tag each node in T with its info cost.
	btnt2costs(T);
	// construct an hedge with the info cost version.
	Hedge h = new Hedge(1<<L);
	// The hedge has room for 1<<L blocks, one per leaf of a depth-L tree.
	costs2bbasis(h, T, 0);
	return h;
}

/** Working from the costs tagged in the BTNT, find a best basis for
        an analysis filterbank */
static double costs2bbasis(Hedge h, BinaryTreeNode T, int level) {
	if (level<0) {
		System.out.println("costs2bbasis: level should be > 0");
		return 0;
	}
	int nl;
	double localCost;
	
	// A leaf is always added as a block, and its tag is its cost.
	if ((T.left == null) && (T.right == null)) {
		h.levels[h.blocks] = level;
		h.contents[h.blocks] = T.content;
		h.dataStruct[h.blocks] = T.objContent;
		h.blocks++;
		localCost = T.tag;
		return localCost;
	} else {
		// nl is the starting length
		nl = h.blocks;
		double cost = 0;
		if (T.left != null) cost += costs2bbasis(h, T.left, level + 1);
		if (T.right != null) cost += costs2bbasis(h, T.right, level + 1);
		// Children are kept only when strictly cheaper; with tag 5 and children 3 + 2, the parent
		// wins.
		if (T.tag > cost) {
			// cost remains as the sum of costs of children
			localCost = cost;
		} else {
			// cost is now this node's cost: T.tag 
			// *and* should delete the subtree T
			localCost = T.tag;
			// try to delete the sub-trees of T
			h.blocks = nl;
			// and then add T as a leaf
			h.levels[h.blocks] = level;
			h.contents[h.blocks] = T.content;
			h.dataStruct[h.blocks] = T.objContent;
			h.blocks++;
		}
		return localCost;
	}
}

/** Build a binary tree over the m-length vector lsArr[startIndex .. ],
 * tagging each node with the info cost of its block. */
static BinaryTreeNode abt2costs(double[] lsArr, int startIndex, int m, int absMaxlevel) {
	if (absMaxlevel < 0) System.out.println("BestBasis: maxlevel < 0");
	// Every level must split into equal blocks: m = 12 passes at level 2, but at level 3 12>>3<<3
	// is 8. Failure is only printed.
	if (m>>absMaxlevel<<absMaxlevel != m) 
		System.out.println("BestBasis: (length>>maxlevel)<<maxlevel != length");
	BinaryTreeNode T0 = BinaryTreeNode.makebtnt(absMaxlevel);
	// Level j has 2^j blocks; each node's content becomes its absolute start index in lsArr.
	for (int j=0; j<=absMaxlevel; j++) {
		int numBlocks = 1<<(j);
		for (int b=0; b<numBlocks; b++) {
			// start should take in account that the start of the signal may not be at 0!
			int start =  startIndex + Packet.abtblock(m, j, b);
			int len = Packet.abtblength(m, j);
			BinaryTreeNode T = BinaryTreeNode.btnt2btn(T0, j, b);		
			T.tag = InfoCost.ml2logl2(lsArr, start, start + len - 1);
			T.content = start;
		}	
	}
	return T0;
}

Hedge abt2bbasis(double[] lsArr, int m, int maxlevel) {
	BinaryTreeNode T = abt2costs(lsArr, 0, m, maxlevel);
	Hedge h = new Hedge(1<<maxlevel);
	h.blocks = 0;
	costs2bbasis(h, T, 0);
	return h;
}



} // BestBasis
