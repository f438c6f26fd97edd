// Stand-in for the app's backend: the calls of qz17 groups, newzone posts and news (Qz17ZoneApi).
package stubserver;

final class Qz17Routes {

    private Qz17Routes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
