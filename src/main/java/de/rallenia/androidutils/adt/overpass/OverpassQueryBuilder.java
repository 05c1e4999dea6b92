/*
 * Builds an Overpass query string from an ordered list of statement objects. Each query*, union
 * and createOutput call creates one node, way, relation or output object and appends it to the
 * list. Every call except createOutput returns that object so it can be passed as the input of
 * later calls. union gives a fresh element a query that merges its inputs by their internal names.
 * buildQuery then joins the query text of every recorded statement in call order, so the result
 * follows the sequence in which the builder was used.
 */
package de.rallenia.androidutils.adt.overpass;

import android.location.Location;

import java.util.ArrayList;

public class OverpassQueryBuilder {

	/**
	 * Insertion order is the statement order of the built query. The list is never cleared, so
	 * buildQuery can be called again after further calls and returns the longer text.
	 */
	private ArrayList<IHasQuery> queries = new ArrayList<IHasQuery>();
	
	/**
	 * Every query* overload follows the same steps: construct the element from the given
	 * arguments, record it, and return that same instance for use as a later input.
	 */
	public OverpassNode queryNode(long id){
		OverpassNode query = new OverpassNode(id);
		queries.add(query);
		return query;
	}
	
	/**
	 * The flag reaches the element's constructor unchanged. The way and relation constructors
	 * invert it before passing it to OverpassBase.
	 */
	public OverpassNode queryNode(OverpassBase b, boolean backwardRecursion){
		OverpassNode query = new OverpassNode(b,backwardRecursion);
		queries.add(query);
		return query;
	}
	
	public OverpassNode queryNode(OverpassBase b, boolean backwardRecursion, OverpassFilter filter){
		OverpassNode query = new OverpassNode(b,backwardRecursion, filter);
		queries.add(query);
		return query;
	}
	
	public OverpassNode queryNode(OverpassBase b){
		OverpassNode query = new OverpassNode(b);
		queries.add(query);
		return query;
	}
	
	public OverpassNode queryNode(OverpassBase b, OverpassFilter filter){
		OverpassNode query = new OverpassNode(b,filter);
		queries.add(query);
		return query;
	}
	
	public OverpassNode queryNode(OverpassAction action, OverpassBase b){
		OverpassNode query = new OverpassNode(action,b);
		queries.add(query);
		return query;
	}
	
	public OverpassNode queryNode(OverpassAction action, OverpassBase b, OverpassFilter filter){
		OverpassNode query = new OverpassNode(action, b, filter);
		queries.add(query);
		return query;
	}
	
	/**
	 * A query for nodes inside the bounding box.
	 */
	public OverpassNode queryNode(Location b1, Location b2, OverpassFilter filter){
		OverpassNode query = new OverpassNode(b1, b2, filter);
		queries.add(query);
		return query;
	}
	
	/**
	 * A query for nodes inside the bounding box.
	 */
	public OverpassNode queryNode(Location b1, Location b2){
		// Records nothing itself; the three-argument overload performs the single append.
		return queryNode(b1, b2, new OverpassFilter(""));
	}
	
	public OverpassWay queryWay(long id){
		OverpassWay query = new OverpassWay(id);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassBase b, boolean backwardRecursion){
		OverpassWay query = new OverpassWay(b,backwardRecursion);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassBase b, boolean backwardRecursion, OverpassFilter filter){
		OverpassWay query = new OverpassWay(b,backwardRecursion, filter);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassBase b){
		OverpassWay query = new OverpassWay(b);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassBase b, OverpassFilter filter){
		OverpassWay query = new OverpassWay(b,filter);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassAction action, OverpassBase b){
		OverpassWay query = new OverpassWay(action,b);
		queries.add(query);
		return query;
	}
	
	public OverpassWay queryWay(OverpassAction action, OverpassBase b, OverpassFilter filter){
		OverpassWay query = new OverpassWay(action, b, filter);
		queries.add(query);
		return query;
	}
	
	public OverpassRelation queryRelation(long id){
		OverpassRelation query = new OverpassRelation(id);
		queries.add(query);
		return query;
	}
	
	public OverpassRelation queryRelation(OverpassBase b, boolean backwardRecursion){
		OverpassRelation query = new OverpassRelation(b,backwardRecursion);
		queries.add(query);
		return query;
	}
	
	public OverpassRelation queryRelation(OverpassBase b){
		OverpassRelation query =new OverpassRelation(b);
		queries.add(query);
		return query;
	}
	
	public OverpassRelation queryRelation(OverpassAction action, OverpassBase b){
		OverpassRelation query = new OverpassRelation(action,b);
		queries.add(query);
		return query;
	}
	
	public OverpassRelation queryRelation(OverpassAction action, OverpassBase b, OverpassFilter filter){
		OverpassRelation query = new OverpassRelation(action, b, filter);
		queries.add(query);
		return query;
	}
	
	/**
	 * The target node is created without an input, and its query is then overwritten with the
	 * merge statement. The returned node's internal name is therefore the name the merge writes
	 * into.
	 */
	public OverpassNode union(OverpassNode... nodes){
		OverpassNode unionNode = new OverpassNode();
		String query = createUnionQuery(unionNode.getInternalName(), nodes);
		unionNode.setQuery(query);
		queries.add(unionNode);
		return unionNode;
	}
	
	public OverpassRelation union(OverpassRelation... relations){
		OverpassRelation unionRelation = new OverpassRelation();
		String query = createUnionQuery(unionRelation.getInternalName(), relations);
		unionRelation.setQuery(query);
		queries.add(unionRelation);
		return unionRelation;
	}
	
	public OverpassWay union(OverpassWay... ways){
		OverpassWay unionWay = new OverpassWay();
		String query = createUnionQuery(unionWay.getInternalName(), ways);
		unionWay.setQuery(query);
		queries.add(unionWay);
		return unionWay;
	}
	
	/**
	 * Example: inputs named a and b with target u give "(.a;.b;) -> .u;". With no inputs,
	 * bases[bases.length - 1] throws ArrayIndexOutOfBoundsException.
	 */
	private static String createUnionQuery(String internalName, OverpassBase... bases){
		String query = "(";
		// The loop stops one element short and the last element is appended after it, which gives
		// the same text as appending every element inside the loop.
		for (int i = 0; i < bases.length -1; i++)
	        query += "." + bases[i].getInternalName() + ";";
	    query += "." + bases[bases.length -1].getInternalName() + ";";
	    return query +  ") -> ."+internalName + ";";
	}
	
	/**
	 * Outputs are appended at the current end and not returned. An output's statement therefore
	 * comes after everything recorded before the call, such as the unions whose results it prints.
	 */
	public void createOutput(OverpassBase base){
		OverpassOutput output = new OverpassOutput(base);
		queries.add(output);
	}
	
	public void createOutput(OverpassBase base, OverpassOutput.OutputAttribute type){
		OverpassOutput output = new OverpassOutput(base, type);
		queries.add(output);
	}
	
	public void createOutput(OverpassBase base, OverpassOutput.OutputAttribute type, boolean orderByLocation){
		OverpassOutput output = new OverpassOutput(base, type, orderByLocation);
		queries.add(output);
	}
	
	public void createOutput(OverpassBase base, OverpassOutput.OutputAttribute type, boolean orderByLocation, int outputLimit){
		OverpassOutput output = new OverpassOutput(base, type, orderByLocation, outputLimit);
		queries.add(output);
	}
	
	/**
	 * Statements are joined with no separator, so each getQuery text has to carry its own
	 * terminator, as the union text ending in ';' does. With nothing recorded, the result is an
	 * empty string.
	 */
	public String buildQuery(){
		String query = "";
		for (IHasQuery base : queries){
			query += base.getQuery();
		}
		return query;
	}
}
