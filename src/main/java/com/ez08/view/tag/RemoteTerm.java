/*
 * Gson target for one term record from JSON, converted into a ParentTerm or ChildTerm that keeps
 * its id and name.
 */
package com.ez08.view.tag;

//Remote term
class RemoteTerm {
	public String parentTermName;
	/**
	 * Applies when the JSON omits this field, since Gson fills in an object made by the no-arg
	 * constructor.
	 */
	public String parentTermID = "0";
	public String termName;
	public String termID;
	public String vocabularyName;
	public String vocabularyID;
	
	public ParentTerm toParent() {
		ParentTerm term = new ParentTerm();
		term.viewID = termID;
		term.viewName = termName;
		return term;
	}
	
	public ChildTerm toChild() {
		ChildTerm term = new ChildTerm();
		term.parentID = parentTermID;
		term.parentName = parentTermName;
		term.viewID = termID;
		term.viewName = termName;
		return term;
	}
}
