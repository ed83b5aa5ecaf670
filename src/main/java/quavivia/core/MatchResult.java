/*
 * Records where a pattern matched a line, as character offsets into its surface plus flags for a
 * sentence-border match and a free match. Equality and the hash both cover all three values.
 */
package quavivia.core;

import java.util.List;

import quavivia.helpers.EqualsUtil;
import quavivia.helpers.StringHelp;

public class MatchResult implements MatchResultInterface{
	
	/**
	 * Kept as passed in, so it is the caller's list itself.
	 */
	private final List<Integer> positions;
	private final boolean sentenceBorder;
	private final boolean freeMatch;

	public MatchResult(List<Integer> positionVec, boolean sentenceBorder, boolean freeMatch){
		this.positions = positionVec;
		this.sentenceBorder = sentenceBorder;
		this.freeMatch = freeMatch;
	}
	
	@Override
	public boolean isFreeMatch(){
		return this.freeMatch;
	}
	
	@Override
	public boolean isSentenceBorder(){
		return this.sentenceBorder;
	}
	
	@Override
	public List<Integer> getPositions() {
		return this.positions;
	}
	
	@Override 
	public String getPositionVecString(){
		return StringHelp.joinCollection(this.getPositions(), " ");
	}

	@Override 
	public boolean equals(Object aThat){
		if ( this == aThat ) return true;
		if ( !(aThat instanceof MatchResult) ) return false;
		MatchResult that = (MatchResult)aThat;
		return EqualsUtil.areEqual(this.isFreeMatch(), that.isFreeMatch()) && 
			EqualsUtil.areEqual(this.isSentenceBorder(), that.isSentenceBorder()) &&
			EqualsUtil.areEqual(this.getPositions(), that.getPositions());
	}
	
	/**
	 * Starts at 3 with multiplier 97, then adds the list hash and 1 or 0 for each flag.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 97 * hash + (this.positions != null ? this.positions.hashCode() : 0);
		hash = 97 * hash + (this.sentenceBorder ? 1 : 0);
		hash = 97 * hash + (this.freeMatch ? 1 : 0);
		return hash;
	}
}
