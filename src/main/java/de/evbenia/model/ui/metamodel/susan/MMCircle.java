/*
 * Holds a cycle of type figures both as a list and as neighbor pairs, filling one from the other.
 */
package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.util.ArrayList;
import java.util.List;

public class MMCircle {
	
	public List<TypePair> pairs = new ArrayList<TypePair>();
	
	public List<TypeFigure> tys = new ArrayList<TypeFigure>();
	
	public void takePairsSetTypes(List<TypePair> tps){
		
		pairs = tps;
		
		for(TypePair t : tps){
			
			if(!tys.contains(t.type1))
				tys.add(t.type1);
			if(!tys.contains(t.type2))
				tys.add(t.type2);
				
		}
		
	}
	
	public void takeTypesSetPairs(List<TypeFigure> l){
		
		tys = l;
		
		// Links each type to the next and the last back to the first: [A,B,C] gives
		// (A,B),(B,C),(C,A); one type pairs with itself; pairs append to existing ones.
		for(int i = 0; i < l.size(); i++){
			
			TypePair t = new TypePair(null);
			
			if(i!=l.size()-1){
				t.type1 = tys.get(i);
				t.type2 = tys.get(i+1);
			}
			else{
				t.type1 = tys.get(i);
				t.type2 = tys.get(0);
			}
			
			pairs.add(t);			
			
		}
	}

}
