/*
 * Compares two relation figures without regard to order: equals accepts either a matching or a
 * swapped pairing, and hashCode adds the two hashes, so (a, b) and (b, a) are equal and hash
 * alike.
 */
package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.model.ui.metamodel.view.RelationFigure;

/**
 * Unordered pair of relations, usable as a hash key.
 *
 */

public class CuttingPair{
	
	public RelationFigure rel1;
	
	public RelationFigure rel2;
	

	public CuttingPair(RelationFigure r1, RelationFigure r2){
		
		rel1 = r1;
		
		rel2 = r2;
		
	
	}
	
	@Override
	public boolean equals(Object o){
		
		if(o instanceof CuttingPair){
			
			CuttingPair cP2 = (CuttingPair) o;
			
			// The second test matches crossed members, which is what makes a pair equal to its
			// swapped copy.
			if((this.rel1.equals(cP2.rel1) && this.rel2.equals(cP2.rel2))||(this.rel1.equals(cP2.rel2) && this.rel2.equals(cP2.rel1)))
			return true;
			
		}
		
		return false;
	}
	
	@Override
	public int hashCode(){
		
		return this.rel1.hashCode() + this.rel2.hashCode();
	}
}
