// Stand-in for the app's backend: the calls of the business screens M to Z, the FeiZhu and Mine tabs, the loan steps and payment.
package stubserver;

final class ZsRoutes2 {

    private ZsRoutes2() {
    }

    /** The reply to a call of this part, or null when the call is not one of its own. */
    static StubServer.Resp handle(StubServer.Req r) {
        return null;
    }
}
