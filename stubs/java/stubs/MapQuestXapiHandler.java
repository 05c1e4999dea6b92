package stubs;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for MapQuest's open XAPI (http://open.mapquestapi.com/xapi/api/0.6/, no longer served),
 * used by MapDatabaseXAPIInitializer. Answers GET .../{node|way|map}[key=v1|v2][bbox=left,bottom,right,top]
 * from OsmArea with OSM XML 0.6 as XapiHandler does, map being all the nodes in the box and the ways
 * with a node in it. [ ] and | may come raw or percent-encoded.
 */
public class MapQuestXapiHandler extends XapiHandler {

	public static final String PATH = "/xapi/api/0.6/";

	@Override
	protected String request(HttpExchange exchange) {
		String request = exchange.getRequestURI().getPath().substring(PATH.length());
		// A map request is turned into the * request that XapiHandler answers.
		return request.startsWith("map") ? "*" + request.substring("map".length()) : request;
	}
}
