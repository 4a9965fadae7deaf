package host;

import org.json.JSONException;

/** The publisher server stand-in's routes for push pull. */
class PushRoutes implements PublisherServer.Routes {
	@Override
	public String route(PublisherServer server, PublisherServer.Request request) throws JSONException {
		return null;
	}
}
