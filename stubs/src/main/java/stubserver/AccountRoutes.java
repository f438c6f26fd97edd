// Stand-in for the app's backend: the calls of account jobs (bind, black list, QR codes, ads, web and text screens).
package stubserver;

final class AccountRoutes {

    private AccountRoutes() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
