package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Straight;
import de.evbenia.model.ui.metamodel.view.MMElementPane;
import de.evbenia.model.ui.metamodel.view.RelationFigure;
import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This Class contains all "easy" and smaller methods used by the
 * {@link ReorderTypesHandler}.
 *
 */
public class ToOrderHelper {

    /** pane of metamodel *. */
    MMElementPane pane;

	/**
	 * creates the helper and collects all types and relations of the pane.
	 *
	 * @param pane pane of the metamodel
	 */
	public ToOrderHelper(MMElementPane pane) {
		this.pane = pane;
		// The lists are filled once here; figures added to the pane later are not in allTs or
		// allRs until getAll runs again.
		getAll();
	}

	/** value for the horizontal rearrange. */
	final int horizontal = 0;
	/** value for the vertical rearrange. */
	final int vertical = 1;
	/** min space between two elements. */
	final int minspace = 64;

	/** list of all types. */
	List<TypeFigure> allTs;
	/** list of all relations (typepairs). */
	List<TypePair> allRs;

	/**
	 * gets all typefigures and relations of the pane and sorts the types by
	 * their name.
	 */
	public void getAll() {
		Set<TypeFigure> ts = this.pane.getTypeFigures();
		Set<RelationFigure> rs = this.pane.getRelationFigures();

		this.allRs = new ArrayList<TypePair>();
		for (RelationFigure rel : rs) {
			TypePair typepair = new TypePair(rel);
			this.allRs.add(typepair);
		}

		this.allTs = new ArrayList<TypeFigure>();
		for (TypeFigure t : ts) {
			this.allTs.add(t);
		}
		// abcsort empties the list it gets, so its result must replace allTs.
		this.allTs = abcsort(1, allTs);
	}


    /**
     * simple selection sort; removes all elements from tys.
     * @param cf choice of comparison factor: 0 compare calling, 1 compare name
     * @param tys types to be sorted
     * @return List, all elements of tys, ordered alphabetically, or null for an unknown cf
     */
    public List<TypeFigure> abcsort(int cf, List<TypeFigure> tys) {
    	// Selection sort, O(n²). Only a strictly greater name replaces the candidate, so equal
    	// names keep their input order. An unknown cf returns null before anything is removed; an
    	// empty list returns empty for any cf.
    	List<TypeFigure> sorted = new ArrayList<TypeFigure>();
    	while(tys.size() > 0) {
    		TypeFigure t = tys.get(0);
    		for(TypeFigure t1 : tys) {
            	 String a = "";
        		 String b = "";
        		 switch(cf) {
                 case 0: a = t.calling;
                         b = t1.calling;
                         break;
                 case 1: a = t.facade.name;
                         b = t1.facade.name;
                         break;
                 default: return null;
        		 }
            	 if( a.compareToIgnoreCase(b) > 0 ) {
            		 t = t1;
            	 }
    		}
            sorted.add(t);
            tys.remove(t);
    	}
        return sorted;
    }

	/**
	 * sorts all types in a given list ascending by their y or x value.
	 * @param vh 0: sort by y, 1: sort by x
	 * @param list list of types
	 * @return sorted copy of the list, or null for an unknown vh
	 */
	public List<TypeFigure> xysort(int vh, List<TypeFigure> list) {
		List<TypeFigure> remaining = new ArrayList<TypeFigure>();
		// Works on a copy, so unlike abcsort the caller's list keeps its elements. Ties keep input
		// order.
		remaining.addAll(list);
		List<TypeFigure> sorted = new ArrayList<TypeFigure>();
		while (remaining.size() > 0) {
			TypeFigure t = remaining.get(0);
			for (TypeFigure t1 : remaining) {
				Point a = t.getRelRefPoint();
				Point b = t1.getRelRefPoint();
				switch (vh) {
				case 0: // y
					if (a.y > b.y) {
						t = t1;
					}
					break;
				case 1: // x
					if (a.x > b.x) {
						t = t1;
					}
					break;
				default:
					return null;
				}

			}
			sorted.add(t);
			remaining.remove(t);
		}
		return sorted;
	}

	/**
	 * triggers the respacing for all types (includes sorting of all
	 * types)
	 */
	public void respace() {

		// Both orders are taken before anything moves, so the y pass uses the order of the
		// starting positions.
		List<TypeFigure> ysorted = xysort(0, allTs);
		List<TypeFigure> xsorted = xysort(1, allTs);

		// vh 1 moves x coordinates and vh 0 moves y coordinates; each pass writes the figure
		// locations to the facades before the next starts.
		respacing(1, xsorted);
		refreshTypes();
		respacing(0, ysorted);
		refreshTypes();
	}

	/**
	 * depending on parameter 'vh', all types are proofed for other types in the
	 * respective direction within the minspace. the near types are moved to
	 * at least minspace distance and all types following them are shifted by
	 * the same amount.
	 *
	 * @param vh
	 *            0: y direction; 1: x direction
	 * @param list
	 *            list to be oriented.
	 */
	public void respacing(int vh, List<TypeFigure> list) {
		List<TypeFigure> near = new ArrayList<TypeFigure>();
		List<TypeFigure> old = new ArrayList<TypeFigure>();
		List<TypeFigure> followers = new ArrayList<TypeFigure>();
		List<TypeFigure> near2 = new ArrayList<TypeFigure>();
		List<TypeFigure> fols = new ArrayList<TypeFigure>();

		old.addAll(list);
		List<TypeFigure> near3 = new ArrayList<TypeFigure>();
		near.clear();

		if (old.isEmpty()) {
			return;
		}

		while (true) {
			// Each remaining type serves once as anchor; the types near it stay in old and later
			// become anchors themselves.
			TypeFigure a = old.get(0);
			old.remove(a);
			followers.clear();
			near = lookForTypes(a, old, vh, minspace);
			Point startpoint = a.getRelRefPoint();

			near2.addAll(near);
			boolean morefollows;
			// Collects every type chained behind near, round by round, until a round finds no
			// further near type.
			while (true) {
				morefollows = false;
				for (int u = 0; u < near2.size(); u++) {
					near3 = lookForTypes(near2.get(u), old, vh, minspace);
					if (near3.size() > 0) {
						morefollows = true;
					}
					near3.removeAll(near2);
					near3.removeAll(followers);
					fols.removeAll(near3);
					fols.addAll(near3);
					near3.clear();
				}

				followers.addAll(near2);
				near2.clear();
				near2.addAll(fols);
				fols.clear();
				if (morefollows == false) {
					break;
				}

			}

			// The near types are placed one by one below; only the types behind them are shifted.
			followers.removeAll(near);
			// max starts at 0, so followers are never shifted backwards.
			int max = 0;
			int dx;
			int dy;
			float fx;
			float fy;
			double hyp;

			// straightening out near
			for (TypeFigure n : near) {
				// creating a vector v from startpoint to n
				dx = Math.abs(startpoint.x - n.getRelRefPoint().x);
				dy = Math.abs(startpoint.y - n.getRelRefPoint().y);
				// Example: n straight right of the anchor gives dy=0 and fx=1, so n's x becomes
				// the anchor x + 64 + half of both widths. n on the anchor's point is taken as lying
				// straight in the direction of the pass.
				hyp = Math.sqrt((dx * dx) + (dy * dy));
				fx = hyp == 0 ? 1 : (float) (dx / hyp);
				fy = hyp == 0 ? 1 : (float) (dy / hyp);
				Point oldP = n.getRelRefPoint();

				if (vh == this.vertical) {
					n.setRelRefPoint(new Point((int) ((startpoint.x) + fx
							* minspace + a.bounds.width / 2 + n.bounds.width / 2),
							n.getRelRefPoint().y));

					max = Math.max(n.getRelRefPoint().x - oldP.x, max);
				}
				if (vh == this.horizontal) {
					n.setRelRefPoint(new Point(n.getRelRefPoint().x,
							(int) ((startpoint.y) + fy * minspace + a.bounds.height / 2 + n.bounds.height / 2)));
					max = Math.max(n.getRelRefPoint().y - oldP.y, max);
				}
			}
			for (TypeFigure f : followers) {
				// shifting all following typefigures by the maximum movement
				if (vh == this.vertical) {
					f
							.setRelRefPoint(new Point(f.getRelRefPoint().x
									+ max, f.getRelRefPoint().y));
				}
				if (vh == this.horizontal) {

					f.setRelRefPoint(new Point(f.getRelRefPoint().x,
							f.getRelRefPoint().y + max));
				}
			}

			if (old.isEmpty()) {
				return;
			}

		}

	}

	/**
	 * searches for other typefigures, which are within a given radius in the
	 * respective direction of the reference typefigure
	 *
	 * @param tT reference typefigure
	 * @param restlist typefigures to be searched
	 * @param vh 0: y direction; 1: x direction
	 * @param r maximum radius
	 * @return list of typefigures
	 */
	public List<TypeFigure> lookForTypes(TypeFigure tT, List<TypeFigure> restlist,
			int vh, int r) {
		Point a = new Point(tT.getRelRefPoint());
		Point b;
		List<TypeFigure> foundTs = new ArrayList<TypeFigure>();

		boolean isnext = false;
		for (TypeFigure t : restlist) {
			if (t != tT) {

				b = new Point(t.getRelRefPoint());

				// searching for the next element in the respective direction
				// (between the passed radius):

				isnext = false;
				Straight straight = new Straight(a, b);
				double origLength = straight.direction.length;

				straight.cutFromBegin(tT.bounds.getSize());
				straight.cutFromEnd(t.bounds.getSize());

				switch (vh) {
				case 0: // y
					// Equal coordinates count as lying in the direction; an unknown vh finds
					// nothing.
					if (a.y <= b.y) {
						isnext = true;
					}
					break;
				case 1: // x
					if (a.x <= b.x) {
						isnext = true;
					}
					break;
				default:
					break;
				}

				if (isnext) {
					// The length after cutting both sizes is compared with r. A type also counts
					// when the reference points are at most 44 apart.
					if (straight.direction.length <= r
							|| (origLength - 44) <= 0) {
						foundTs.add(t);
					}

				}
			}
		}

		return foundTs;
	}

	/**
	 * sets the ModelComponents to the locations of the graphical
	 * representations.
	 */
	private void refreshTypes() {
		List<TypeFigure> figures = new ArrayList<TypeFigure>();
		figures.addAll(this.pane.getTypeFigures());
		for (TypeFigure fig : figures) {
			fig.facade.setPermanentLocation(pane.getReferencePosition(fig));
		}
	}

	/** square root calculation (Newton's method).
	 */
	public double sqrt(int zahl) {
		double xn = zahl;
		double alt = 0;

		// Stops when two estimates differ by at most 0.001; 0 returns 0 at once. Example for 9: 9,
		// 5, 3.4, 3.0235, 3.00009.
		while (Math.abs(alt - xn) > 0.001) {
			alt = xn;
			xn = 0.5 * (xn + zahl / xn);
		}

		return xn;
	}

	/** list of all combinations. */
	List<List<Integer>> allKomb = new ArrayList<List<Integer>>();
	/** int array for numbers. */
	int[] ck;

	/** calculates all combinations of k numbers from n numbers.
	 */
	public List<List<Integer>> kombinationen(int k, int n) {
		// ck and allKomb are shared state; the returned copy stays intact when a later call clears
		// allKomb. k must be at least 1; k greater than n gives an empty list.
		this.ck = new int[k];
		this.allKomb.clear();

		getKomb(k, n);
		List<List<Integer>> copy = new ArrayList<List<Integer>>();
		copy.addAll(allKomb);
		return copy;
	}

	/**
	 * recursively calculates all combinations of k elements from n.
	 *
	 * @param k
	 *            number of elements per combination.
	 * @param n
	 *            maximum number of different elements.
	 */
	public void getKomb(int k, int n) {
		if (n > k) {
			// First all combinations without n, then those with n in slot k-1; the post-decrement
			// compares with the old k.
			getKomb(k, n - 1);
		}
		if (n >= k--) {
			this.ck[k] = n;
			if (k > 0) {
				getKomb(k, n - 1);
			} else {
				addK(this.ck);
			}
		}
	}

	/**
	 * adds an array to allKomb.
	 */
	public void addK(int[] a) {

		// Copies ck, which later steps overwrite.
		List<Integer> comb = new ArrayList<Integer>();
		for (int i = 0; i < a.length; i++) {
			comb.add(a[i]);
		}

		allKomb.add(comb);
	}

	/**
	 * finds the numbers 1 to 5 missing in each of the given combinations
	 * and appends them to this combination.
	 *
	 * @param combs
	 *            input combination.
	 */
	public void extCombs(List<List<Integer>> combs) {

		int[] all = new int[5];
		all[0] = 1;
		all[1] = 2;
		all[2] = 3;
		all[3] = 4;
		all[4] = 5;

		// Lists are changed in place and must be mutable; numbers already present are not
		// repeated.
		for (List<Integer> l : combs) {
			for (int u = 0; u < 5; u++) {
				if (!l.contains(all[u])) {
					l.add(all[u]);
				}
			}
		}
	}
}
