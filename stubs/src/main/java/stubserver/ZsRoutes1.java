// Stand-in for the app's backend: the calls of the business screens A to L and the record tab.
package stubserver;

final class ZsRoutes1 {

    private ZsRoutes1() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
