package host;

import org.json.JSONException;

/** The publisher server stand-in's routes for statistics, crash and ANR reports, debug logs. */
class StatisticsRoutes implements PublisherServer.Routes {
	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		return null;
	}
}
