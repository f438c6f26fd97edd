// Stand-in for the app's backend: the calls of the framework's data-driven views, tags and logs.
package stubserver;

final class ViewRoutes {

    private ViewRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
