package de.evbenia.model.ui.metamodel.control;

/** Combines several relations between the same two entity types into one facade.
 */
public class RelationCompositeFacade extends RelationFacade {
	
	public RelationConnector members = new RelationConnector(this);
	
	public RelationCompositeFacade(MMEditorController controller) {
		super(controller);
	}

	/** true, if all members (new element excluded) are protected */
	public boolean isProtected() {
		// Empty or new-only membership counts as protected, since no member objects.
		for (RelationFacade rel: members.getElementsWithoutNew()) {
			if (!rel.isProtected())
				return false;
		}
		return true;
	}
	
	/** true, if all members (new element excluded) are hidden */
	public boolean isHidden() {
		// With no real members, this is true as well.
		for (RelationFacade rel: members.getElementsWithoutNew()) {
			if (!rel.isHidden())
				return false;
		}
		return true;
	}
		
	/** set all members hidden / visible */
	public void setHidden(boolean hidden) {
		for (RelationFacade rel: members.getElementsWithoutNew()) 
			rel.setHidden(hidden);
	}
	
	/**
	 * Largest cardinality among visible, unprotected members. It is 0 if there are none.
	 */
	public int getCardinality(boolean reverse) {
		int cardinality = 0;

		for (RelationFacade rel: members.getElementsWithoutNew()) {
			if (rel.isHidden()  ||  rel.isProtected())
				continue;				
			
			int rCardinality = rel.getCardinality(reverse);
			if (rCardinality > cardinality)
				cardinality = rCardinality;
		}
		
		return cardinality;
	}	
	
	/** delete all relations, represented by this one */
	public void delete() {
		for (RelationFacade rel: members.getElementsWithoutNew())
			rel.delete();
	}
}
