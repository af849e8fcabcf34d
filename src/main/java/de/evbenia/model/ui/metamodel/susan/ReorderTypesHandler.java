package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.graphics.Point;
import de.evbenia.model.ui.metamodel.view.MMElementPane;
import de.evbenia.model.ui.metamodel.view.RelationFigure;
import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * first reorder the types on a model pane by using orderhelper and then reorders the
 * relations to make the visible bendpoints on relations disappear
 *
 */
public class ReorderTypesHandler extends CommandHandler {

	/** The command type. */
	public static final CommandType COMMAND = new CommandType("Reorder Types");

	private MMElementPane pane;
	ToOrderHelper orderhelp;
	/**
	 * Pattern codes for getPatternSet and the patname argument of testForPattern. The values must
	 * stay 0, 1 and 2, the numbers their callers pass.
	 */
	static final int K4 = 0;
	static final int K5 = 1;
	static final int K33 = 2;

	/**
	 * Instantiates a new reorder types handler.
	 *
	 * @param owner the owner
	 */
	public ReorderTypesHandler(Object owner) {
		super(owner, COMMAND);
		// The owner must be an MMElementPane, otherwise the cast throws ClassCastException.
		pane = (MMElementPane) owner;
		enabled = true;
	}
	
	@Override
	public void execute(ActivityContext ctx) {
		System.out.println("reorderT");
		// A new helper is built on every execute, so it always reflects the pane as it is now.
		orderhelp = new ToOrderHelper(pane);
		if(!orderhelp.allRs.isEmpty()) reorderTypes();
	}
	
	/**
	 * returns a collection of type pairs between which the loaded metamodel has relations
	 *
	 * @return the all pairs
	 */
	public Set<TypePair> getAllPairs() {
		Set<RelationFigure> rels = pane.getRelationFigures();
		Set<TypePair> pairs = new LinkedHashSet<TypePair>();
		for(RelationFigure rel : rels) {
			TypePair typepair = new TypePair(rel);
			pairs.add(typepair);
		}
		return pairs;
	}
	
	
	/**
	 * Counts the relations of each type, then calculates the circles so it is known
	 * which types should now be close by each other, and respaces the types using
	 * orderhelper.
	 * The goal then is to swap position data of the relations in such a way that no
	 * intersections between relations anymore occur on the model pane.
	 */
	public void reorderTypes() {
		Set<RelationFigure> rels = pane.getRelationFigures();
		int targetCuts = 0;
		int countS = 0;
		Set<TypePair> relspairs = getAllPairs();
		
		for(TypeFigure typx : orderhelp.allTs) {
			for(TypePair typepair : relspairs) {
				if(typx.equals(typepair.type1) || typx.equals(typepair.type2)) {
					typx.relationCount++;
				}
			}
		}
		
		
		List<TypeFigure> testTypes = new ArrayList<TypeFigure>();
		testTypes.addAll(orderhelp.allTs);
		List<TypeFigure> rem = new ArrayList<TypeFigure>();
		for(TypeFigure tf : testTypes) {
			if(tf.relationCount < 3) {
				rem.add(tf);
				}
		}
		testTypes.removeAll(rem);
		//find circles, now this really shows up to be K4, K5 and/or K3,3
		List<MMCircle> circles = getCircles();
		// Respacing happens after the circles are found and before the cut loop, so intersections
		// are tested on the respaced positions.
		orderhelp.respace();
		//the main algortihm:
		List<List<RelationFigure>> allcuts = new ArrayList<List<RelationFigure>>();
		List<CuttingPair> oldcuts = new ArrayList<CuttingPair>();
		List<CuttingPair> ignoreCuts = new ArrayList<CuttingPair>();
		// Each pass handles only the first crossing it finds. Every crossing is listed twice, as
		// (rel1,rel2) and (rel2,rel1), so one crossing gives countS = 2, and 2-1 > 0 keeps the
		// loop going. A crossing is swapped at most twice and then ignored, so the loop ends even
		// where swaps cannot remove every crossing.
		do { // until there are no more intersections
		// which relpoints intersect with which others, maybe swap them
			for(RelationFigure rel1 : rels) {
				for(RelationFigure rel2 : rels) {
					if(rel1 != rel2) {
						if(rel1.straight.intersects(rel2.straight,true))  {
							List<RelationFigure> cuts = new ArrayList<RelationFigure>();
							cuts.add(rel1);
							cuts.add(rel2);
							allcuts.add(cuts);							
						}	
					}		
				}
			}
			allcuts.removeIf(cut -> ignoreCuts.contains(new CuttingPair(cut.get(0), cut.get(1)))); //unwartbare bleiben viell noch dabei
			countS = allcuts.size();
			if(countS > targetCuts) {
				//take the intersection, swap one of the relpoints
				List<RelationFigure> cut = allcuts.get(0);
				RelationFigure swapRel1 = cut.get(0);
				RelationFigure swapRel2 = cut.get(1);
				CuttingPair cPair = new CuttingPair(swapRel1,swapRel2);
				
				// This candidate intersection and its pair of relations still
				// has to be tested: they must not lie together all in a circle, 
				// otherwise only a bendpoint would prevent the cut, not another
				// relpoint swap.
				// So first of all, make a List of all the four participating
				// typefigures:
				List<TypeFigure> control = new ArrayList<TypeFigure>();
				control.add(swapRel1.end1);
				control.add(swapRel1.end2);
				control.add(swapRel2.end1);
				control.add(swapRel2.end2);
				boolean contr = false;
				for(MMCircle mc : circles) {
					if(mc.tys.containsAll(control)) contr = true;
				}
				if(contr && !ignoreCuts.contains(cPair)) {
					ignoreCuts.add(cPair); 
				}else if(!oldcuts.contains(cPair)){
					Point c = swapRel1.end1.getRelRefPoint();
					swapRel1.end1.setRelRefPoint(swapRel2.end1.getRelRefPoint());
					swapRel2.end1.setRelRefPoint(c);
					oldcuts.add(cPair);
					System.out.println("wechsel1 "+swapRel1.end1.facade.name+" "+swapRel2.end1.facade.name);
				}else{
					Point c = swapRel1.end1.getRelRefPoint();
					swapRel1.end1.setRelRefPoint(swapRel2.end2.getRelRefPoint());
					swapRel2.end2.setRelRefPoint(c);
					ignoreCuts.add(cPair);
					System.out.println("wechsel2 "+swapRel1.end1.facade.name+" "+swapRel2.end2.facade.name);
				}
				
			}
		// The cut list is rebuilt from scratch in every pass, and the new locations are stored
		// before the next intersection test.
		allcuts.clear();
		refreshTypes();
		} while(countS-1 > targetCuts );
	System.out.println("reorderEnde");
	}

	private void refreshTypes() {
		// This iterates over a copy of the pane's figure set, so changes to that set during the
		// loop do not affect the iteration.
		List<TypeFigure> figures = new ArrayList<TypeFigure>();
		figures.addAll(pane.getTypeFigures());
		for (TypeFigure fig : figures) {
			fig.facade.setPermanentLocation(pane.getReferencePosition(fig));  
		}
		
	}
	
	/**
	 * returns a list of typefigure-lists, which each specify one type pattern, K4,
	 * K5 or K3,3 found on this pane.
	 *
	 * @return the circles
	 */
	public List<MMCircle> getCircles() {
		Set<TypePair> allRels = getAllPairs();
		Set<TypeFigure> types2 = pane.getTypeFigures();
		List<TypeFigure> types = new ArrayList<TypeFigure>();
		for(TypeFigure t : types2) {
			types.add(t);
		}
		types = orderhelp.abcsort(1,types);
		boolean relchange = false;
		List<MMCircle> allCs = new ArrayList<MMCircle>(0);
		
		// A type counted in fewer than two pairs cannot lie on a circle. Dropping its single pair
		// may lower a neighbour's count, which is why a change forces a full recount.
		while(true) {
		relchange = false;	
		int [] relcount = new int[types.size()];
		
		// prepuning all types with hasn't at least two relations:		
		int i = 0;
		for(TypeFigure typ : types) {
				for(TypePair rel : allRels) {
					if(rel.contains(typ) ) {
					relcount[i]++;
					}
				}
			i++;
		}
		
		for(int h = 0; h < types.size(); h++) {
			if(relcount[h] < 2) {
				if(relcount[h] > 0) {
					List<TypePair> toRemove = new ArrayList<TypePair>();
					for(TypePair pair : allRels) {
						if(pair.contains(types.get(h))) {
												toRemove.add(pair);
												relchange = true;
												break;
						}
					}
					allRels.removeAll(toRemove);
				}
				types.remove(h);
				relchange = true; // the counts no longer match the indices: count again
				break;
			}
		}		
		
		// If fewer than four types remain, no K4 can exist and the empty list is returned.
		if(relchange) continue; else
		if(types.size() < 4) break; // no K4 possible then either
		
		// now try to find all existing circles, these would be the KN
		// as long as K4 are there be sure to find only these
		boolean morecircles = false;
		// Each walk starts from a pair not yet on any circle. It follows pairs that share the
		// current end, never reusing the pair just taken, until it returns to the start type or
		// no pair leads on, in which case no circle is stored. It repeats until every pair has
		// inCirclesCount > 0.
		while(true) { // extensive search for circles forever, unless they have been all exhausted	
			morecircles = false;
			// pick any type + one of its rels and walk around until the start type is
			// reached again
			List<TypePair> justnocirclefound = new ArrayList<TypePair>();
			for(TypePair f : allRels) {
				if(f.inCirclesCount == 0) justnocirclefound.add(f);
			}
			TypeFigure aT = justnocirclefound.get(0).type1;
			List<TypeFigure> newC = new ArrayList<TypeFigure>();
			newC.add(aT);
			aT = justnocirclefound.get(0).type2;
			newC.add(aT);
			boolean circlefound = false;
			TypePair lastPair = justnocirclefound.get(0);
			lastPair.inCirclesCount++;
			do{					
					int walked = newC.size();
					for(int n = 0; n < types.size(); n++) {
					 for(TypePair pair : allRels) {
						 if(pair.equals(lastPair)) continue;
						 if(pair.contains(aT)) {
							aT.isCirclePart = true;
							aT = pair.otherEnd(aT);
							// Returning to the start closes the circle. Hitting an earlier type
							// steps back, and the next pair is tried.
							if(newC.get(0).equals(aT) || newC.contains(aT)) { 
								if(newC.get(0).equals(aT)) { 
									circlefound = true;
									pair.inCirclesCount++;
								}
								else if(newC.contains(aT)) aT = pair.otherEnd(aT);
								continue;
							} 
								newC.add(aT);
								lastPair = pair;
								pair.inCirclesCount++;
								break;
						 }
					 }
					 if(circlefound) break;
				}
					if(newC.size() == walked) break; // a dead end: this start pair lies on no circle
			} while (!circlefound);		
			
			// A circle is stored only if no stored circle already holds all of its types, so
			// sub-circles are dropped whatever their order.
			boolean isda = false;
			for(int r = 0; r < allCs.size(); r++ ) {
				if(allCs.get(r).tys.containsAll(newC)) { isda = true; break;}
			}
			 
			if(!isda && circlefound) {
				MMCircle neuC = new MMCircle();
				neuC.takeTypesSetPairs(newC);
				allCs.add(neuC);
			}
			for(TypePair z : allRels) {
				if(z.inCirclesCount == 0){
				morecircles = true;
				lastPair = z;
				break;
				}
			}
			if(!morecircles) break;
		} 
		// Circles of three types are removed, since none of the searched patterns has fewer than
		// four types.
		List<MMCircle> tris = new ArrayList<MMCircle>();
		for(MMCircle circle : allCs) {
			if(circle.tys.size() == 3) tris.add(circle);
		}
		allCs.removeAll(tris);
		
		boolean newlyadded = false;
		// Any two stored circles that share a type are merged. A merge is added only if it has
		// more than three types and is not already stored. This repeats until a pass adds nothing.
		while(true){
		newlyadded = false;
		for(int z = 0; z < allCs.size(); z++) {
			for(int a = 0; a < allCs.size(); a++) {
			if(z == a) continue;
			List<TypeFigure> partlist = getCirclePart(0,allCs.get(z).tys, allCs.get(a).tys);
				if(partlist.size() > 0) {			
					// Each type is taken once, so merges of merges do not grow without end.
					Set<TypeFigure> merged = new LinkedHashSet<TypeFigure>(getCirclePart(1,allCs.get(z).tys, allCs.get(a).tys));
					List<TypeFigure> Cnew = new ArrayList<TypeFigure>(merged);
					MMCircle Cneu = new MMCircle();
					Cneu.takeTypesSetPairs(Cnew);
					// A merge counts as stored when a stored circle holds the same types.
					boolean stored = false;
					for(MMCircle c : allCs) if(merged.equals(new HashSet<TypeFigure>(c.tys))) { stored = true; break; }
					if(Cnew.size() > 3 && !stored)  {
						allCs.add(Cneu); 
						newlyadded = true;
					}							
				}
			}
		}
		
		if(!newlyadded) break;
		}
			
		
		// The outer loop always ends after one complete search.
		break;
		}
		return allCs;
	}

	/**
	 * the cPart method checks the type patterns: if two are found, are they
	 * connected at all? i.e. may four of the types, one in each, be interconnected
	 * by relationships?
	 *
	 * @param what - are the pair elements both in the new pattern?
	 * @param a - pattern a
	 * @param b - pattern b
	 * @return the circle part
	 */
	public List<TypeFigure> getCirclePart(int what, List<TypeFigure> a, List<TypeFigure> b) {
		// what 0 returns the types found in both lists, compared by identity. what 1 returns the
		// types found in only one of them, plus any shared type whose list neighbours are not both
		// in b. Either result may contain duplicates.
		List<TypeFigure> list = new ArrayList<TypeFigure>();
		if(a.size() > 0 && b.size() > 0) {
		for(int i = 0; i < a.size(); i++) {
			for(int j = 0; j < b.size(); j++) {
				switch(what) {
					case 0:
						if(a.get(i) == b.get(j)) list.add(a.get(i));
						break;
					case 1:
						if(a.get(i) != b.get(j)) {
							if(!b.contains(a.get(i))) list.add(a.get(i));
							if(!a.contains(b.get(j))) list.add(b.get(j));
						}else{
						// a is a circle, so the neighbours of its first and last type wrap around.
						if(!(b.contains(a.get((i+1)%a.size())) && b.contains(a.get((i+a.size()-1)%a.size())))) list.add(a.get(i));
						}						
						break;
					default:
						return null;
				}
			}
		}
		}else return null;
		return list;
	}
	
	/**
	 * test for patterns K4, K5 and K33: returns the List of pairs that is exactly that 
	 * pattern, which one is depending on the given value as pattern name; may concern
	 * either any type on the pane or only the given type.
	 *
	 * @param thisT the this t
	 * @param patname (0 .. K4, 1 .. K5, 2 .. K3,3)
	 * @param cK4 the c k4
	 * @return the list
	 */
	
	public List<TypePair> testForPattern(TypeFigure thisT,int patname, MMCircle cK4) {
		PatternType A = new PatternType("A");
		PatternType B = new PatternType("B");
		PatternType C = new PatternType("C");
		PatternType D = new PatternType("D");
		PatternType E = new PatternType("E");
		PatternType F = new PatternType("F");
		// The position in cTypes maps each pattern letter to totest, where totest[0] is thisT. For
		// example, the K4 pair (B,D) is checked as totest[1]–totest[3].
		List<PatternType> cTypes =  new ArrayList<PatternType>();
		cTypes.add(A);cTypes.add(B);cTypes.add(C);cTypes.add(D);cTypes.add(E);cTypes.add(F);
		List<TypePair> K;
		int ts = 0; // how many other types to find for one K
		List<List<Integer>> combi = new ArrayList<List<Integer>>();
		List<List<Integer>> combs = new ArrayList<List<Integer>>();
		Set<TypePair> relpairs = getAllPairs();
		int pass = 0;
		boolean found = false;
		List<TypeFigure> totest = new ArrayList<TypeFigure>();
		List<TypePair> erg = new ArrayList<TypePair>();
		List<TypeFigure> relTys = thisT.getSRelatedTypes(relpairs);
		if(patname == K33) {
			List<TypeFigure> reltys2 = new ArrayList<TypeFigure>();
			for(TypeFigure t : relTys) {
				List<TypeFigure> g = t.getSRelatedTypes(relpairs);
				g.removeAll(reltys2);
				if(g.contains(thisT)) g.remove(thisT);
				reltys2.addAll(g);
			}
			// all types that this one is in rels with, and the types these are in rels with
			// are in this list; those with fewer than three relations are dropped again
			reltys2.removeAll(relTys);
			relTys.addAll(reltys2);
			reltys2.clear();
			for(TypeFigure rt : relTys) {
				if(rt.relationCount < 3) reltys2.add(rt);
			}
			relTys.removeAll(reltys2);
		}
		List<TypeFigure> relTypes = orderhelp.abcsort(0,relTys);
		combi.clear();
		switch(patname) {
		case K4:
			K = getPatternSet(K4);
			ts = 3;
			combi = orderhelp.kombinationen(3, relTypes.size());
			break;
		case K5:
			K = getPatternSet(K5);
			ts = 4;
			// This removes thisT from the caller's circle object itself.
			if(cK4 != null){
				// use this circle as one pattern occurrence
				cK4.tys.remove(thisT);
				relTypes.removeAll(cK4.tys);
				combi = orderhelp.kombinationen(1, 1);
			}else
			combi = orderhelp.kombinationen(4, relTypes.size());
			break;
		case K33:
			K = getPatternSet(K33);
			ts = 5;
			combi = orderhelp.kombinationen(5, relTypes.size());
			combs = orderhelp.kombinationen(2, 5);
			orderhelp.extCombs(combs);
			break;
		default:
			return erg;
		}
		// With too few related types the empty list is returned.
		if(relTypes.size() >= ts || (cK4 != null && relTypes.size() > 0 )) {
			int w = relTypes.size();
			// This is the number of start offsets. For example, 6 related types with ts = 3 give w
			// = 3, and the value is never below 1.
			if(cK4 == null) w = relTypes.size()-ts;
			if(w<1)w=1;
			for(int i = 0; i < w; i++) {
				for(int j = 0; j<combi.size(); j++) {
					int y = 0;
					if(patname==K33) {
						// For K4 and K5, y stays 0, so the while body runs only once.
						y = combs.size()-1; 
					}
					while(true) {
						totest.clear();
						totest.add(thisT);		
						pass = 0;
						erg.clear();
						
						// Combination entries are used as 1-based offsets from i, wrapping around the
						// end of relTypes.
						if(patname == K4 || (patname == K5 && cK4 == null)) 
							for(int n=0;n<ts;n++) totest.add(relTypes.get((i+combi.get(j).get(n)-1)%relTypes.size()));
						else if(patname == K5 && cK4 != null) {
							totest.addAll(cK4.tys); totest.add(relTypes.get(i));
						}
						else {						
							List<TypeFigure> testtypes = new ArrayList<TypeFigure>();
							for(int n=0;n<ts;n++) testtypes.add(relTypes.get((i+combi.get(j).get(n)-1)%relTypes.size()));
							for(int r = 0; r < 5; r++) {
								totest.add(testtypes.get(combs.get(y).get(r)-1));
							}
						}
						
						
						// Checking stops at the first pattern pair that is missing. found is set
						// only when all K.size() pairs exist, and erg then holds exactly those
						// pairs.
						for(int n = 0; n < K.size(); n++) {
							TypePair testrel = K.get(n);
							int one = 0; int two = 0;
							for(int u = 0; u < cTypes.size(); u++) {
								if(cTypes.get(u).equals(testrel.t1)) one = u;
								else if(cTypes.get(u).equals(testrel.t2)) two = u;
							}
							testrel.type1 = totest.get(one);
							testrel.type2 = totest.get(two);
							if(relpairs.contains(testrel)) {
								pass++;
								erg.add(testrel);
							}	
							if (pass == n+1 && n == K.size()-1) { found = true; break; }
							if (pass != n+1) { break; }
						}
						if (found) break;
						if(--y < 0) break;
					}	
					if (found) break;
				}
				if (found) return erg;
			}
		}
		// No complete pattern: the pairs of the last failed attempt are not returned.
		erg.clear();
		return erg;
	}
	
	/**
	 * creates a graphset "Pattern" that can be used to test a given
	 * typepair set for containing this pattern. Use the graphname param
	 * to choose K4 (=0), K5 (=1) or K3,3 (=2).
	 *
	 * @param graphname K4 (=0), K5 (=1) or K3,3 (=2)
	 * @return the pattern set
	 */
	public List<TypePair> getPatternSet(int graphname){
		// Fresh pairs are built on every call because testForPattern overwrites their type1 and
		// type2.
		PatternType A = new PatternType("A");
		PatternType B = new PatternType("B");
		PatternType C = new PatternType("C");
		PatternType D = new PatternType("D");
		PatternType E = new PatternType("E");
		PatternType F = new PatternType("F");
		List<TypePair> set = new ArrayList<TypePair>();
		// K4 has 6 pairs among A–D, K5 has 10 among A–E, and K3,3 has 9 pairs joining {A,B,C} with
		// {D,E,F}. Any other value returns null.
		switch(graphname) {
		case K4:
			set.add(new TypePair(A,B));
			set.add(new TypePair(B,C));
			set.add(new TypePair(C,D));
			set.add(new TypePair(D,A));
			set.add(new TypePair(A,C));
			set.add(new TypePair(B,D));
			break;
		case K5:
			set.add(new TypePair(A,B));
			set.add(new TypePair(A,C));
			set.add(new TypePair(A,D));
			set.add(new TypePair(A,E));
			set.add(new TypePair(B,C));
			set.add(new TypePair(B,D));
			set.add(new TypePair(B,E));
			set.add(new TypePair(C,D));
			set.add(new TypePair(C,E));
			set.add(new TypePair(D,E));
			break;
		case K33:
			set.add(new TypePair(A,D));
			set.add(new TypePair(A,E));
			set.add(new TypePair(A,F));
			set.add(new TypePair(B,D));
			set.add(new TypePair(B,E));
			set.add(new TypePair(B,F));
			set.add(new TypePair(C,D));
			set.add(new TypePair(C,E));
			set.add(new TypePair(C,F));
			break;
		default:
			set = null;
		}
		return set;
	}
	
}
