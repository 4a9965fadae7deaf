package host;

import org.json.JSONException;

/** The publisher server stand-in's routes for rank list, activity notice and friends. */
class RankRoutes implements PublisherServer.Routes {
	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		return null;
	}
}
