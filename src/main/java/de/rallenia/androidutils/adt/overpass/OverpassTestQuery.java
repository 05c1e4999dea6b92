package de.rallenia.androidutils.adt.overpass;

public class OverpassTestQuery {
	
	/**
	 * Only createTestQuery2 runs; createTestQuery1 is reached only by calling it directly.
	 */
	public static void main(String[] args){
		createTestQuery2();
	}
	
	public static void createTestQuery1(){
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		// Get relation by Id
		OverpassRelation networkrelation = builder.queryRelation(2562146);
		// Get all relations of the network relation
		OverpassRelation hnrelations = builder.queryRelation(networkrelation);
		// get all ways of those relations
		OverpassWay hnways = builder.queryWay(hnrelations);
		// get all nodes from the ways
		OverpassNode hnnodes = builder.queryNode(hnways);
		// get nodes around those nodes to determine the surrounding network
		OverpassNode nodesaround = builder.queryNode(new AroundAction(1000), hnnodes);
		// now. get all ways that surround our network
		OverpassWay allways = builder.queryWay(nodesaround, true);
		// also get all nodes from those ways
		OverpassNode missingnodes = builder.queryNode(allways);
		
		// ok, if we would query for an output we would have doubled elements. so we union it together.
		OverpassNode nodes = builder.union(hnnodes,nodesaround, missingnodes);
		OverpassWay ways = builder.union(hnways, allways);
		// Input order only sets the order of names inside the parentheses.
		OverpassRelation relations = builder.union(hnrelations, networkrelation);
		
		// and here we create an output to display our result
		builder.createOutput(nodes, OverpassOutput.OutputAttribute.meta, true);
		builder.createOutput(ways, OverpassOutput.OutputAttribute.meta, true);
		builder.createOutput(relations, OverpassOutput.OutputAttribute.meta, true);
		
		
		// Outputs come after the unions, and unions after their inputs, so every set is defined
		// before the built query names it.
		String query = builder.buildQuery();
		System.out.println(query);
	}
	
	
	public static void createTestQuery2(){
		
		long id = 679316244;
		
		OverpassQueryBuilder builder = new OverpassQueryBuilder();
		// get node with ID
		OverpassNode hnnode = builder.queryNode(id);
		// get surrounding nodes
		OverpassNode nodesaround = builder.queryNode(new AroundAction(1000), hnnode);
		// get surrounding ways
		OverpassWay ways = builder.queryWay(nodesaround, true);
		// get all nodes from those ways
		OverpassNode waynodes = builder.queryNode(ways);
		
		// create output
		builder.createOutput(waynodes, OverpassOutput.OutputAttribute.meta, true);
		builder.createOutput(ways, OverpassOutput.OutputAttribute.meta, true);
		
		// Prints the joined statements; nothing is sent anywhere here.
		String query = builder.buildQuery();
		System.out.println(query);
	}
}
