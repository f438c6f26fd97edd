// Stand-in for the app's backend: the calls of the zone feed and interact (ZoneApi).
package stubserver;

final class ZoneRoutes {

    private ZoneRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
