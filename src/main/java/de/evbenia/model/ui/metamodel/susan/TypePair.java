package de.evbenia.model.ui.metamodel.susan;

import de.evbenia.model.ui.metamodel.view.RelationFigure;
import de.evbenia.model.ui.metamodel.view.TypeFigure;

import java.util.Objects;

/**
 * TypePair defines a relation between two types .
 * {@link #thisrel}
 *
 */
public class TypePair {


	/** first typefigure. */
	public TypeFigure type1;
	/** 2nd typefigure. */
	public TypeFigure type2;

	/** first patterntype.*/
	public PatternType t1;
	/** second patterntype.*/
	public PatternType t2;

	/** relation figure belonging to this pair.*/
	public RelationFigure thisrel;

	/**counts how many circles are passed by this pair.
	*/
	public int inCirclesCount = 0;

	/** standard constructor.
	 */
	public TypePair(RelationFigure relfig) {
		// A null relation leaves type1 and type2 null.
		if(relfig != null) {
			this.type1 = relfig.end1;
			this.type2 = relfig.end2;
		}
	}

    /** construct.
     */
    public TypePair(TypeFigure type1, TypeFigure type2) {
        this.type1 = type1;
        this.type2 = type2;
    }


	/** construct.
	*/
	public TypePair(PatternType ty1, PatternType ty2) {
		this.t1 = ty1;
		this.t2 = ty2;
	}


	@Override
	public boolean equals(Object o) {
		if(o instanceof TypePair) {
			TypePair tP2 = (TypePair)o;
			// Order-insensitive and by identity: [A,B] equals [B,A].
			if((this.type1 == tP2.type1 && this.type2 == tP2.type2) || (this.type2 == tP2.type1 && this.type1 == tP2.type2)) {
				// Pairs without figures, such as pattern pairs, compare their pattern types.
				return this.type1 != null || this.type2 != null
						|| (Objects.equals(this.t1, tP2.t1) && Objects.equals(this.t2, tP2.t2)) || (Objects.equals(this.t1, tP2.t2) && Objects.equals(this.t2, tP2.t1));
			}
		}
		return false;
	}

	@Override
    public int hashCode() {
		// The sum is order-independent, so equal pairs in either order hash alike; a missing figure
		// counts 0.
		return Objects.hashCode(this.type1)+Objects.hashCode(this.type2);
    }

	/** checks if typefigure is a part in this typepair.
	*/
    public boolean contains(TypeFigure typ) {
    	if(this.type1 == typ || this.type2 == typ) {
    		return true;
    	}
    	return false;
    }

	@Override
	public String toString() {
		// Figure pairs print calling names if type1 has one, else facade names; pattern pairs
		// print pattern names.
		if(type1 != null){
			if(type1.calling != null) {
				return "["+type1.calling+","+type2.calling+"]";
			}
			return "["+type1.facade.name+","+type2.facade.name+"]";
	    }
		return "["+this.t1.name+","+this.t2.name+"]";
	}

	/** returns the other typefigure.
	 */
	public TypeFigure otherEnd(TypeFigure typ) {
		if(this.type1 == typ) {
			return this.type2;
		}
		// Returns type1 for a figure that is in neither end.
		return this.type1;
	}
}
