/*
 * Pattern type compared by name alone; two null names count as equal, and the hash comes from the
 * name.
 */
package de.evbenia.model.ui.metamodel.susan;

public class PatternType {
	
	public String name;
	
	public PatternType(String name){
		this.name = name;
		
	}
	
	@Override
	public boolean equals(Object o){
		
		if(o instanceof PatternType){
			
			PatternType tP2 = (PatternType) o;
			
			if(name == tP2.name || (name != null && name.equals(tP2.name)))
			return true;
			
		}
		
		return false;
	}
	
	@Override
	public int hashCode(){
		
		return name.hashCode();
	}
	

}
